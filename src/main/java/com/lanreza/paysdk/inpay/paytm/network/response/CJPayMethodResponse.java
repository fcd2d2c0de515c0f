/*
 * Holds a reply made of a PaytmOrderModel body and a PaytmPayModel head, and implements the Paytm
 * native SDK's BaseDataModel. The accessors read and write the public fields directly. @Keep
 * preserves the class and its member names through shrinking, so reflection-based parsing still
 * finds them.
 */
package com.lanreza.paysdk.inpay.paytm.network.response;

import androidx.annotation.Keep;

import pay.paytm.model.PaytmOrderModel;
import pay.paytm.model.PaytmPayModel;

import net.one97.paytm.nativesdk.common.model.BaseDataModel;

@Keep
public class CJPayMethodResponse implements BaseDataModel {

    public PaytmOrderModel body;

    public PaytmPayModel head;

    public PaytmOrderModel getBody ()
    {
        return body;
    }

    public void setBody (PaytmOrderModel body)
    {
        this.body = body;
    }

    public PaytmPayModel getHead ()
    {
        return head;
    }

    public void setHead (PaytmPayModel head)
    {
        this.head = head;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [body = "+null+", head = "+null+"]";
    }
}
