/*
 * Gson model of the home sections, with no status envelope.
 */
package com.lanreza.paysdk.pay.network.response;

import com.google.gson.Gson;
import com.lanreza.paysdk.pay.model.HomeConfig;

import java.util.List;

/**
 * Answer of config/get for the group pay_home_v2: the cashier's sections.
 */
public class HomeConfigResponse {
    public List<HomeConfig> list;

    public List<HomeConfig> getAllList() {
        return list;
    }

    /** The sections as JSON text, as the home config cache keeps them. */
    public String getListText() {
        // Builds a new Gson on each call. An empty list gives "[]" and a missing one gives null.
        return list == null ? null : new Gson().toJson(list);
    }
}
