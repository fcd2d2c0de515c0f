/*
 * Listener for a pay result given as strings, followed by a finish notification.
 */
package com.lanreza.paysdk;

public interface PayResultListener {
    /**
     * 支付结果回调
     *
     * @param isSuccess 支付成功/失败
     * @param message 支付结果
     */
    void onResult(String isSuccess, String message);

    /**
     * 回调结束
     */
    void onFinished();
}
