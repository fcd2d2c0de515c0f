/*
 * Keeps one static PaymentSession that other code reads directly through current.
 */
package sdk.payments.internal.registry;

import sdk.payments.internal.data.session.model.PaymentSession;

/**
 * Holds the launcher's session for the payment screens.
 */
public final class SessionRegistry {

    /**
     * This is null until register is called, and each later call replaces the previous session.
     */
    public static PaymentSession current;

    private SessionRegistry() {
    }

    public static void register(PaymentSession session) {
        current = session;
    }
}
