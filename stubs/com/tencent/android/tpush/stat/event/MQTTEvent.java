/*
 * Stand-in for the push SDK's statistics event about one message.
 */
package com.tencent.android.tpush.stat.event;

import android.content.Context;

import com.tencent.android.tpush.message.PushMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTEvent {
    public int pushAction;

    public String eventId;

    public JSONObject prop;

    public final long accessId;

    public final long msgId;

    public MQTTEvent(Context context, long accessId, PushMessageManager message) {
        this.accessId = accessId;
        this.msgId = message.getMsgId();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId).put("accessId", accessId).put("pushAction", pushAction)
                .put("eventId", eventId).put("prop", prop);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        return json;
    }
}
