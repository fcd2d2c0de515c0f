/*
 * The base of the bank, wallet, card and UPI app rows; subclasses pass their name to its
 * constructor.
 */
package com.lanreza.paysdk.pay.model;

/**
 * A list row; a plain instance is a section header showing its name.
 */
public class HeaderListData {
    public String name;

    public HeaderListData() {
    }

    public HeaderListData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
