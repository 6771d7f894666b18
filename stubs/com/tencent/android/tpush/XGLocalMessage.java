/*
 * Stand-in for the push SDK's local notification: what the app sets for a notification that the
 * SDK shows on the device without a push.
 */
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    private int type;
    private String title = "";
    private String content = "";
    private long builderId;
    private int actionType;
    private int styleId;
    private String ringRaw;
    private HashMap<String, Object> customContent = new HashMap<>();
    private String intent;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Builder id, action type and style id are only stored, with no getter, so the notification
     * shown here ignores them, unlike the SDK, which uses them to shape it.
     */
    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    public void setStyle_id(int styleId) {
        this.styleId = styleId;
    }

    public void setRing_raw(String ringRaw) {
        this.ringRaw = ringRaw;
    }

    public String getRing_raw() {
        return ringRaw;
    }

    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent;
    }

    public HashMap<String, Object> getCustomContent() {
        return customContent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getIntent() {
        return intent;
    }
}
