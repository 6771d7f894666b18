/*
 * Stand-in for the push SDK's record of one pushed message, made from what the push-server
 * stand-in delivered.
 */
package com.tencent.android.tpush.message;

import org.json.JSONObject;

public class PushMessageManager {
    /** The channel it came by: the push SDK's own. */
    public int pushChannel = 100;

    private final JSONObject message;

    private final long accessId;

    public PushMessageManager(JSONObject message, long accessId) {
        this.message = message;
        this.accessId = accessId;
    }

    public long getMsgId() {
        return message.optLong("msgId");
    }

    public long getAccessId() {
        return accessId;
    }

    /** The in-app content as JSON text, or null when the message has none. */
    public String getInMsg() {
        Object inMsg = message.opt("inMsg");
        return inMsg == null ? null : inMsg.toString();
    }

    /** 1 for a notification, 2 for a pass-through message, 3 for in-app content alone. */
    public int getType() {
        String type = message.optString("type");
        return "notification".equals(type) ? 1 : "text".equals(type) ? 2 : 3;
    }

    public String getTemplateId() {
        return message.optString("templateId", null);
    }

    public String getTraceId() {
        return message.optString("traceId", null);
    }
}
