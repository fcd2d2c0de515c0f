// Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here): the token of the
// account that the stand-in login signed in, kept in memory for the process.
package com.facebook;

import org.json.JSONObject;

import java.util.Date;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    /**
     * Unlike the SDK's token, this one holds the account data that GraphRequest answers from.
     */
    final JSONObject account;
    private final Date expires;

    public AccessToken(String token, JSONObject account, Date expires) {
        this.token = token;
        this.account = account;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
