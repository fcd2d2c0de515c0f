// Stand-in for the Facebook SDK's Graph request (a sign-in service, not rebuilt here): `/me` answers,
// on the main thread, the requested fields of the account that the token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answered from the token's stored account, unlike the SDK, which queries the Graph API.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            // A missing or expired token yields a null object, with no error in the response.
            if (accessToken != null && !accessToken.isExpired()) {
                me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        Object value = accessToken.account.opt(field.trim());
                        if (value != null) {
                            me.put(field.trim(), value);
                        }
                    }
                } catch (JSONException e) {
                    me = null;
                }
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
