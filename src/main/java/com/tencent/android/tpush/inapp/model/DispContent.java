/*
 * Holds the display settings of an in-app message read from a JSON object, mapping h5Url to
 * contentUrl, isMask to blockTouch, param to contentJson and marginY to offsetRatio.
 */
package com.tencent.android.tpush.inapp.model;

import org.json.JSONObject;

/**
 * 展现内容
 */
public final class DispContent {

    /**
     * 模板
     */
    public int templateType;

    /**
     * html url
     */
    public String contentUrl = "";

    /**
     * 是否展示灰色蒙版
     */
    public int blockTouch;

    /**
     * 参数
     */
    public String contentJson = "";

    /**
     * 宽
     */
    public double widthRatio;

    /**
     * 高
     */
    public double heightRatio;

    /**
     * 浮层距离顶部距离
     */
    public double offsetRatio;

    /**
     * A null object keeps the defaults of empty strings and zeros; missing keys also give empty
     * strings or zero.
     */
    public DispContent(JSONObject dispContent) {
        if (dispContent != null) {
            templateType = dispContent.optInt("templateType");
            contentUrl = dispContent.optString("h5Url");
            blockTouch = dispContent.optInt("isMask");
            contentJson = dispContent.optString("param");
            widthRatio = dispContent.optDouble("width",0);
            heightRatio = dispContent.optDouble("height",0);
            offsetRatio = dispContent.optDouble("marginY",0);
        }
    }

}
