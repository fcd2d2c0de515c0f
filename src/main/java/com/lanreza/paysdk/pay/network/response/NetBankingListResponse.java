/*
 * Gson model of two bank lists, read from the "all" and "popular" keys. Either list is null when
 * its key is absent.
 */
package com.lanreza.paysdk.pay.network.response;

import com.lanreza.paysdk.pay.model.NetBanking;

import java.util.List;

/**
 * Answer of the net banking list request: all banks and the popular ones.
 */
public class NetBankingListResponse {
    public List<NetBanking> all;
    public List<NetBanking> popular;

    public List<NetBanking> getAllList() {
        return all;
    }

    public List<NetBanking> getPopularList() {
        return popular;
    }
}
