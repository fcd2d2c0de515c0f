/*
 * Checks a VPA string by handing it to a newly created VpaValidator.
 */
package com.payu.custombrowser;

import com.payu.custombrowser.vpa.VpaValidator;

public class PackageListDialogFragment {
    public void verifyVpa(String vpa) {
        VpaValidator vpaValidator = new VpaValidator();
        vpaValidator.validate(vpa);
    }
}
