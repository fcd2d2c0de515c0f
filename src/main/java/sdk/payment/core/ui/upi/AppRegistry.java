/*
 * Holds two fixed lookup sets for reading a UPI app's answer: the packages whose answer without a
 * transaction id counts as the user backing out, and the transaction ids that count as no payment.
 * Both are public mutable HashSets filled once when the class loads.
 */
package sdk.payment.core.ui.upi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * UPI apps whose answer without a transaction id means the user backed out, and the transaction
 * ids (lower case) such apps send back when nothing was paid.
 */
public final class AppRegistry {
    public static final Set<String> knownPackages = new HashSet<>(Arrays.asList(
            "com.google.android.apps.nbu.paisa.user", "com.phonepe.app", "net.one97.paytm", "in.org.npci.upiapp"));
    public static final Set<String> knownTxnIds = new HashSet<>(Arrays.asList("", "null", "na", "undefined"));

    private AppRegistry() {
    }
}
