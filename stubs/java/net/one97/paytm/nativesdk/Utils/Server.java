// Stand-in for the Paytm native SDK's server choice (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.Utils;

public enum Server {
    STAGING, PRODUCTION
}
