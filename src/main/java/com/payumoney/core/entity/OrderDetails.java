/*
 * Lombok generates the getters and a constructor whose parameters follow the field order: orderId,
 * customerName, city.
 */
package com.payumoney.core.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An order's details. The bank lists carry one per bank: the bank id as the order id, its name as the
 * city or else the customer name.
 */
@Getter
@AllArgsConstructor
public class OrderDetails {
    private final String orderId;
    private final String customerName;
    private final String city;
}
