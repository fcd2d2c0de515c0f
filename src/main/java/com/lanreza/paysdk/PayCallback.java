package com.lanreza.paysdk;

import com.lanreza.paysdk.pay.model.PayError;

/**
 * 支付结果回调
 *
 */
public interface PayCallback {
    /**
     * 最终支付完成回调
     * @param sucOrderId 成功订单号
     */
    void onSuccess(String sucOrderId);

    /**
     * 取消了本次支付
     * @param orderId 取消订单号
     */
    void onCancel(String orderId);

    /**
     * 支付出错
     * @param orderId 订单号
     * @param errorInfo 错误信息
     */
    void onError(String orderId, PayError errorInfo);

    /**
     * 支付失败
     * @param orderId 订单号
     * @param errorInfo 错误信息
     */
    void onFailed(String orderId, String errorInfo);
}
