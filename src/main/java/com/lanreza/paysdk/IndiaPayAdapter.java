/*
 * Pay adapter for country code "in" that registers two payment providers under channel keys and
 * replaces the shared pay request code with the Cashfree payment launcher's code.
 */
package com.lanreza.paysdk;

import app.pay.cashfree.CashfreeProvider;
import app.pay.paytm.PaytmPaymentProvider;
import com.cashfree.pg.PaymentLauncher;
import com.lanreza.paysdk.pay.PayAdapter;

public class IndiaPayAdapter extends PayAdapter {


    @Override
    public void registerChannels() {
        providers.put("paytm_WAP", new PaytmPaymentProvider());
        providers.put("cashfree_WAP", new CashfreeProvider());
        PayConstants.requestCode = PaymentLauncher.REQUEST_CODE;
    }

    @Override
    public String getCountryCode() {
        return "in";
    }
}
