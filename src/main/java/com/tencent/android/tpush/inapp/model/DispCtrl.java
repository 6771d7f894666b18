/*
 * Holds the display-control values of an in-app message, such as show time, delay, animation times
 * and type, per-user start and end times and a frequency gap, read from JSON keys of the same
 * names.
 */
package com.tencent.android.tpush.inapp.model;

import org.json.JSONObject;

/**
 * 展示控制
 */
public final class DispCtrl {

    /**
     * 展示时长
     */
    public int showTime;

    /**
     * 延迟展示时间
     */

    public int delayDisplayTime;

    /**
     * 展示动画时长
     */
    public double showAnimTime;

    /**
     * 退出动画时长
     */
    public double exitAnimTime;

    /**
     * 动画类型
     */
    public int animateType;

    /**
     * 用户维度生效时间
     */
    public long accStartTime;

    /**
     * 用户维度失效时间
     */
    public long accEndTime;

    /**
     * 频控时间
     */
    public int freqTimeGap;

    /**
     * A null object or a missing key leaves the field at zero, since every lookup uses an opt
     * method with a zero fallback.
     */
    public DispCtrl(JSONObject dispCtrl) {
        if (dispCtrl != null) {
            showTime = dispCtrl.optInt("showTime");
            delayDisplayTime = dispCtrl.optInt("delayDisplayTime");
            showAnimTime = dispCtrl.optDouble("showAnimTime",0);
            exitAnimTime = dispCtrl.optDouble("exitAnimTime",0);
            animateType = dispCtrl.optInt("animateType");
            accStartTime = dispCtrl.optLong("accStartTime");
            accEndTime = dispCtrl.optLong("accEndTime");
            freqTimeGap = dispCtrl.optInt("freqTimeGap");
        }
    }
}
