/*
 * Exposes instant-messaging SDK operations to a JavaScript web view. Each public jsmethod_ method
 * reads its arguments from the UZModuleContext, calls V2TIMManager or its message manager, and
 * reports back through returnSuccess or returnError, which log and then complete that same
 * context. Listener wrappers are kept in static maps keyed by a caller-supplied uuid, so a later
 * remove call with the same uuid can find and detach the exact object that was added. Messages
 * created locally are cached in messageIDMap under a generated id that is handed back to the
 * script. Most operations are asynchronous: the reply is sent later, from an SDK callback that
 * captures the final moduleContext.
 */
package com.dorrobex.timsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host builds an instance per web view, but every registry below is static, so all instances
 * in the process share the same listeners and cached messages.
 */
public class timSDK extends UZModule {

    /**
     * Maps the ids produced by handleSetMessageMap to the message objects they name; in this class
     * entries are only ever added.
     */
    private static HashMap<String, V2TIMMessage> messageIDMap = new HashMap<>();
    /**
     * Holds one wrapper per uuid so removeIMSDKListener can pass the same listener object back to
     * the SDK. A second add with an already used uuid overwrites the map entry, and a later remove
     * then detaches only that newest wrapper.
     */
    private static HashMap<String, sdkListener> sdkListenerMap = new HashMap<>();
    private static HashMap<String, simpleMsgListener> simpleMessageListenerMap = new HashMap<>();
    private static HashMap<String, advancedMsgListener> advancedMsgListenerMap = new HashMap<>();
    private static HashMap<String, signalingListener> signalingListenerMap = new HashMap<>();
    private static HashMap<String, conversationListener> conversationListenerMap = new HashMap<>();
    private static HashMap<String, friendshipListener> friendshipListenerMap = new HashMap<>();
    private static HashMap<String, groupListener> groupListenerMap = new HashMap<>();
    private static List<String> downloadingMessageList = new LinkedList<>();
    private static HashMap<String, String> invitedIDMap = new HashMap<>();


    /**
     * Non-null exactly while an alert opened by showAlert is on screen, and used as the guard that
     * allows only one alert at a time.
     */
    private AlertDialog.Builder mAlert;
    private commonUtils utils = new commonUtils();
    /**
     * Shared SDK configuration; in the shown code only its log level is set, in initSDK, before it
     * is passed to initSDK.
     */
    private  V2TIMSDKConfig config = new V2TIMSDKConfig();
    /**
     * Passed unchanged as the value of the "setUIPlatform" experimental call that initSDK makes
     * before initializing.
     */
    private int uiPlatform = 28;
    public timSDK(UZWebView webView) {
        super(webView);
    }

    // Caches the message under a generated id so later calls can refer to it.
    private JSONObject handleSetMessageMap(V2TIMMessage message , UZModuleContext moduleContext){
        // The id is the decimal text of the monotonic nanosecond clock, so it is unrelated to any
        // id the SDK assigns. Two calls within the same clock tick would produce the same key, and
        // the later message would replace the earlier one.
        String messageID = String.valueOf(System.nanoTime());
        messageIDMap.put(messageID,message);
        JSONObject backJson = new JSONObject();
        // The id is written both inside messageInfo and at the top level, so the script can read
        // it from either place.
        JSONObject messageMap = commonUtils.convertV2TIMMessageToMap(message,moduleContext);
        try {
            messageMap.put("id",messageID);
            backJson.put("messageInfo",messageMap);
            backJson.put("id",messageID);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still returned rather than an error.
            e.printStackTrace();
        }
        return  backJson;
    }
    /**
     * Wraps the result with the method name only for the log line. A failure while writing the log
     * is caught here so the script still receives its result.
     */
    private static void returnSuccess(UZModuleContext moduleContext,JSONObject result,String methodName){
        HashMap<String,Object> jsonMap = new HashMap<>();
        jsonMap.put("methodName",methodName);
        jsonMap.put("result",result);
        try {
            commonUtils.writeLog(jsonMap.toString(),false);
        }
        catch (Exception e) {
            System.out.println("print log error");
        }
        // The script receives the bare result object, not the logging map built above.
        moduleContext.success(result);
    }
    private static void returnError(UZModuleContext moduleContext,JSONObject error){
        // The whole error object is logged before the script's error callback runs.
        commonUtils.writeLog("apicloud invoke native method fail " + error.toString() ,false);
        moduleContext.error(error);
    }


