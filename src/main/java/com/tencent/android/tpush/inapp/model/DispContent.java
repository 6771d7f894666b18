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
    public String h5Url = "";

    /**
     * 是否展示灰色蒙版
     */
    public int isMask;

    /**
     * 参数
     */
    public String param = "";

    /**
     * 宽
     */
    public double width;

    /**
     * 高
     */
    public double height;

    /**
     * 浮层距离顶部距离
     */
    public double marginY;

    /**
     * A null object leaves every field at its default: zeros and empty strings. Missing keys give
     * 0 for numbers; optString gives an empty string.
     */
    public DispContent(JSONObject dispContent) {
        if (dispContent != null) {
            templateType = dispContent.optInt("templateType");
            h5Url = dispContent.optString("h5Url");
            isMask = dispContent.optInt("isMask");
            param = dispContent.optString("param");
            width = dispContent.optDouble("width",0);
            height = dispContent.optDouble("height",0);
            marginY = dispContent.optDouble("marginY",0);
        }
    }

}
