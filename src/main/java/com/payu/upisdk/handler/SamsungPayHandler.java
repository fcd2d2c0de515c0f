package com.payu.upisdk.handler;

/** The Samsung Pay module's entry. */
public abstract class SamsungPayHandler extends PaymentHandler {
}
