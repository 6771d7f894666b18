/*
 * Stand-in for what the push SDK's message and notification results have in common: the fields of
 * the pushed message as the push-server stand-in delivered it.
 */
package com.tencent.android.tpush;

import org.json.JSONObject;

abstract class PushedMessage {
    /** The push SDK's own channel, as opposed to a phone maker's. */
    static final int OWN_CHANNEL = 100;

    final JSONObject message;

    PushedMessage(JSONObject message) {
        this.message = message;
    }

    public long getMsgId() {
        return message.optLong("msgId");
    }

    public int getPushChannel() {
        return OWN_CHANNEL;
    }

    public String getTraceId() {
        return message.optString("traceId", null);
    }

    public String getTemplateId() {
        return message.optString("templateId", null);
    }

    public String getTitle() {
        return message.optString("title", null);
    }

    public String getContent() {
        return message.optString("content", null);
    }

    /** The custom content as JSON text, whether it was pushed as an object or as text. */
    public String getCustomContent() {
        Object custom = message.opt("custom_content");
        return custom == null ? null : custom.toString();
    }

    /** The action the notification takes when tapped: 1 opens an activity. */
    public int getNotificationActionType() {
        return message.optInt("action_type", 1);
    }
}
