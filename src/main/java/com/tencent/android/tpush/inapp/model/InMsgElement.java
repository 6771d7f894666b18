package com.tencent.android.tpush.inapp.model;

import org.json.JSONObject;

/**
 * 控制活动页可展示条件
 */
public final class InMsgElement {

    /**
     * 元素 id
     */
    public String eleId = "";

    /**
     * app activity path
     */
    public String activity = "";

    /**
     * 活动页的可展现属性
     */
    private ActivityAttr atyAttr;

    static final class ActivityAttr {

        /**
         * "if" 属性
         */
        int ifValue;

        /**
         * "pf" 属性
         */
        int pfValue;
    }

    /**
     * 动作类型
     */
    public int actionType;

    /**
     * atyAttr is made when an "atyAttr" object is present, to hold its if and pf values.
     * getJSONObject throws when the key is missing; eleId, activity and actionType are already set
     * before that point.
     */
    public InMsgElement(JSONObject elementObj) {
        if (elementObj != null) {
            try {
                eleId = elementObj.optString("eleId");
                activity = elementObj.optString("activity");
                actionType = elementObj.optInt("actionType");
                JSONObject atyAttrObj = elementObj.getJSONObject("atyAttr");
                if (atyAttrObj != null) {
                    atyAttr = new ActivityAttr();
                    atyAttr.ifValue = atyAttrObj.optInt("if");
                    atyAttr.pfValue = atyAttrObj.getInt("pf");
                }
            } catch (Throwable throwable) {

            }
        }
    }
}
