/*
 * Parses the in-app message JSON carried by a push message into display content, display control,
 * a list of page elements and extras.
 */
package com.tencent.android.tpush.inapp.model;

import android.text.TextUtils;

import com.tencent.android.tpush.inapp.log.InMsgLogger;
import com.tencent.android.tpush.message.PushMessageManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用内消息的内容
 */
public final class InMsgBean {

    public PushMessageManager pushMessage;

    /**
     * 展现内容
     */
    public DispContent dispContent;

    /**
     * 展示控制
     * */
    public DispCtrl dispCtrl;

    /**
     * 控制活动页可展示条件
     */
    public ArrayList<InMsgElement> eleIds;

    /**
     * 应用内消息的附加字段
     */
    public InMsgExtras extras;

    /**
     * Nothing is set when the message is null or has an empty in-app string, so every field stays
     * null.
     */
    public InMsgBean(PushMessageManager message) {
        if (message != null && !TextUtils.isEmpty(message.getInMsg())) {
            pushMessage = message;
            parseInMsg(message.getInMsg());
        }
    }

    /**
     * dispContent and dispCtrl are built even when their keys are missing, since their
     * constructors accept null. Any throw stops parsing and is only logged: a non-object entry in
     * eleIds makes getJSONObject throw, leaving eleIds partly filled and extras null.
     */
    private void parseInMsg(String inMsg) {
        try {
            JSONObject inMsgObj = new JSONObject(inMsg);
            JSONObject dispContentMsg = inMsgObj.optJSONObject("dispContent");
            dispContent = new DispContent(dispContentMsg);
            JSONObject dispCtrlMsg = inMsgObj.optJSONObject("dispCtrl");
            dispCtrl = new DispCtrl(dispCtrlMsg);
            JSONArray eleIdsArray = inMsgObj.optJSONArray("eleIds");
            eleIds = new ArrayList<>();
            if (eleIdsArray != null) {
                for (int i=0;i<eleIdsArray.length();i++) {
                    InMsgElement element = new InMsgElement(eleIdsArray.getJSONObject(i));
                    eleIds.add(element);
                }
            }
            JSONObject extrasMsg = inMsgObj.optJSONObject("extras");
            extras = new InMsgExtras(extrasMsg);
        } catch (Throwable e) {
            InMsgLogger.info("InMsgBean", "inMsg parse error: " + e.toString());
        }
    }
}
