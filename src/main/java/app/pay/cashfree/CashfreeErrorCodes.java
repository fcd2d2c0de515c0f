package app.pay.cashfree;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps wallet codes; containsErrorCode reads only the keys, and LinkedHashMap keeps insertion
 * order.
 */
public final class CashfreeErrorCodes {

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

    public static final boolean containsErrorCode(String errorCode) {
        // Null is never a known code.
        return errorCode != null ? errorCodeMap.containsKey(errorCode) : false;
    }

    public static final class CashfreeDefaults {
    }

}
