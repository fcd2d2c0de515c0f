/*
 * Gson model of the wallet list, read from the list key; it has no status field.
 */
package com.lanreza.paysdk.pay.network.response;

import com.lanreza.paysdk.pay.model.Wallets;

import java.util.List;

/**
 * Answer of pay/get_wallet_list.
 */
public class WalletsListResponse {
    public List<Wallets> list;

    public List<Wallets> getAllList() {
        return list;
    }
}
