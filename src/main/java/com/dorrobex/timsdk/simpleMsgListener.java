/*
 * Turns the Tencent IM SDK's simple text and custom message callbacks, for one-to-one and group
 * chats, into payloads for an APICloud script callback. Each callback puts msgID, the converted
 * sender, and either text or customData into a JSONObject. It then sends
 * commonUtils.resultListener's result, tagged "simpleMsgListener" and the stored uuid, through the
 * one-argument moduleContext.success. One-to-one senders go through convertV2TIMUserInfotoMap.
 * Group senders go through convertV2TIMGroupMemberInfoToMap, and their payloads also carry
 * groupID.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单消息监听
 */
public class simpleMsgListener {
    private String uuid = "";
    private commonUtils utils = new commonUtils();
    /**
     * Final, unlike in the other listener classes, so the context cannot be replaced after
     * construction.
     */
    private final UZModuleContext moduleContext;
    simpleMsgListener(String uuid,UZModuleContext moduleContext) {
        this.uuid = uuid;
        this.moduleContext = moduleContext;
    }
    public V2TIMSimpleMsgListener listener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            JSONObject param = new JSONObject();
            try {
                param.put("msgID" , msgID);
                param.put("sender" , commonUtils.convertV2TIMUserInfotoMap(sender));
                param.put("text" , text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These callbacks use the single-argument success, not the two-argument form with
            // false that the group and SDK listeners use.
            moduleContext.success(commonUtils.resultListener("onRecvC2CTextMessage" , "simpleMsgListener" , param , uuid));
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            JSONObject param = new JSONObject();
            try {
                param.put("msgID" , msgID);
                param.put("sender" , commonUtils.convertV2TIMUserInfotoMap(sender));
                // customData is sent as its contents' text.
                // A null array throws here and is not caught by the JSONException handler.
                param.put("customData" , new String(customData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onRecvC2CCustomMessage" , "simpleMsgListener" , param , uuid));
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            JSONObject param = new JSONObject();
            try {
                param.put("msgID" , msgID);
                // Group messages add groupID and describe the sender as a group member rather than
                // a plain user.
                param.put("groupID" , groupID);
                param.put("sender" , commonUtils.convertV2TIMGroupMemberInfoToMap(sender));
                param.put("text" , text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onRecvGroupTextMessage" , "simpleMsgListener" , param , uuid));
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            JSONObject param = new JSONObject();
            try {
                param.put("msgID" , msgID);
                param.put("groupID" , groupID);
                param.put("sender" , commonUtils.convertV2TIMGroupMemberInfoToMap(sender));
                // Custom bytes become text the same way as in onRecvC2CCustomMessage, decoded with
                // the platform default charset.
                param.put("customData" , new String(customData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onRecvGroupCustomMessage" , "simpleMsgListener" , param , uuid));
        }
    };
}
