/*
 * Converts CardUtils' type codes into card image codes; four of them differ. Any other value,
 * "UNKNOWN" included, passes through unchanged.
 */
package com.payumoney.graphics;

/**
 * Names the image of each card type that CardUtils gives.
 */
public final class AssetsHelper {

    private AssetsHelper() {
    }

    public static String getCard(String cardType) {
        // A null cardType throws NullPointerException, because a switch on a String calls
        // hashCode.
        switch (cardType) {
            case "MAST":
                return "MCRD";
            case "RUPAY":
                return "RPAY";
            case "MAES":
                return "MTRO";
            case "DINR":
                return "DINER";
            default:
                // VISA, AMEX, DISCOVER and CIRRUS images carry the type's own name.
                return cardType;
        }
    }
}
