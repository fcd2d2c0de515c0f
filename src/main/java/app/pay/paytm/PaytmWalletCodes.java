/*
 * Static table of wallet codes accepted for the Paytm WALLETS option. isWalletCode tests a code
 * against its keys, and a null code never matches.
 */
package app.pay.paytm;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PaytmWalletCodes {

    public static final Map<String, String> walletCodes = new LinkedHashMap<>();

    public static final WalletCodeHolder holder = new WalletCodeHolder();

    static {
        walletCodes.put("1006", "paytm");
    }

    public static final boolean isWalletCode(String wCode) {
        return wCode != null ? walletCodes.containsKey(wCode) : false;
    }

    public static final class WalletCodeHolder {
    }

}
