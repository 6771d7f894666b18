/*
 * Forwards connection, login-state and profile events from the Tencent IM SDK's V2TIMSDKListener
 * to an APICloud script callback. The constructor stores the uuid and module context that every
 * callback uses. Each callback builds a JSONObject, or passes an empty string when the event has
 * no arguments. It then sends commonUtils.resultListener's result, tagged "sdkListener" and the
 * uuid, through moduleContext.success with false.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class sdkListener {
    private String uuid = "";
    private commonUtils utils = new commonUtils();
    private UZModuleContext moduleContext;
    sdkListener(String uuid, UZModuleContext moduleContext) {
        this.uuid = uuid;
        this.moduleContext = moduleContext;
    }
    public V2TIMSDKListener listener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {
            // Events without arguments pass an empty string as the payload instead of a
            // JSONObject.
            moduleContext.success(commonUtils.resultListener("onConnecting" , "sdkListener" , "" , uuid) , false);
        }
        @Override
        public void onConnectSuccess() {
            moduleContext.success(commonUtils.resultListener("onConnectSuccess" , "sdkListener" , "" , uuid) , false);
        }
        @Override
        public void onConnectFailed(int code, String error) {
            // The failure code and error text go straight into the payload as {code, error}. A
            // null error leaves the error key out.
            JSONObject data = new JSONObject();
            try {
                data.put("code" , code);
                data.put("error" , error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onConnectFailed" , "sdkListener" , data , uuid) , false);
        }
        @Override
        public void onKickedOffline() {
            moduleContext.success(commonUtils.resultListener("onKickedOffline" , "sdkListener" , "" , uuid) , false);
        }
        @Override
        public void onUserSigExpired() {
            moduleContext.success(commonUtils.resultListener("onUserSigExpired" , "sdkListener" , "" , uuid) , false);
        }
        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            JSONObject data = new JSONObject();
            try {
                // The user's own profile is converted by commonUtils and placed under the single
                // key info.
                data.put("info" , commonUtils.convertV2TIMUserFullInfoToMap(info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onSelfInfoUpdated" , "sdkListener" , data, uuid) , false);
        }
        @Override
        public void onUserStatusChanged(List<V2TIMUserStatus> userStatusList) {
            // Unlike the other events, the list is nested one level down: the payload is
            // {data:{statusList:...}}.
            JSONObject data = new JSONObject();
            JSONObject statusList = new JSONObject();

            try {
                statusList.put("statusList", commonUtils.convertV2TIMUserStatusList(userStatusList));
                data.put("data", statusList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            moduleContext.success(commonUtils.resultListener("onUserStatusChanged" , "sdkListener" , data , uuid) , false);
        }
    };
}
