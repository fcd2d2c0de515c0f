/*
 * One bank row with its code and icon. The copy constructor duplicates it field by field, and only
 * enable equal to 1 marks it usable.
 */
package com.lanreza.paysdk.pay.model;

/**
 * A bank of the net banking lists (server, cache or the channel's asset lists).
 */
public class NetBanking extends HeaderListData {
    public String code;
    public String icon;
    public int enable;

    public NetBanking(NetBanking other) {
        super(other.name);
        code = other.code;
        icon = other.icon;
        enable = other.enable;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isEnable() {
        return enable == 1;
    }
}