    public void jsmethod_showAlert(final UZModuleContext moduleContext) {
        // A second call while a dialog is open returns at once and never completes its context.
        if (mAlert != null) {
            return;
        }
        String message = moduleContext.optString("msg");
        mAlert = new AlertDialog.Builder(context());
        mAlert.setTitle("这是标题");
        mAlert.setMessage(message);
        // Not cancelable, so the button is the only way to close the dialog; that keeps the mAlert
        // guard from being left set by a back press or an outside tap.
        mAlert.setCancelable(false);

        mAlert.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing the guard is what allows the next showAlert call to open a new
                        // dialog.
                        mAlert = null;

                        JSONObject ret = new JSONObject();

                        try {
                            ret.put("buttonIndex", moduleContext.getContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        moduleContext.success(ret,true);

                    }
                });


        mAlert.show();
    }

    /**
     * Sends no immediate reply. The context is handed to the wrapper's constructor, and the
     * wrapper's listener is what the SDK receives.
     */
    public void jsmethod_addIMSDKListener(UZModuleContext moduleContext) {
        String uuid = moduleContext.optString("uuid");
        sdkListener listener = new sdkListener(uuid , moduleContext);
        sdkListenerMap.put(uuid, listener);
        V2TIMManager.getInstance().addIMSDKListener(listener.listener);
    }
    public void jsmethod_removeIMSDKListener(UZModuleContext moduleContext) {
        String uuid = moduleContext.optString("uuid");
        // The wrapper must be looked up before its map entry is removed, because the SDK needs the
        // same listener object that was added under this uuid.
        V2TIMManager.getInstance().removeIMSDKListener(sdkListenerMap.get(uuid).listener);
        sdkListenerMap.remove(uuid);
        // The method name string is used only in the log line written by returnSuccess.
        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "removeIMSDKLisenter");
    }
    /**
     * Registers the SDK listener before initializing, so events raised during or right after
     * initSDK reach the script. The log level is put into config first because config is read by
     * initSDK.
     */
    public void jsmethod_initSDK(UZModuleContext moduleContext) {
        int sdkAppID = moduleContext.optInt("sdkAppID");
        int logLevel = moduleContext.optInt("logLevel");
        String uuid = moduleContext.optString("uuid");
        sdkListener listener = new sdkListener(uuid , moduleContext);
        sdkListenerMap.put(uuid, listener);
        config.setLogLevel(logLevel);
        V2TIMManager.getInstance().callExperimentalAPI("setUIPlatform",uiPlatform,null);
        V2TIMManager.getInstance().addIMSDKListener(listener.listener);
        // The boolean result maps to the reply: true gives code 0 with data true, and false goes
        // to the error path with code -1 and data false.
        boolean res = V2TIMManager.getInstance().initSDK(moduleContext.getContext(), sdkAppID, config);
        if(res) {
            returnSuccess(moduleContext, commonUtils.resultCallback(0, res, ""), "initSDK");
        }else{
            returnError(moduleContext,commonUtils.resultCallback(-1,res,""));
        }
    }
    public void jsmethod_unInitSDK(UZModuleContext moduleContext) {
        // Only the SDK is torn down; the static listener maps keep their entries after this call.
        V2TIMManager.getInstance().unInitSDK();
        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "uninitsdk");

    }
    public void jsmethod_getVersion(UZModuleContext moduleContext) {
        // Synchronous getters such as this reply at once with the SDK's value as the data field.
        returnSuccess(moduleContext, commonUtils.resultCallback(0, V2TIMManager.getInstance().getVersion(), ""), "getVersion");
    }

    public void jsmethod_getServerTime(UZModuleContext moduleContext) {
        returnSuccess(moduleContext, commonUtils.resultCallback(0, V2TIMManager.getInstance().getServerTime(), ""), "getServerTime");
    }


    /**
     * The reply is deferred until the SDK calls back, so the script hears nothing until login
     * finishes or fails.
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        String userID = moduleContext.optString("userID");
        String userSig = moduleContext.optString("userSig");
        V2TIMCallback loginCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "login");
            }
            @Override
            public void onError(int code, String desc) {
                // Errors pass the SDK's own code and description through unchanged, with an empty
                // data field.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().login(userID,userSig,loginCallback);
    }

    public void jsmethod_logout(final UZModuleContext moduleContext) {
       // Same deferred pattern as login: only the callback completes the context.
       V2TIMCallback logoutCallBack = new V2TIMCallback() {
           @Override
           public void onSuccess() {
               returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "logout");
           }

           @Override
           public void onError(int code, String desc) {
               returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
           }
       };
       V2TIMManager.getInstance().logout(logoutCallBack);
    }
    public void jsmethod_getLoginUser(final UZModuleContext moduleContext) {
        // The current user id comes from the SDK as is and is wrapped with code 0.
        returnSuccess(moduleContext, commonUtils.resultCallback(0, V2TIMManager.getInstance().getLoginUser(), ""), "getLoginUser");
    }

    public void jsmethod_getLoginStatus(final UZModuleContext moduleContext) {
        returnSuccess(moduleContext, commonUtils.resultCallback(0, V2TIMManager.getInstance().getLoginStatus(), ""), "getLoginStatus");
    }
    /**
     * Same registration pattern as addIMSDKListener, but kept in its own map, so the same uuid can
     * be used for different listener kinds without clashing.
     */
    public void jsmethod_addSimpleMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        simpleMsgListener listener = new simpleMsgListener(uuid,moduleContext);
        simpleMessageListenerMap.put(uuid,listener);
        V2TIMManager.getInstance().addSimpleMsgListener(listener.listener);
    }

    public void jsmethod_removeSimpleMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // Relies on an earlier addSimpleMsgListener with this uuid, because the wrapper object
        // comes from the map.
        V2TIMManager.getInstance().removeSimpleMsgListener(simpleMessageListenerMap.get(uuid).listener);
        simpleMessageListenerMap.remove(uuid);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "removeSimpleMsgListener");
    }

    /**
     * On success the sent message is converted to a map and returned without being cached in
     * messageIDMap.
     */
    public void jsmethod_sendC2CTextMessage(final UZModuleContext moduleContext) {
        String text = moduleContext.optString("text");
        String userID = moduleContext.optString("userID");
        V2TIMValueCallback<V2TIMMessage> valueCallBack = new V2TIMValueCallback<V2TIMMessage>(){
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(v2TIMMessage,moduleContext), ""), "sendC2CTextMessage");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().sendC2CTextMessage(text,userID,valueCallBack);
    }
    public void jsmethod_sendC2CCustomMessage(final UZModuleContext moduleContext) {
        // The text is turned into bytes with the platform default charset, which is UTF-8 on
        // Android, before it is sent as custom data.
        byte[] customdata = moduleContext.optString("customdata").getBytes();
        String userID = moduleContext.optString("userID");
        V2TIMValueCallback<V2TIMMessage> valueCallBack = new V2TIMValueCallback<V2TIMMessage>(){
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(v2TIMMessage,moduleContext), ""), "sendC2CCustomMessage");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().sendC2CCustomMessage(customdata,userID,valueCallBack);
    }
    /**
     * The priority is read as an int and passed to the SDK unchanged.
     */
    public void jsmethod_sendGroupTextMessage(final UZModuleContext moduleContext) {
        String text = moduleContext.optString("text");
        String groupID = moduleContext.optString("groupID");
        int priority = moduleContext.optInt("priority");
        V2TIMValueCallback<V2TIMMessage> valueCallBack = new V2TIMValueCallback<V2TIMMessage>(){
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject messageMap = commonUtils.convertV2TIMMessageToMap(v2TIMMessage,moduleContext);
                try {
                    // Only this group text path writes the fixed values progress 100 and status 2
                    // over the converted fields before the reply.
                    messageMap.put("progress",100);
                    messageMap.put("status",2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnSuccess(moduleContext, commonUtils.resultCallback(0,messageMap, ""), "sendGroupTextMessage");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };

        V2TIMManager.getInstance().sendGroupTextMessage(text,groupID,priority,valueCallBack);
    }
    public void jsmethod_sendGroupCustomMessage(final UZModuleContext moduleContext) {
        // Same byte conversion as the C2C custom path; the bytes go into the group message
        // unchanged.
        byte[] customdata = moduleContext.optString("customdata").getBytes();
        String groupID = moduleContext.optString("groupID");
        int priority = moduleContext.optInt("priority");
        V2TIMValueCallback<V2TIMMessage> valueCallBack = new V2TIMValueCallback<V2TIMMessage>(){
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(v2TIMMessage,moduleContext), ""), "sendGroupCustomMessage");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().sendGroupCustomMessage(customdata,groupID,priority,valueCallBack);
    }
    /**
     * Group events go to a separate wrapper map keyed by the same kind of uuid.
     */
    public void jsmethod_addGroupListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        groupListener listener = new groupListener(uuid,moduleContext);
        groupListenerMap.put(uuid,listener);
        V2TIMManager.getInstance().addGroupListener(listener.listener);
    }
    public void jsmethod_removeGroupListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // The wrapper is fetched first so the same listener instance can be handed to
        // removeGroupListener.
        groupListener listener = groupListenerMap.get(uuid);
        V2TIMManager.getInstance().removeGroupListener(listener.listener);
        groupListenerMap.remove(uuid);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "removeGroupListener");
    }
    public void jsmethod_joinGroup(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // Forwarded as the SDK's second joinGroup argument, next to the group id.
        String message = moduleContext.optString("message");
        V2TIMCallback joinGroupCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "joinGroup");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().joinGroup(groupID,message,joinGroupCallback);
    }
    public void jsmethod_quitGroup(final UZModuleContext moduleContext) {
        // Only the group id is needed; success or failure arrives through the callback.
        String groupID = moduleContext.optString("groupID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "quitGroup");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().quitGroup(groupID,callback);
    }
    public void jsmethod_dismissGroup(final UZModuleContext moduleContext) {
        // The reply comes from the callback, as with quitGroup.
        String groupID = moduleContext.optString("groupID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "dismissGroup");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().dismissGroup(groupID,callback);

    }
    public void jsmethod_getUsersInfo(final UZModuleContext moduleContext) {
        // The id list comes straight from the script array and is also logged before the request.
        List<String> userIDList = moduleContext.optArray("userIDList");
        Log.d("apicloud",String.valueOf(moduleContext.optArray("userIDList")));
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMUserFullInfo>>(){

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // The profile list is converted to a script value by commonUtils before the reply.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.converV2TIMUserFullInfoList(v2TIMUserFullInfos), ""), "getUsersInfo");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().getUsersInfo(userIDList,callback);
    }
    public void jsmethod_setSelfInfo(final UZModuleContext moduleContext) {
        // Builds a partial profile: string fields are set only when supplied, while the numeric
        // fields are always set from whatever optInt yields, even when a key is missing.
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        String nickName = moduleContext.optString("nickName");
        String selfSignature = moduleContext.optString("selfSignature");
        int gender = moduleContext.optInt("gender");
        int allowType = moduleContext.optInt("allowType");
        int birthday = moduleContext.optInt("birthday");
        int level = moduleContext.optInt("level");
        int role  = moduleContext.optInt("role");
        JSONObject customInfo = moduleContext.optJSONObject("customInfo");
        // faceURL is set whenever the key is present and not null, even if its value is an empty
        // string.
        if(!moduleContext.isNull("faceURL")){
            String faceURL = moduleContext.optString("faceURL");
            v2TIMUserFullInfo.setFaceUrl(faceURL);
        }
        // An empty nickname, or the literal text "null", leaves the nickname unset on the profile
        // object; for example nickName "null" sets nothing, while "Ann" is applied.
        if(!"null".equals(nickName) && nickName.length()>0){
            v2TIMUserFullInfo.setNickname(nickName);
        }
        if(!"null".equals(selfSignature) && selfSignature.length()>0){
            v2TIMUserFullInfo.setSelfSignature(selfSignature);
        }
        v2TIMUserFullInfo.setGender(gender);
        v2TIMUserFullInfo.setAllowType(allowType);
        v2TIMUserFullInfo.setBirthday(birthday);
        v2TIMUserFullInfo.setLevel(level);
        v2TIMUserFullInfo.setRole(role);
        // customInfo is converted from the JSON object to the SDK's map form by commonUtils.
        v2TIMUserFullInfo.setCustomInfo(commonUtils.convertCustomInfo2Map(customInfo));
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setSelfInfo");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo,callback);
    }

    public void jsmethod_getUserStatus(final UZModuleContext moduleContext) {
        // The result list is converted by commonUtils.convertV2TIMUserStatusList before the reply.
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMUserStatus>>() {
            @Override
            public void onSuccess(List<V2TIMUserStatus> v2TIMUserStatuses) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMUserStatusList(v2TIMUserStatuses), ""), "getUserStatus");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().getUserStatus(userIDList,callback);
    }
    public void jsmethod_setSelfStatus(final UZModuleContext moduleContext) {
        String status = moduleContext.optString("status");
        // Only the custom status text is set on the new status object; its other fields keep the
        // values the object was created with.
        V2TIMUserStatus v2TIMUserStatus = new V2TIMUserStatus();
        v2TIMUserStatus.setCustomStatus(status);
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setSelfStatus");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().setSelfStatus(v2TIMUserStatus,callback);
    }
    public void jsmethod_subscribeUserStatus(final UZModuleContext moduleContext) {
        // The subscription covers exactly the ids in the script's array, and the reply carries no
        // data.
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "subscribeUserStatus");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().subscribeUserStatus(userIDList,callback);
    }
    public void jsmethod_unsubscribeUserStatus(final UZModuleContext moduleContext) {
        // Mirrors subscribeUserStatus with the same list-in, empty-reply shape.
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "unsubscribeUserStatus");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getInstance().unsubscribeUserStatus(userIDList,callback);
    }
    /**
     * Unlike the other listeners, this one is registered on the message manager rather than on
     * V2TIMManager itself.
     */
    public void jsmethod_addAdvancedMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        advancedMsgListener listener = new advancedMsgListener(uuid,moduleContext);
        advancedMsgListenerMap.put(uuid,listener);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener.listener);
    }
    public void jsmethod_removeAdvancedMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // Removal also goes through the message manager, matching where the listener was added.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListenerMap.get(uuid).listener);
        advancedMsgListenerMap.remove(uuid);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "removeAdvancedMsgListener");
    }
    /**
     * The message is created locally and not sent. Caching it under a generated id gives the
     * script a handle, and the reply carries both the id and the converted message.
     */
    public void jsmethod_createTextMessage(UZModuleContext moduleContext){
        String text = moduleContext.optString("text");
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage(text);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, handleSetMessageMap(message , moduleContext), ""), "createTextMessage");
    }
    public void jsmethod_createTextAtMessage(UZModuleContext moduleContext){
        String text =moduleContext.optString("text");
        // The ids to mention are passed with the text; the message is cached and returned the same
        // way as a plain text message.
        List<String> atUserList = moduleContext.optArray("atUserList");
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextAtMessage(text,atUserList);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, handleSetMessageMap(message , moduleContext) , ""), "createTextAtMessage");
    }
    public void jsmethod_createCustomMessage(UZModuleContext moduleContext){
        // The payload becomes bytes with the default charset, as in the send paths.
        byte[] data = moduleContext.optString("data").getBytes();
        V2TIMMessage message;
        // The presence of desc selects the overload. For {data:"a"} only the data overload is
        // used; for {data:"a", desc:"d", extension:"e"} the desc text and the extension bytes are
        // passed as well.
        if(!moduleContext.isNull("desc")){
            String desc = moduleContext.optString("desc");
            // Extension is read only on the desc branch; without desc any extension value is
            // ignored.
            byte[] extension = moduleContext.optString("extension").getBytes();
            message = V2TIMManager.getMessageManager().createCustomMessage(data,desc,extension);
        }else{
            message = V2TIMManager.getMessageManager().createCustomMessage(data);
        }
        // Both branches end in the same caching and reply, so the script always receives an id for
        // the new message.
        returnSuccess(moduleContext, commonUtils.resultCallback(0, handleSetMessageMap(message,moduleContext), ""), "createCustomMessage");
    }
}
