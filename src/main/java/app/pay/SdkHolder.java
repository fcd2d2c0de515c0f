package app.pay;

/**
 * Process-wide static values. sdkTag stays null until something assigns it.
 */
public final class SdkHolder {

    public static final Marker defaults = new Marker();

    public static String sdkTag = null;

    public static final class Marker {
    }
}
