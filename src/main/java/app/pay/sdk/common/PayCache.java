/*
 * A single shared holder. Its fields are plain Objects that readers must cast, and each is null
 * until set.
 */
package app.pay.sdk.common;

/**
 * What the running payment shares: its order data, its result data and its listener.
 */
public final class PayCache {
    public static final PayCache instance = new PayCache();

    public Object orderData;
    public Object resultData;
    public Object listener;
}
