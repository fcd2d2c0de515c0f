/*
 * Declares one callback, verifyVpa, which receives a VPA string to check.
 */
package com.payu.upisdk.upi;

public interface IValidityCheck {
    public void verifyVpa(String vpa);
}
