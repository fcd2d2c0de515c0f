/*
 * Carries one order from the host through the pay screens and can be written to a Parcel. The
 * constructor takes the six fields the host must supply and derives realPhone from them; the rest
 * are set afterwards. getPayType resolves which pay type serves an option and code: first from the
 * per-option map, then from the order-wide payType. writeToParcel and createFromParcel mirror each
 * other field for field, so they must change together.
 */
package com.lanreza.paysdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One order the host pays: merchant id (mid), its own order id, user, amount, country ("in" or
 * "id") and the user's phone number; optionally a channel id, a pay type chosen in advance and
 * the client type ("WAP" when empty). The SDK adds the user source, token and pay types.
 */
public class PayOrder implements Parcelable {
    public String mid;
    public String mOrderId;
    public String uid;
    public String payAmount;
    public String country;
    public String phoneNumber;
    public String channelId;
    public String selectPayType;
    public String clientType;
    public String userSource;
    public String token;
    public String vdmPhoneNumber;
    /**
     * True when the constructor got a non-empty phone number; setRealPhone can change it later,
     * and a parcel carries its own value.
     */
    public boolean realPhone;
    public String payType;
    /**
     * Extra key-value pairs. The map is final, so it is filled through putExtInfo and never
     * replaced.
     */
    public final Map<String, String> extInfo = new HashMap<>();
    /**
     * Pay type per option and code. PaymentOptionInfo's equals and hashCode let a newly built key
     * find an existing entry.
     */
    public final Map<PaymentOptionInfo, String> extPayTypes = new HashMap<>();

    public PayOrder(String mid, String mOrderId, String uid, String payAmount, String country, String phoneNumber) {
        this.mid = mid;
        this.mOrderId = mOrderId;
        this.uid = uid;
        this.payAmount = payAmount;
        this.country = country;
        this.phoneNumber = phoneNumber;
        this.realPhone = !TextUtils.isEmpty(phoneNumber);
    }

    public String getMid() {
        return mid;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public String getUid() {
        return uid;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getCountry() {
        return country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSelectPayType() {
        return selectPayType;
    }

    public String getClientType() {
        return clientType;
    }

    public String getUserSource() {
        return userSource;
    }

    public void setUserSource(String userSource) {
        this.userSource = userSource;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVdmPhoneNumber() {
        return vdmPhoneNumber;
    }

    public void setVdmPhoneNumber(String vdmPhoneNumber) {
        this.vdmPhoneNumber = vdmPhoneNumber;
    }

    public boolean isRealPhone() {
        return realPhone;
    }

    public void setRealPhone(boolean realPhone) {
        this.realPhone = realPhone;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /** The pay type for an option and code: the one for that code, else for "all", else the order's. */
    public String getPayType(PaymentOption option, String code) {
        // Example: with only (UPI, "all") mapped, getPayType(UPI, "x") misses the exact key, finds
        // the "all" entry and returns its type. An empty string counts as missing. With neither
        // entry the result is payType, which is null until setPayType runs.
        String type = extPayTypes.get(new PaymentOptionInfo(option, code));
        if (TextUtils.isEmpty(type)) {
            type = extPayTypes.get(new PaymentOptionInfo(option, "all"));
        }
        return TextUtils.isEmpty(type) ? payType : type;
    }

    public String getExtPayType(PaymentOptionInfo info) {
        return extPayTypes.get(info);
    }

    public void putExtPayType(PaymentOptionInfo info, String payType) {
        extPayTypes.put(info, payType);
    }

    public void putExtInfo(String key, String value) {
        extInfo.put(key, value);
    }

    public String printString() {
        // Leaves out the phone numbers, the token and both maps; only identifiers, amount, country
        // and pay types appear.
        return "PayOrder{mid=" + mid + ", mOrderId=" + mOrderId + ", uid=" + uid + ", amount=" + payAmount
                + ", country=" + country + ", channelId=" + channelId + ", selectPayType=" + selectPayType
                + ", payType=" + payType + ", userSource=" + userSource + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(mOrderId);
        dest.writeString(uid);
        dest.writeString(payAmount);
        dest.writeString(country);
        dest.writeString(phoneNumber);
        dest.writeString(channelId);
        dest.writeString(selectPayType);
        dest.writeString(clientType);
        dest.writeString(userSource);
        dest.writeString(token);
        dest.writeString(vdmPhoneNumber);
        dest.writeInt(realPhone ? 1 : 0);
        dest.writeString(payType);
        // Each map is written as its size followed by its entries, so the reader knows how many
        // pairs follow.
        dest.writeInt(extInfo.size());
        for (Map.Entry<String, String> entry : extInfo.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(extPayTypes.size());
        for (Map.Entry<PaymentOptionInfo, String> entry : extPayTypes.entrySet()) {
            // The option is stored by ordinal, so reordering PaymentOption's constants changes
            // which option an already written parcel reads back.
            dest.writeInt(entry.getKey().option.ordinal());
            dest.writeString(entry.getKey().code);
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<PayOrder> CREATOR = new Creator<PayOrder>() {
        @Override
        public PayOrder createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six strings come back in the order
            // they were written. The constructor's realPhone is then overwritten with the
            // parcelled value.
            PayOrder order = new PayOrder(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
            order.channelId = in.readString();
            order.selectPayType = in.readString();
            order.clientType = in.readString();
            order.userSource = in.readString();
            order.token = in.readString();
            order.vdmPhoneNumber = in.readString();
            order.realPhone = in.readInt() == 1;
            order.payType = in.readString();
            // Counts down from the written size, reading one entry per pass; a size of 0 reads
            // nothing.
            for (int i = in.readInt(); i > 0; i--) {
                order.extInfo.put(in.readString(), in.readString());
            }
            for (int i = in.readInt(); i > 0; i--) {
                PaymentOption option = PaymentOption.values()[in.readInt()];
                order.extPayTypes.put(new PaymentOptionInfo(option, in.readString()), in.readString());
            }
            return order;
        }

        @Override
        public PayOrder[] newArray(int size) {
            return new PayOrder[size];
        }
    };
}
