/*
 * Holds a fixed table of code pairs filled once in a static block; isWalletCode tests a code
 * against its keys only.
 */
package app.pay.cashfree;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps wallet codes; isWalletCode reads only the keys, and LinkedHashMap keeps insertion
 * order.
 */
public final class CashfreeWalletCodes {

    public static final CashfreeDefaults defaults = new CashfreeDefaults();
    public static final Map<String, String> errorCodeMap = new LinkedHashMap<>();

    static {
        errorCodeMap.put("1001", "4001");
        errorCodeMap.put("1002", "4002");
        errorCodeMap.put("1003", "4003");
        errorCodeMap.put("1004", "4004");
        errorCodeMap.put("1005", "4006");
        errorCodeMap.put("1006", "4007");
        errorCodeMap.put("1007", "4008");
        errorCodeMap.put("1008", "4009");
        errorCodeMap.put("1009", "-4000");
    }

    /**
     * Example: "1005" is found, while "4006", which appears only as a value, is not, and neither
     * is any code outside "1001" to "1009".
     */
    public static final boolean isWalletCode(String code) {
        // Null is never a known code.
        return code != null ? errorCodeMap.containsKey(code) : false;
    }

    public static final class CashfreeDefaults {
    }

}
