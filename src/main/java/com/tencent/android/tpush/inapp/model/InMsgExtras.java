/*
 * Holds the title, content and extra strings of an in-app message.
 */
package com.tencent.android.tpush.inapp.model;

import org.json.JSONObject;

/**
 * 应用内消息的附加字段
 */
public final class InMsgExtras {

    /**
     * 标题
     */
    public String title = "";

    /**
     * desc
     */
    public String content = "";

    /**
     * 应用自定义附加字段
     */
    public String extra =  "";

    /**
     * A null object or a missing key leaves the field as an empty string.
     */
    public InMsgExtras(JSONObject extras) {
        if (extras != null) {
            title = extras.optString("title");
            content = extras.optString("content");
            extra =  extras.optString("extra");
        }
    }
}
