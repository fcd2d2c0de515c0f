package app.pay;

/**
 * Process-wide static values. sdkVersionCode stays null until something assigns it.
 */
public final class SdkHolder {

    public static final Marker defaults = new Marker();

    public static String sdkVersionCode = null;

    public static final class Marker {
    }
}
