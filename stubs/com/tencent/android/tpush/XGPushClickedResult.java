/*
 * Stand-in for the push SDK's report of an action on a shown notification: a tap or a dismissal.
 */
package com.tencent.android.tpush;

import org.json.JSONObject;

public class XGPushClickedResult extends PushedMessage {
    private final long actionType;

    public XGPushClickedResult(JSONObject message, long actionType) {
        super(message);
        this.actionType = actionType;
    }

    /** The NotificationAction type of what was done. */
    public long getActionType() {
        return actionType;
    }

    public String getActivityName() {
        return message.optString("activity", null);
    }
}
