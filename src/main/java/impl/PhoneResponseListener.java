/*
 * Turns a phone lookup response into a PhoneCallback value: a successful response with a non-empty
 * phone goes to the fetcher's callback, while a null or failed response, an empty phone or a
 * request error falls back to useDefaultPhone.
 */
package impl;

import android.text.TextUtils;

import app.http.ResponseListener;
import c.a.a.h.pay.PhoneCallback;

import com.lanreza.paysdk.pay.network.response.OrderPhoneResponse;

public class PhoneResponseListener implements ResponseListener {
    public final PhoneFetcher fetcher;

    public PhoneResponseListener(PhoneFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onSuccess(Object response, Object request, boolean cached) {
        // A response of another type makes this cast throw ClassCastException.
        OrderPhoneResponse data = (OrderPhoneResponse) response;
        if (data != null && data.isSuc()) {
            String phone = data.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                PhoneCallback callback = fetcher.callback;
                if (callback != null) {
                    callback.onPhone(phone);
                }
                // This returns even when the callback is null, so the fallback is not used in that
                // case.
                return;
            }
        }
        fetcher.useDefaultPhone();
    }

    @Override
    public void onError(Exception error, Object request) {
        fetcher.useDefaultPhone();
    }
}
