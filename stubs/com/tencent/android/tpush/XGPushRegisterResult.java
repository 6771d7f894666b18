/*
 * Stand-in for the push SDK's registration result.
 */
package com.tencent.android.tpush;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushRegisterResult {
    private final String token;

    private final long accessId;

    public XGPushRegisterResult(String token, long accessId) {
        this.token = token;
        this.accessId = accessId;
    }

    /** The token (left out when registration gave none), the access id and the channel. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("accessId", accessId);
            json.put("pushChannel", PushedMessage.OWN_CHANNEL);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        return json;
    }
}
