/*
 * A holder for the Provider enum that cannot be created; its names are sent as the provider form
 * field when a payment starts.
 */
package sdk.payment.core.data.network.api;

/**
 * The Cashfree payment providers that open outside the web checkout.
 */
public final class ProviderType {

    private ProviderType() {
    }

    public enum Provider {
        AMAZON, GPAY, PHONE_PE, UPI
    }
}
