/*
 * Checks a VPA string against a regex after trimming it; null is invalid.
 */
package com.payu.custombrowser.vpa;

import java.util.regex.Pattern;

/** Checks the form of a VPA (a UPI address): a handle, '@' and the provider's name. */
public class VpaValidator {
    /**
     * Must match the whole string. "ab.c@okbank" passes; "a@bank" (handle too short) and
     * "ab@1bank" fail.
     */
    private static final Pattern VPA = Pattern.compile("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,63}");

    public boolean validate(String vpa) {
        return vpa != null && VPA.matcher(vpa.trim()).matches();
    }
}
