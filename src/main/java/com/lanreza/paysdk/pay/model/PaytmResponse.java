/*
 * Gson maps the RESPCODE and RESPMSG keys onto respcode and respmsg, which the getters return
 * unchanged.
 */
package com.lanreza.paysdk.pay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Paytm SDK's result JSON (the "response" extra).
 */
public class PaytmResponse {
    @SerializedName("RESPCODE")
    public String respcode;
    @SerializedName("RESPMSG")
    public String respmsg;

    public String getRespcode() {
        return respcode;
    }

    public String getRespmsg() {
        return respmsg;
    }
}
