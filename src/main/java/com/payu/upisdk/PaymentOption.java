/*
 * Enumerates the payment methods the SDK can route. Each constant carries the type code that
 * callers send, a wrapper class name with its package, and an analytics key. The constructor takes
 * class name before package name, which differs from the field declaration order.
 */
package com.payu.upisdk;

public enum PaymentOption {
    UPI_INTENT("INTENT", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "GENERIC_INTENT"),
    UPI_COLLECT("upi", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "UPI_COLLECT"),
    UPI_COLLECT_GENERIC("COLLECT_GENERIC", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "UPI_COLLECT_GENERIC"),
    TEZ("Tez", "com.payu.gpay.GPayWrapper", "com.payu.gpay", "TEZ"),
    PHONEPE("PPINTENT", "com.payu.phonepe.PhonePeWrapper", "com.payu.phonepe", "PHONEPE"),
    SAMSUNGPAY("SAMPAY", "com.payu.samsungpay.SamsungWrapper", "com.payu.samsungpay", "SAMSUNGPAY");


    private String paymentName, packageName, className, analyticsKey;

    /**
     * The arguments are assigned by name, so the order here (name, class, package, key) is what
     * each constant's literal list must follow.
     */
    PaymentOption(String paymentName, String className, String packageName, String analyticsKey) {
        this.paymentName = paymentName;
        this.packageName = packageName;
        this.analyticsKey = analyticsKey;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * This code is what Upi.makePayment compares the payload's payment type against,
     * case-insensitively for TEZ.
     */
    public String getPaymentName() {
        return paymentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }
}
