/*
 * Immutable triple with Lombok getters and an all-arguments constructor that takes status,
 * transactionMessage and amount in that order; the amount is held as text.
 */
package com.payumoney.core.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A transaction's status, message and amount. The saved-card pages carry one per saved card: the
 * masked card number as the status, the card network as the message and its mode ("cc" for credit) as
 * the amount.
 */
@Getter
@AllArgsConstructor
public class TransactionInfo {
    private final String status;
    private final String transactionMessage;
    private final String amount;
}
