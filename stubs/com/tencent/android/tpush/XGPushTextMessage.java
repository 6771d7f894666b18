/*
 * Stand-in for the push SDK's pass-through message, as delivered to onTextMessage.
 */
package com.tencent.android.tpush;

import org.json.JSONObject;

public class XGPushTextMessage extends PushedMessage {
    public XGPushTextMessage(JSONObject message) {
        super(message);
    }
}
