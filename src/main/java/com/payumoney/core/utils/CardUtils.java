/*
 * Maps free-text network names to the short card type codes that UiUtils and AssetsHelper expect,
 * by matching known prefixes.
 */
package com.payumoney.core.utils;

import java.util.Locale;

public final class CardUtils {
    /** Leading letters of a card network's name, and the card type they give. */
    private static final String[][] NETWORKS = {
            {"VISA", "VISA"}, {"MAST", "MAST"}, {"MC", "MAST"}, {"AMEX", "AMEX"}, {"AMERICAN", "AMEX"},
            {"RUPAY", "RUPAY"}, {"RPAY", "RUPAY"}, {"MAES", "MAES"}, {"MTRO", "MAES"},
            {"DINER", "DINR"}, {"DINR", "DINR"}, {"DISC", "DISCOVER"}, {"CIRRUS", "CIRRUS"}};

    private CardUtils() {
    }

    /**
     * The card type of a network's name in any case, e.g. "Mastercard" gives "MAST"; "UNKNOWN" for others.
     */
    public static String getCardType(String network) {
        // A null name falls through every prefix to "UNKNOWN"; trimming lets " visa " still match.
        String name = network == null ? "" : network.trim().toUpperCase(Locale.ROOT);
        for (String[] entry : NETWORKS) {
            // The first matching prefix wins, so the table's order matters; any name starting with
            // "MC" is taken as MAST.
            if (name.startsWith(entry[0])) {
                return entry[1];
            }
        }
        return "UNKNOWN";
    }
}
