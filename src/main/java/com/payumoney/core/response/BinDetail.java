/*
 * Immutable; the Lombok constructor takes bankName, category and cardType in field order, all as
 * strings.
 */
package com.payumoney.core.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a card's first six digits tell: the issuing bank, the category ("cc" for credit) and the network.
 */
@Getter
@AllArgsConstructor
public class BinDetail {
    private final String bankName;
    private final String category;
    private final String cardType;
}
