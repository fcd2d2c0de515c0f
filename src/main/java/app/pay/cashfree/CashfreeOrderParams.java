/*
 * Holds the order response returned by the server and copies its fields into the parameter map
 * handed to the Cashfree launcher. Creating an instance also configures the shared PaymentLauncher
 * singleton, so that setup is done before any order parameters are filled.
 */
package app.pay.cashfree;

import android.text.TextUtils;

import com.cashfree.pg.PaymentLauncher;
import pay.callback.PayErrorDispatcher;

import com.lanreza.paysdk.inpay.cashfree.network.response.OrderCashfreeResponse;

import java.util.Map;

public class CashfreeOrderParams extends PayErrorDispatcher<OrderCashfreeResponse> {
    public String themeColor = "#C61D23";
    public String textColor = "#FFFFFF";
    public OrderCashfreeResponse orderResponse;
    public CashfreeProvider provider = null;

    /**
     * These settings go to the process-wide PaymentLauncher instance, so later launches see
     * orientation 0 and exit confirmation unless something changes them again.
     */
    public CashfreeOrderParams() {
        PaymentLauncher paymentService = PaymentLauncher.getInstance();
        paymentService.setOrientation(0);
        paymentService.setConfirmOnExit(true);
    }

    /**
     * Requires orderResponse to be set first. Each field is copied only when it is neither null
     * nor empty, so a missing value leaves any existing map entry untouched instead of overwriting
     * it.
     */
    public final void fillOrderParams(Map<String, String> orderParams) {
        if (!TextUtils.isEmpty(orderResponse.getAppId()))
            orderParams.put("appId", orderResponse.getAppId());
        if (!TextUtils.isEmpty(orderResponse.getOrderId()))
            orderParams.put("orderId", orderResponse.getOrderId());
        if (!TextUtils.isEmpty(orderResponse.getOrderAmount()))
            orderParams.put("orderAmount", orderResponse.getOrderAmount());
        if (!TextUtils.isEmpty(orderResponse.getCustomerName()))
            orderParams.put("customerName", orderResponse.getCustomerName());
        if (!TextUtils.isEmpty(orderResponse.getCustomerPhone()))
            orderParams.put("customerPhone", orderResponse.getCustomerPhone());
        if (!TextUtils.isEmpty(orderResponse.getCustomerEmail()))
            orderParams.put("customerEmail", orderResponse.getCustomerEmail());
        if (!TextUtils.isEmpty(orderResponse.getNotifyUrl()))
            orderParams.put("notifyUrl", orderResponse.getNotifyUrl());
    }
}
