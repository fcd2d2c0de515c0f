/*
 * Holds a result as three separately set values, which stay 0 and null until their setters run.
 */
package com.payu.upisdk.generatepostdata;

/** A result of the SDK: a code, a status and its text. */
public class PostDataUpiSdk {
    private int code;
    private String status;
    private String result;

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
