// Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    /**
     * No getters, unlike the SDK's getJSONObject and getError.
     */
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
