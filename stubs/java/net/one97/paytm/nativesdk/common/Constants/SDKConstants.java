// Stand-in for the Paytm native SDK's request keys (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.common.Constants;

public final class SDKConstants {
    public static final String VERSION = "version";
    public static final String HEAD = "head";
    public static final String BODY = "body";

    private SDKConstants() {
    }
}
