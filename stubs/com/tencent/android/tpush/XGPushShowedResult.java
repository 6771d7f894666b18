/*
 * Stand-in for the push SDK's report of a notification it showed.
 */
package com.tencent.android.tpush;

import org.json.JSONObject;

public class XGPushShowedResult extends PushedMessage {
    public XGPushShowedResult(JSONObject message) {
        super(message);
    }

    public int getNotifactionId() {
        return message.optInt("notificationId");
    }

    public String getActivity() {
        return message.optString("activity", null);
    }
}
