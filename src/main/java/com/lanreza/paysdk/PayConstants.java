/*
 * Mutable shared request code; IndiaPayAdapter.registerChannels overwrites this default.
 */
package com.lanreza.paysdk;

public class PayConstants {

    /**
     * 跳转到支付sdk的自定义回调码
     */
    public static int requestCode = 10005;
}
