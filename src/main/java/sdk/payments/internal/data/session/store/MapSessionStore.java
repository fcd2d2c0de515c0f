/*
 * Holds a payment session's values as a mutable string-to-string HashMap.
 */
package sdk.payments.internal.data.session.store;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a Cashfree payment session (order fields, stage, token, options).
 */
public class MapSessionStore {
    public final Map<String, String> values = new HashMap<>();
}
