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
import android.os.Environment;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCompleteCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfoResult;
import com.tencent.imsdk.v2.V2TIMTopicOperationResult;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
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
    /**
     * Registry of message objects keyed by the id the JavaScript side uses; it is static, so every
     * module instance shares the same entries. Lookups by an unknown id end in a -1 error rather
     * than an exception.
     */
    private static HashMap<String, V2TIMMessage> messageIDMap = new HashMap<>();
    /**
     * Holds one wrapper per uuid so removeIMSDKListener can pass the same listener object back to
     * the SDK. A second add with an already used uuid overwrites the map entry, and a later remove
     * then detaches only that newest wrapper.
     */
    private static HashMap<String, sdkListener> sdkListenerMap = new HashMap<>();
    private static HashMap<String, simpleMsgListener> simpleMessageListenerMap = new HashMap<>();
    /**
     * Listeners that receive send progress (onProgress) and download progress
     * (onDownloadProgress); each progress event goes to every entry, whatever its key.
     */
    private static HashMap<String, advancedMsgListener> advancedMsgListenerMap = new HashMap<>();
    /**
     * Keyed by the JS "uuid"; the entry lets removeSignalingListener find the same
     * signalingListener instance whose inner listener was registered, because the SDK removes by
     * object identity. Static, so entries are shared by every module instance.
     */
    private static HashMap<String, signalingListener> signalingListenerMap = new HashMap<>();
    /**
     * Same uuid-to-listener registry as the signaling map, but for conversation listeners; an
     * entry lives from addConversationListener until removeConversationListener with the same
     * uuid.
     */
    private static HashMap<String, conversationListener> conversationListenerMap = new HashMap<>();
    /**
     * Maps each uuid passed to addFriendListener to the friendshipListener registered with the SDK
     * for it. This is what lets removeFriendListener find the same listener object later. The map
     * is static, so it is shared by every instance of this module, and it is a plain HashMap with
     * no synchronization.
     */
    private static HashMap<String, friendshipListener> friendshipListenerMap = new HashMap<>();
    private static HashMap<String, groupListener> groupListenerMap = new HashMap<>();
    /**
     * Tags of downloads in progress, each built as msgID plus "_1" for a video snapshot or "_0"
     * otherwise. downloadMessage refuses a tag already in the list, and sendProgress removes it
     * once a report has isFinish set.
     */
    private static List<String> downloadingMessageList = new LinkedList<>();
    /**
     * Maps a per-call nanoTime string to the invite ID that invite or inviteInGroup returned, so
     * the callback, which only captured the key, can report the ID; each callback removes its
     * entry on both success and error.
     */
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
                            // The alert has one button, so the pressed one is always the first.
                            ret.put("buttonIndex", 1);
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
        if (sdkListenerMap.containsKey(uuid)) {
            V2TIMManager.getInstance().removeIMSDKListener(sdkListenerMap.get(uuid).listener);
        }
        sdkListenerMap.put(uuid, listener);
        V2TIMManager.getInstance().addIMSDKListener(listener.listener);
    }
    public void jsmethod_removeIMSDKListener(UZModuleContext moduleContext) {
        String uuid = moduleContext.optString("uuid");
        // The wrapper must be looked up before its map entry is removed, because the SDK needs the
        // same listener object that was added under this uuid.
        if (sdkListenerMap.containsKey(uuid)) {
            V2TIMManager.getInstance().removeIMSDKListener(sdkListenerMap.get(uuid).listener);
        }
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
        if (simpleMessageListenerMap.containsKey(uuid)) {
            V2TIMManager.getInstance().removeSimpleMsgListener(simpleMessageListenerMap.get(uuid).listener);
        }
        simpleMessageListenerMap.put(uuid,listener);
        V2TIMManager.getInstance().addSimpleMsgListener(listener.listener);
    }

    public void jsmethod_removeSimpleMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // The wrapper object comes from the map, so only a uuid added by addSimpleMsgListener
        // removes anything.
        if (simpleMessageListenerMap.containsKey(uuid)) {
            V2TIMManager.getInstance().removeSimpleMsgListener(simpleMessageListenerMap.get(uuid).listener);
        }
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
                    // Only this group text path writes the fixed values progress 100 and the sent
                    // status over the converted fields before the reply.
                    messageMap.put("progress",100);
                    messageMap.put("status",V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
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
        if (groupListenerMap.containsKey(uuid)) {
            V2TIMManager.getInstance().removeGroupListener(groupListenerMap.get(uuid).listener);
        }
        groupListenerMap.put(uuid,listener);
        V2TIMManager.getInstance().addGroupListener(listener.listener);
    }
    public void jsmethod_removeGroupListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // The wrapper is fetched first so the same listener instance can be handed to
        // removeGroupListener.
        groupListener listener = groupListenerMap.get(uuid);
        if (listener != null) {
            V2TIMManager.getInstance().removeGroupListener(listener.listener);
        }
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
        if (advancedMsgListenerMap.containsKey(uuid)) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListenerMap.get(uuid).listener);
        }
        advancedMsgListenerMap.put(uuid,listener);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener.listener);
    }
    public void jsmethod_removeAdvancedMsgListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        // Removal also goes through the message manager, matching where the listener was added.
        if (advancedMsgListenerMap.containsKey(uuid)) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListenerMap.get(uuid).listener);
        }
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

    /*
     * Exposes Tencent IM message operations to an APICloud JavaScript layer: it builds messages, sends
     * them, and downloads merged messages and media. Each jsmethod_ entry reads its arguments from the
     * UZModuleContext, calls the V2TIMManager message manager, and answers the same context once
     * through returnSuccess or returnError with a result built by commonUtils.resultCallback. Messages
     * are passed between calls by string id through the static messageIDMap, so a message must already
     * be in that map before sendMessage, sendReplyMessage or the targeted and @ builders can use it.
     * Send progress and download progress are not sent to the caller; they are broadcast to every
     * entry in advancedMsgListenerMap.
     */

    /**
     *  创建消息
     */
    public void jsmethod_createImageMessage(UZModuleContext moduleContext) {
        String imagePath = moduleContext.optString("imagePath");
        V2TIMMessage message = V2TIMManager.getMessageManager().createImageMessage(imagePath);
        // The JSON from handleSetMessageMap is what the caller receives in the success result. The
        // same create-then-return order is used by every builder below.
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createImageMessage");
    }
    public void jsmethod_createSoundMessage(UZModuleContext moduleContext) {
        String soundPath = moduleContext.optString("soundPath");
        // duration is passed to the SDK unchanged; no range check is done here.
        int duration = moduleContext.optInt("duration");
        V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(soundPath, duration);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createSoundMessage");
    }
    public void jsmethod_createVideoMessage(UZModuleContext moduleContext) {
        String videoFilePath = moduleContext.optString("videoFilePath");
        String type = moduleContext.optString("type");
        int duration = moduleContext.optInt("duration");
        String snapshotPath = moduleContext.optString("snapshotPath");
        V2TIMMessage message = V2TIMManager.getMessageManager().createVideoMessage(videoFilePath, type, duration, snapshotPath);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createVideoMessage");
    }
    public void jsmethod_createFileMessage(UZModuleContext moduleContext) {
        String filePath = moduleContext.optString("filePath");
        String fileName = moduleContext.optString("fileName");
        V2TIMMessage message = V2TIMManager.getMessageManager().createFileMessage(filePath, fileName);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createFileMessage");
    }
    public void jsmethod_createLocationMessage(UZModuleContext moduleContext) {
        String desc = moduleContext.optString("desc");
        double longitude = moduleContext.optDouble("longitude");
        double latitude = moduleContext.optDouble("latitude");
        V2TIMMessage message = V2TIMManager.getMessageManager().createLocationMessage(desc, longitude, latitude);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createLocationMessage");
    }
    public void jsmethod_createFaceMessage(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index");
        String dataString = moduleContext.optString("data");
        // The face payload is the string's bytes in the platform default charset, so a non-ASCII
        // string gives more bytes than characters.
        byte[] data = dataString.getBytes();
        V2TIMMessage message = V2TIMManager.getMessageManager().createFaceMessage(index, data);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createFaceMessage");
    }

    /**
     *  创建合并消息
     *  先按 msgIDList 查找消息，再调用 V2TIMMessageManager createMergerMessage 创建合并消息，需要设置合并消息标题和摘要。
     */
	public void jsmethod_createMergerMessage(UZModuleContext moduleContext) {
        // The context is copied to a final local so the asynchronous findMessages callback can
        // answer the same JavaScript call later.
        final UZModuleContext jsContext = moduleContext;
        List msgIDList = moduleContext.optArray("msgIDList");
        String title = moduleContext.optString("title");
        List abstractList = moduleContext.optArray("abstractList");
        String compatibleText = moduleContext.optString("compatibleText");
        final V2TIMMessageManager manager = V2TIMManager.getMessageManager();
         // The abstract list and compatible text go to createMergerMessage unchanged; only the
         // source messages are looked up first.
         V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
             @Override
             public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                 // Only an empty result is refused. If some ids in msgIDList are found and others
                 // are not, the merger is built from the found messages alone.
                 if(v2TIMMessages.size() == 0) {
                     returnError(jsContext, commonUtils.resultCallback(-1, "", "msg not found"));
                     return;
                 }
                 // title, abstractList and compatibleText are effectively final locals captured by
                 // the callback, so they keep the values read when the call started.
                 V2TIMMessage message = manager.createMergerMessage(v2TIMMessages, title, abstractList, compatibleText);
                 JSONObject messageJSON = handleSetMessageMap(message, jsContext);
                 returnSuccess(jsContext, commonUtils.resultCallback(0, messageJSON, ""), "createMergerMessage");
             }
             @Override
             public void onError(int code, String desc) {
                 returnError(jsContext, commonUtils.resultCallback(code, "", desc));
             }
         });
    }

    /**
     *  创建转发消息
     *  先按 msgID 查找消息，再调用 V2TIMMessageManager createForwardMessage 创建转发消息。
     */
    public void jsmethod_createForwardMessage(UZModuleContext moduleContext) {
        final UZModuleContext jsContext = moduleContext;
        final String msgID = moduleContext.optString("msgID");
        final V2TIMMessageManager manager = V2TIMManager.getMessageManager();

        // findMessages takes a list, so the single id is wrapped in a one-element list.
        List finderID = new LinkedList<String>();
        finderID.add(msgID);
        V2TIMManager.getMessageManager().findMessages(finderID, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if(v2TIMMessages.size() == 0) {
                    returnError(jsContext, commonUtils.resultCallback(-1, "", "msg not found"));
                    return;
                }
                // Only the first found message is forwarded; with one requested id there is at
                // most one match in practice.
                V2TIMMessage message = manager.createForwardMessage(v2TIMMessages.get(0));
                JSONObject messageJSON = handleSetMessageMap(message, jsContext);
                returnSuccess(jsContext, commonUtils.resultCallback(0, messageJSON, ""), "createForwardMessage");
            }
            @Override
            public void onError(int code, String desc) {
                returnError(jsContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }

    /**
     *  创建定向群消息
     */
    public void jsmethod_createTargetedGroupMessage(UZModuleContext moduleContext) {
        String msgID = moduleContext.optString("msgID");
        // Unlike merger and forward creation, this reads the origin from messageIDMap and not from
        // the SDK's store, so the id must be one known to this module.
        V2TIMMessage originMessage = messageIDMap.get(msgID);
        if(originMessage == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "id doesn't exist"));
            return;
        }
        List receiverList = moduleContext.optArray("receiverList");
        // receiverList is passed through as read; an empty or missing list is not checked here.
        V2TIMMessage message  = V2TIMManager.getMessageManager().createTargetedGroupMessage(originMessage, receiverList);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createTargetedGroupMessage");
    }

    /**
     *  创建@消息
     */
    public void jsmethod_createAtSignedGroupMessage(UZModuleContext moduleContext) {
        // Same lookup rule as the targeted group builder: the origin must already be in
        // messageIDMap.
        String msgID = moduleContext.optString("msgID");
        V2TIMMessage originMessage = messageIDMap.get(msgID);
        if(originMessage == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "id doesn't exist"));
            return;
        }
        List atUserList = moduleContext.optArray("atUserList");
        V2TIMMessage message  = V2TIMManager.getMessageManager().createAtSignedGroupMessage(originMessage, atUserList);
        JSONObject messageJSON = handleSetMessageMap(message, moduleContext);
        returnSuccess(moduleContext, commonUtils.resultCallback(0, messageJSON, ""), "createAtSignedGroupMessage");
    }

    /**
     *  发送消息
     */
	public void jsmethod_sendMessage(final UZModuleContext moduleContext) {
        // id names the entry in messageIDMap to send, not an SDK message id.
        String id = moduleContext.optString("id");
        String receiver = moduleContext.optString("receiver");
        String groupID = moduleContext.optString("groupID",null);
        // A missing value, an empty string and the literal text "null" are all treated as no
        // group, so the send uses receiver only; for example, groupID "null" becomes Java null.
        if(groupID == null || "null".equals(groupID) || groupID.length() == 0) {groupID = null;}

        String cloudCustomData = moduleContext.optString("cloudCustomData",null);
        // The same three empty forms mean "leave the message's existing cloud custom data
        // unchanged"; only a non-empty value overwrites it.
        if (cloudCustomData == null || "null".equals(cloudCustomData) || cloudCustomData.length() == 0) {
            cloudCustomData = null;
        }
        String localCustomData = moduleContext.optString("localCustomData",null);
        if (localCustomData == null || "null".equals(localCustomData) || localCustomData.length() == 0) {
            localCustomData = null;
        }
        // These four flags default to false when absent and are always written to the message
        // below, so a resend without them clears any earlier true values.
        boolean needReadReceipt = moduleContext.optBoolean("needReadReceipt", false);
        boolean isExcludedFromUnreadCount = moduleContext.optBoolean("isExcludedFromUnreadCount", false);
        boolean isExcludedFromLastMessage = moduleContext.optBoolean("isExcludedFromLastMessage", false);
        boolean isSupportMessageExtension = moduleContext.optBoolean("isSupportMessageExtension", false);

        // priority and onlineUserOnly are read without explicit defaults and passed straight to
        // the SDK send call.
        int priority = moduleContext.optInt("priority");
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");

        // containsKey followed by get means a key stored with a null value would still pass this
        // check.
        if(messageIDMap.containsKey(id)) {
            final V2TIMMessage message = messageIDMap.get(id);
            if(cloudCustomData != null) {
                message.setCloudCustomData(cloudCustomData);
            }
            if(localCustomData != null) {
                message.setLocalCustomData(localCustomData);
            }
            // The flags are set on the stored message object itself, so they stay on it for any
            // later send of the same id.
            message.setNeedReadReceipt(needReadReceipt);
            message.setExcludedFromLastMessage(isExcludedFromLastMessage);
            message.setExcludedFromUnreadCount(isExcludedFromUnreadCount);
            message.setSupportMessageExtension(isSupportMessageExtension);

            V2TIMSendCallback<V2TIMMessage> callback = new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    // Progress JSON is built from the stored message, not from an SDK-supplied
                    // copy, and then tagged with the caller's id and the progress value, so
                    // listeners can match it to their own id.
                    JSONObject msg = commonUtils.convertV2TIMMessageToMap(message, moduleContext);
                    JSONObject progressMap = new JSONObject();
                    try {
                        // put can only throw for invalid values such as a NaN number; if it does,
                        // the partly filled progressMap is still broadcast.
                        msg.put("id", id);
                        msg.put("progress", progress);
                        progressMap.put("progress", progress);
                        progressMap.put("message", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every registered listener receives the same progressMap; with no listeners,
                    // progress is dropped and the send continues.
                    for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                        entry.getValue().onProgress(progressMap);
                        Log.d("sendMessage", "onProgress");
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage message) {
                    // onSuccess converts the message handed back by the SDK, whose parameter hides
                    // the outer message variable, and this is the only answer the caller gets on
                    // success.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(message, moduleContext), ""), "sendMessage");
                }

                @Override
                public void onError(int code, String desc) {
                    // Send failures pass the SDK code and description through unchanged.
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };

            // An empty push-info object is the default, so the send call always gets a non-null
            // value.
            V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();

            if (moduleContext.optJSONObject("offlinePushInfo") != null) {
                info = commonUtils.convertJsonToV2TIMOfflinePushInfo(moduleContext.optJSONObject("offlinePushInfo"));
            }

            // receiver and groupID are passed together; which one the SDK uses depends on groupID
            // being null after the normalization above.
            V2TIMManager.getMessageManager().sendMessage(message, receiver, groupID, priority, onlineUserOnly, info, callback);
        } else {
            // An id not present in messageIDMap fails at once with -1 and nothing is sent.
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
        }
    }

    /**
     *  发送回复消息
     */
    public void jsmethod_sendReplyMessage(final UZModuleContext moduleContext) {
        String id = moduleContext.optString("id");
        String receiver = moduleContext.optString("receiver");
        String groupID = moduleContext.optString("groupID",null);
        if(groupID == null || "null".equals(groupID) || groupID.length() == 0) {groupID = null;}

        // replyMessage must be supplied: its JSON text becomes the message's cloud custom data
        // below, so a call without it is answered with an error.
        JSONObject replyMessage = moduleContext.optJSONObject("replyMessage");
        if (replyMessage == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "replyMessage not found"));
            return;
        }

        String localCustomData = moduleContext.optString("localCustomData",null);
        if (localCustomData == null || "null".equals(localCustomData) || localCustomData.length() == 0) {
            localCustomData = null;
        }
        boolean needReadReceipt = moduleContext.optBoolean("needReadReceipt", false);
        boolean isExcludedFromUnreadCount = moduleContext.optBoolean("isExcludedFromUnreadCount", false);
        boolean isExcludedFromLastMessage = moduleContext.optBoolean("isExcludedFromLastMessage", false);
        boolean isSupportMessageExtension = moduleContext.optBoolean("isSupportMessageExtension", false);

        int priority = moduleContext.optInt("priority");
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");

        if(messageIDMap.containsKey(id)) {
            final V2TIMMessage message = messageIDMap.get(id);
            // Unlike sendMessage, the cloud custom data is always overwritten here, with the reply
            // description serialized as a JSON string, and there is no cloudCustomData option.
            String cloudCustomData = replyMessage.toString();
            message.setCloudCustomData(cloudCustomData);

            if(localCustomData != null) {
                message.setLocalCustomData(localCustomData);
            }
            // As in sendMessage, the four flags are always written and default to false.
            message.setNeedReadReceipt(needReadReceipt);
            message.setExcludedFromLastMessage(isExcludedFromLastMessage);
            message.setExcludedFromUnreadCount(isExcludedFromUnreadCount);
            message.setSupportMessageExtension(isSupportMessageExtension);

            V2TIMSendCallback<V2TIMMessage> callback = new V2TIMSendCallback<V2TIMMessage>() {
                @Override
                public void onProgress(int progress) {
                    // Progress is broadcast to all listeners in the same shape as sendMessage,
                    // with the caller's id added.
                    JSONObject msg = commonUtils.convertV2TIMMessageToMap(message, moduleContext);
                    JSONObject progressMap = new JSONObject();
                    try {
                        msg.put("id", id);
                        msg.put("progress", progress);
                        progressMap.put("progress", progress);
                        progressMap.put("message", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                        entry.getValue().onProgress(progressMap);
                        Log.d("sendMessage", "onProgress");
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage message) {
                    // The success result is tagged "sendMessage", the same tag sendMessage uses.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(message, moduleContext), ""), "sendMessage");
                }

                @Override
                public void onError(int code, String desc) {
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };

            // Push info defaults to an empty object unless offlinePushInfo is given.
            V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();

            if (moduleContext.optJSONObject("offlinePushInfo") != null) {
                info = commonUtils.convertJsonToV2TIMOfflinePushInfo(moduleContext.optJSONObject("offlinePushInfo"));
            }

            // Same send path as sendMessage, with the reply data already placed in the message's
            // cloud custom data.
            V2TIMManager.getMessageManager().sendMessage(message, receiver, groupID, priority, onlineUserOnly, info, callback);
        } else {
            // An unknown id fails with -1 before the SDK is called.
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
        }
    }

    /**
     * 下载合并消息 先找到合并消息的messageID再进行下载
     */
    public void jsmethod_downloadMergerMessage(final UZModuleContext moduleContext) {
        // The merger is looked up in the SDK's message store by SDK id, not through messageIDMap.
        final String msgID = moduleContext.optString("msgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        V2TIMManager.getInstance().getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Exactly one result is required; zero results, and any other count, are reported
                // as "message not found".
                if (v2TIMMessages.size() == 1) {
                    V2TIMMessage message = v2TIMMessages.get(0);
                    // getMergerElem returning null is how a non-merger message is detected.
                    V2TIMMergerElem mergerElem = message.getMergerElem();
                    if (mergerElem != null) {
                        mergerElem.downloadMergerMessage(new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                // Each message in the merger is converted in the order the SDK
                                // returns them, giving a JSON array as the result data.
                                JSONArray messageList = new JSONArray();
                                for (int i = 0; i < v2TIMMessages.size(); i++) {
                                    messageList.put(commonUtils.convertV2TIMMessageToMap(v2TIMMessages.get(i), moduleContext));
                                }
                                returnSuccess(moduleContext, commonUtils.resultCallback(0, messageList, ""), "downloadMergerMessage");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        // A found message that is not a merger is refused with -1 rather than
                        // downloaded.
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "this message is not mergeElem"));
                    }
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }

    /**
     *  生成下载进度对象
     *  下载结束时从正在下载列表中移除该消息
     */
    public JSONObject sendProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
        // The tag is built as in downloadMessage, so "abc" with isSnapshot true gives "abc_1" and
        // false gives "abc_0". Release only works when the callback reports the same msgID and
        // isSnapshot values that built the downloading tag.
        String tag = msgID;
        if(isSnapshot) {
            tag = tag + "_1";
        } else {
            tag = tag + "_0";
        }
        // A finished or failed report frees the tag, so a failed download can be asked for again.
        if(isFinish || isError){
            downloadingMessageList.remove(tag);
        }
        // The same field names are used for every element type, so listeners read one shape;
        // errorCode and errorDesc are filled even on success, with whatever the download callback
        // passed.
        JSONObject progressMap = new JSONObject();
        try {
            progressMap.put("isFinish", isFinish);
            progressMap.put("isError", isError);
            progressMap.put("currentSize", currentSize);
            progressMap.put("totalSize", totalSize);
            progressMap.put("msgID", msgID);
            progressMap.put("type", type);
            progressMap.put("isSnapshot", isSnapshot);
            progressMap.put("path", path);
            progressMap.put("errorCode", code);
            progressMap.put("errorDesc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return progressMap;
    }
    /**
     * Checks the duplicate-download guard, finds the message by SDK id, answers the caller at
     * once, and then streams progress for image, sound, video or file downloads to the registered
     * listeners.
     */
    public void jsmethod_downloadMessage(final UZModuleContext moduleContext) {
        // These makeRealPath conversions and the external storage lookup only write log lines;
        // none of the results is used by the download below.
        String content = "content://a.txt";
        content = moduleContext.makeRealPath(content);
        Log.d("apicloudPath content:", content);

        String res = "res://a.txt";
        res = moduleContext.makeRealPath(res);
        Log.d("apicloudPath res:", res);

        String widget = "widget://a.txt";
        widget = moduleContext.makeRealPath(widget);
        Log.d("apicloudPath widget:", widget);

        String fs = "fs://a.txt";
        fs = moduleContext.makeRealPath(fs);
        Log.d("apicloudPath fs:", fs);

        String cache = "cache://a.txt";
        cache = moduleContext.makeRealPath(cache);
        Log.d("apicloudPath cache:", cache);


        File env = Environment.getExternalStorageDirectory();
        Log.d("apicloudPath env:", String.valueOf(env));


        // imageType is used only for image downloads and isSnapshot only for video downloads, but
        // isSnapshot is also part of the guard tag for every element type.
        final String msgID = moduleContext.optString("msgID");
        final int imageType = moduleContext.optInt("imageType");
        final boolean isSnapshot = moduleContext.optBoolean("isSnapshot");
        List msgIDs = new LinkedList<String>();
        msgIDs.add(msgID);
        // Image, sound, video and file elements are the ones this method downloads.
        final List needList = new LinkedList<Integer>();
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);

        // For example, msgID "abc" with isSnapshot false gives "abc_0", so a video's file and its
        // snapshot can download at the same time under different tags.
        final String downloadingID = msgID + (isSnapshot ? "_1" : "_0");

        // A second request for a tag still in the list is refused at once, before any SDK call.
        if(downloadingMessageList.contains(downloadingID)) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "message is downloading"));
        } else {
            // The tag is taken before the lookup, so a repeat request made while it runs is refused;
            // each failure below releases it again.
            downloadingMessageList.add(downloadingID);
            V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    if (v2TIMMessages.size() > 0) {
                        V2TIMMessage message = v2TIMMessages.get(0);
                        Log.d("download", "got message instance");
                        Map imDownloadProgressMap = new HashMap<String, Integer>();
                        // The SDK id of the first result must equal the requested msgID and its
                        // element type must be in needList; the int element type is boxed to
                        // Integer so contains matches the list entries.
                        if(message.getMsgID().equals(msgID) && needList.contains(message.getElemType())) {
                            // Success means only that the download has started; progress,
                            // completion and errors arrive later through onDownloadProgress on the
                            // listeners.
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "downloadMessage");
                            // Each branch passes the element that matches the type number;
                            // commonUtils does the transfer and reports through the
                            // DownloadCallback.
                            if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                                commonUtils.downloadImageMessage(moduleContext, msgID, message.getImageElem(), imageType, new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        // sendProgress runs once per report, before the listeners
                                        // hear of it, so the tag is released even when no listener
                                        // is registered.
                                        JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });                                
                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                                // The sound branch takes no imageType or isSnapshot argument; the
                                // method name is used as it stands.
                                commonUtils.downloadDoundMessage(moduleContext, msgID, message.getSoundElem(), new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                                // Only the video branch forwards isSnapshot, choosing between the
                                // video file and its snapshot.
                                commonUtils.downloadVideoMessage(moduleContext, msgID, message.getVideoElem(), isSnapshot, new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
                                // The file branch, like sound, reports through the same listener
                                // fan-out.
                                commonUtils.downloadFileMessage(moduleContext, msgID, message.getFileElem(), new DownloadCallback() {
                                    public void onProgress(boolean isFinish, boolean isError, long currentSize, long totalSize, String msgID, int type, boolean isSnapshot, String path, int code, String desc) {
                                        JSONObject progressMap = sendProgress(isFinish, isError, currentSize, totalSize, msgID, type, isSnapshot, path, code, desc);
                                        for (Map.Entry<String, advancedMsgListener> entry: advancedMsgListenerMap.entrySet()) {
                                            entry.getValue().onDownloadProgress(progressMap);
                                        }
                                    };
                                });
                            }
                        } else {
                            // A mismatched id or an element type outside 3 to 6 is refused, and the
                            // tag is released.
                            downloadingMessageList.remove(downloadingID);
                            returnError(moduleContext, commonUtils.resultCallback(-1, "", "message is invalid"));
                        }
                    } else {
                        // An empty lookup result is reported to the caller as -1.
                        downloadingMessageList.remove(downloadingID);
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    // SDK lookup failures pass their code and description straight to the caller,
                    // and the tag is released.
                    downloadingMessageList.remove(downloadingID);
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            });
        }
        
    }

    /*
     * Exposes the Tencent IM SDK's message operations to the APICloud script layer, with one public
     * jsmethod_ method per script call. Each method reads its arguments from the UZModuleContext and
     * starts one asynchronous call on V2TIMManager.getMessageManager(). It then answers through
     * returnSuccess or returnError, passing a result that commonUtils.resultCallback builds from a
     * code, a payload and a description. Operations that need a message object rather than an ID first
     * pass the given IDs to findMessages. They do their real work only inside that lookup's success
     * callback, so the reply comes two callbacks deep. The class keeps no fields, and each request's
     * context is captured by its own anonymous callbacks.
     */
    /**
     * Holds no instance state, so separate script calls share nothing here beyond the SDK's message
     * manager; every reply depends only on the moduleContext captured by that call's callbacks.
     */

    /**
     * 根据消息ID获取图片、语音、视频、文件消息的在线地址
     * @param moduleContext
     */
    public void jsmethod_getMessageOnlineUrl(final UZModuleContext moduleContext) {
        // Declared final so the success callback can compare the returned message's ID against the
        // one the script asked for.
        final String msgID = moduleContext.optString("msgID");

        // findMessages takes a list, so the single requested ID is wrapped in a one-element list.
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        // Only these four element types have an online URL conversion below; a message of any
        // other type, such as plain text, is answered with "message invalid".
        final List<Integer> needList = new LinkedList<>();
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        needList.add(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Exactly one result is accepted. An empty list, for example when the ID is not
                // known to the SDK, gives "message not found", and so does any list of two or
                // more.
                if (v2TIMMessages.size() == 1) {
                    V2TIMMessage message = v2TIMMessages.get(0);
                    JSONObject eventReturnObject = new JSONObject();
                    // Both conditions guard the conversion: the ID must match the request and the
                    // element type must be in needList, otherwise nothing is converted.
                    if (message.getMsgID().equals(msgID) && needList.contains(message.getElemType())) {
                        try {
                            // Each branch puts a single key named after the element, so the
                            // payload holds exactly one of imageElem, soundElem, videoElem or
                            // fileElem. The sound, video and file converters get an extra true
                            // argument that the image converter does not take.
                            if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                                eventReturnObject.put("imageElem", commonUtils.convertImageMessageElem(message.getImageElem(), moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                                eventReturnObject.put("soundElem", commonUtils.convertSoundMessageElem(message.getSoundElem(), true, moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                                eventReturnObject.put("videoElem", commonUtils.convertVideoMessageElem(message.getVideoElem(), true, moduleContext));

                            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
                                eventReturnObject.put("fileElem", commonUtils.convertFileMessageElem(message.getFileElem(), true, moduleContext));

                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed and is not turned into an error, so
                            // the script still gets code 0 with whatever the object held before
                            // the failure.
                            e.printStackTrace();
                        }
                        // Code 0 with the one-key object marks success; the last argument names
                        // the script method this reply belongs to.
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, eventReturnObject,""), "getMessageOnlineUrl");
                    } else {
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "message invalid"));
                    }
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "message not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Only starts the lookup and returns at once; the script's answer comes later from cb, in
        // either its onSuccess or its onError.
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);
    }

    /**
     * Applies one receive option to several C2C peers at once. The raw userIDList array and the
     * opt integer are forwarded unchanged, without any range check.
     */
    public void jsmethod_setC2CReceiveMessageOpt(final UZModuleContext moduleContext) {
        List userIDList = moduleContext.optArray("userIDList");
        int opt = moduleContext.optInt("opt");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Success carries no payload, only code 0.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setC2CReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                // SDK failures keep the SDK's own code and description so the script can tell them
                // apart.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(userIDList, opt, callback);
    }

    /**
     * Reads the receive option for each user in userIDList; the list is forwarded to the SDK
     * without filtering or de-duplication.
     */
    public void jsmethod_getC2CReceiveMessageOpt(final UZModuleContext moduleContext) {
        List userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback = new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
            @Override
            public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                // The SDK's list of option records is turned into a script-friendly structure by
                // commonUtils before it is wrapped with code 0.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMReceiveMessageOptInfoListToMap(v2TIMReceiveMessageOptInfos),""), "getC2CReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

        };
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(userIDList, callback);
    }

    /**
     * Group counterpart of setC2CReceiveMessageOpt, taking one groupID rather than a list, with
     * opt forwarded as given.
     */
    public void jsmethod_setGroupReceiveMessageOpt(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        int opt = moduleContext.optInt("opt");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupReceiveMessageOpt");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(groupID, opt, callback);
    }

    /**
     * Unlike the single-ID lookups elsewhere in this class, the result is not checked for
     * emptiness. Unknown IDs therefore still produce a success reply whose converted list may be
     * empty or shorter than messageIDList.
     */
    public void jsmethod_findMessages(final UZModuleContext moduleContext) {
        List messageIDList = moduleContext.optArray("messageIDList");
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                // Every message found is converted by commonUtils.convertV2TIMMessageListToMap,
                // which is also given the context.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "findMessages");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(messageIDList, callback);
    }

   


    /**
     * Pages C2C history backwards from an anchor message. lastMsgID is first resolved to a
     * V2TIMMessage, because getC2CHistoryMessageList takes the anchor as a message object rather
     * than an ID.
     */
    public void jsmethod_getC2CHistoryMessageList(final UZModuleContext moduleContext) {
        final String userID = moduleContext.optString("userID");
        // count is captured final for use in the nested callback and is forwarded to the SDK
        // without bounds checking.
        final int count = moduleContext.optInt("count");
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        // The anchor ID becomes a one-element lookup list.
        msgIDs.add(lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // When the anchor is not found, the chain stops with -1 "message not found". This
                // reply goes straight through moduleContext.error rather than returnError, so it
                // carries no method name.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;
                } 
                // This inner callback answers the script only after the anchor has been found and
                // the history request has completed.
                V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getC2CHistoryMessageList");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The first lookup result is used as the anchor, and the history call is made from
                // inside the lookup's success callback, which gives the required find-then-fetch
                // order.
                V2TIMManager.getMessageManager().getC2CHistoryMessageList(userID, count, v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int code, String desc) {
                // A failed anchor lookup also replies through moduleContext.error directly,
                // passing on the SDK's code and text.
                moduleContext.error(commonUtils.resultCallback(code, "", desc));
            }
        };

        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    /**
     * Same two-step shape as the C2C version: it resolves lastMsgID first and then fetches history
     * anchored on that message.
     */
    public void jsmethod_getGroupHistoryMessageList(final UZModuleContext moduleContext) {
        // The value read from the userID key is the one later passed as the first argument of
        // getGroupHistoryMessageList.
        final String userID = moduleContext.optString("userID");
        final int count = moduleContext.optInt("count");
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An anchor that is not found ends the request with -1 "message not found" through
                // moduleContext.error.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;
                } 
                V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> messages) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getGroupHistoryMessageList");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The first lookup result anchors the page, and count is forwarded as read.
                V2TIMManager.getMessageManager().getGroupHistoryMessageList(userID, count, v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int code, String desc) {
                // Unlike the C2C variant, a failed anchor lookup here replies through returnError.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
    
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }


    /**
     * 按条件拉取历史消息，传入 lastMsgID 时先查找该消息作为拉取起点
     * @param moduleContext
     */
    public void jsmethod_getHistoryMessageList(final UZModuleContext moduleContext) {
        // count, getType and lastMsgSeq are copied into the option object below. getType is
        // forwarded as a raw integer without validation.
        final int count = moduleContext.optInt("count");
        final int lastMsgSeq = moduleContext.optInt("lastMsgSeq");
        final int getType = moduleContext.optInt("getType");

        final String groupID = moduleContext.optString("groupID");
        final String userID = moduleContext.optString("userID");

        final String lastMsgID = moduleContext.optString("lastMsgID");
        Log.d("apicloud", lastMsgID);
        // The option is final so the lookup callback can still add the anchor message to it after
        // the method has returned.
        final V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setCount(count);
        option.setGetType(getType);
        // The literal text "null" and the empty string both count as absent, so neither setter
        // ever receives a placeholder. If both groupID and userID are present, both are set on the
        // option.
        if (!"null".equals(groupID) && groupID.length() > 0) {
            option.setGroupID(groupID);
        }
        if (!"null".equals(userID) && userID.length() > 0) {
            option.setUserID(userID);
        }
        // -1 serves as the marker for no sequence; any other value, including 0, is applied as the
        // last message sequence.
        if (lastMsgSeq != -1) {
            option.setLastMsgSeq(lastMsgSeq);
        }
        // optJSONArray is used only as a presence test; the list actually stored comes from
        // optArray on the same key.
        if (moduleContext.optJSONArray("messageTypeList") != null) {
            Log.d("apicloud", "messageTypeList not null");
            option.setMessageTypeList(moduleContext.optArray("messageTypeList"));
        }
        // messageSeqList follows the same rule: it is set only when the key holds an array.
        if (moduleContext.optJSONArray("messageSeqList") != null) {
            option.setMessageSeqList(moduleContext.optArray("messageSeqList"));
        }
        List<String> msgIDs = new LinkedList<>();

        // A present lastMsgID (not empty and not "null") switches to the two-step path: find the
        // message, then use it as the anchor. Otherwise the history is fetched at once with the
        // option as built.
        if (!"null".equals(lastMsgID) && lastMsgID.length() > 0) {
            msgIDs.add(lastMsgID);
            Log.d("apicoud", "lastmsgid not null");

            V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    // Any non-empty result is accepted, and the first message becomes the option's
                    // lastMsg; every other option field stays as set above.
                    if (v2TIMMessages.size() > 0) {
                        option.setLastMsg(v2TIMMessages.get(0));
                        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessage> messages) {
                                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getHistoryMessageList");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Log.d("apicloud", "here");
                                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        // With no match for lastMsgID, the request ends with -1 "msg not found"
                        // and no history is fetched.
                        returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                }
            };
            V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

        } else {
            Log.d("apicloud", "lastmessage is null");
            Log.d("apicloud", option.toString());
            // The direct path: no anchor message is set, so only count, getType, the IDs,
            // lastMsgSeq and the type and sequence lists shape the request.
            V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> messages) {
                    // Both paths build the same reply: the converted message list under code 0,
                    // named getHistoryMessageList.
                    returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageListToMap(messages, moduleContext),""), "getHistoryMessageList");   
                }

                @Override
                public void onError(int code, String desc) {
                    Log.d("apicloud", code+desc);
                    returnError(moduleContext, commonUtils.resultCallback(code, "", desc)); 
                }
            });
        }
    }


    /**
     * Revokes one message. The ID is read from the lastMsgID key and must first be resolved to a
     * V2TIMMessage, because revokeMessage takes the message object.
     */
    public void jsmethod_revokeMessage(final UZModuleContext moduleContext) {
        String lastMsgID = moduleContext.optString("lastMsgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(lastMsgID);
        Log.d("apicloud", lastMsgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2tiMmessages) {
                // Only the first lookup result is revoked; an empty result gives -1 "msg not
                // found" without calling revokeMessage.
                if (v2tiMmessages.size() > 0) {
                    Log.d("apicloud", String.valueOf(v2tiMmessages.get(0)));
                    // The revoke runs inside the lookup's success callback, and its own callback
                    // produces the script reply: code 0 on success, or the SDK's code and
                    // description on failure.
                    V2TIMManager.getMessageManager().revokeMessage(v2tiMmessages.get(0), new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "revokeMessage");
                        }

                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }
                    });
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    

    /**
     * Expects a message JSON object carrying msgID plus the fields to change. The stored message
     * is looked up by that ID, edited in place, and handed to modifyMessage.
     */
    public void jsmethod_modifyMessage(final UZModuleContext moduleContext) {
        JSONObject message = moduleContext.optJSONObject("message");
        try {
            // A message without msgID throws here and is answered "msg not found", before any
            // lookup.
            if (message.get("msgID") == null) {
                returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
            return;
        }
        // msgID was found above, so this get reads it; messageID starts as null all the same.
        String messageID = null;
        try {
            // The cast requires msgID to be a JSON string; a numeric ID would throw
            // ClassCastException, which is not caught here.
            messageID = (String) message.get("msgID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(messageID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Edits are applied only when the lookup found something, always to the first
                // result.
                if (v2TIMMessages.size() > 0) {
                    V2TIMMessage v2Message = v2TIMMessages.get(0);

                    try {
                        // Custom fields stored on the message itself are copied for every element
                        // type, each only when given. The casts expect strings for cloudCustomData
                        // and localCustomData and an Integer for localCustomInt.
                        if (message.opt("cloudCustomData") != null) {
                            v2Message.setCloudCustomData((String) message.get("cloudCustomData"));
                        }
                        if (message.opt("localCustomInt") != null) {
                            v2Message.setLocalCustomInt((Integer) message.get("localCustomInt"));
                        }
                        if (message.opt("localCustomData") != null) {
                            v2Message.setLocalCustomData((String) message.get("localCustomData"));
                        }
                        // The text body is replaced only when the stored message is a text
                        // message; a textElem sent for another type is ignored.
                        if (v2Message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                            JSONObject textElem = (JSONObject) message.get("textElem");
                            if (textElem.opt("text") != null) {
                                v2Message.getTextElem().setText((String) textElem.get("text"));
                            }
                        }
                        // For custom messages, data and extension are converted to bytes with
                        // String.getBytes(), which uses the platform's default charset, while desc
                        // is set as a plain string.
                        if (v2Message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            JSONObject customElem = (JSONObject) message.get("customElem");
                            if (customElem.opt("data") != null) {
                                v2Message.getCustomElem().setData(((String) customElem.get("data")).getBytes());
                            }
                            if (customElem.opt("desc") != null) {
                                v2Message.getCustomElem().setDescription((String) customElem.get("desc"));
                            }
                            if (customElem.opt("extension") != null) {
                                v2Message.getCustomElem().setExtension(((String) customElem.get("extension")).getBytes());
                            }

                        }
                    } catch (JSONException e) {
                        // A JSONException here, such as a missing textElem or customElem, is
                        // printed, and the modify call below still runs with the edits made before
                        // it.
                        e.printStackTrace();
                    }
                    // onComplete reports both outcomes in one callback. The reply therefore always
                    // goes through returnSuccess with outer code 0, while the SDK's own code, its
                    // description and the converted message travel inside the payload map.
                    V2TIMCompleteCallback<V2TIMMessage> callback = new V2TIMCompleteCallback<V2TIMMessage>() {
                        @Override
                        public void onComplete(int code, String desc, V2TIMMessage v2TIMMessage) {
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();

                            resultMap.put("code", code);
                            resultMap.put("desc", desc);
                            resultMap.put("message",commonUtils.convertV2TIMMessageToMap(v2TIMMessage, moduleContext));
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, new JSONObject(resultMap),""), "modifyMessage");
                        }
                    };
                    // Sends the edited message object, the same instance the lookup returned, to
                    // the SDK.
                    V2TIMManager.getMessageManager().modifyMessage(v2Message, callback);
                } else {
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);

    }

    /**
     * Clears the unread state of the C2C conversation with userID, replying with code 0 or the
     * SDK's error.
     */
    public void jsmethod_markC2CMessageAsRead(final UZModuleContext moduleContext) {
        String userID = moduleContext.optString("userID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markC2CMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, callback);
    }

    /**
     * Group counterpart of markC2CMessageAsRead, keyed by groupID.
     */
    public void jsmethod_markGroupMessageAsRead(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markGroupMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, callback);
    }

    /**
     * Takes no arguments and clears unread state across all conversations in one SDK call.
     */
    public void jsmethod_markAllMessageAsRead(final UZModuleContext moduleContext) {
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markAllMessageAsRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().markAllMessageAsRead(callback);
    }

    /**
     * Deletes a message only from the local store. The ID is resolved first because
     * deleteMessageFromLocalStorage takes the message object.
     */
    public void jsmethod_deleteMessageFromLocalStorage(final UZModuleContext moduleContext) {
        final String msgID = moduleContext.optString("msgID");
        List<String> msgIDs = new LinkedList<>();
        msgIDs.add(msgID);
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An unknown ID ends the request with -1 "message not found" through
                // moduleContext.error, and nothing is deleted.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;

                }
                V2TIMCallback callback = new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteMessageFromLocalStorage");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }

                };
                // Only the first lookup result is deleted, from inside the lookup's success
                // callback, so the deletion always follows a successful find.
                V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(v2TIMMessages.get(0), callback);
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));

            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);


    }

    /**
     * Deletes several messages by ID. The raw msgIDs array goes to findMessages, and the messages
     * it returns are then deleted together.
     */
    public void jsmethod_deleteMessages(final UZModuleContext moduleContext) {
        List msgIDs = moduleContext.optArray("msgIDs");
        V2TIMValueCallback<List<V2TIMMessage>> cb = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // Only a completely empty lookup is treated as an error. If just some IDs are
                // found, only those messages are deleted and the reply still reports success.
                if (v2TIMMessages.size() == 0) {
                    moduleContext.error(commonUtils.resultCallback(-1, "", "message not found"));
                    return;

                }
                V2TIMCallback callback = new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteMessages");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                    }
                };
                // The whole found list is deleted in a single SDK call, so one callback reports
                // success or failure for all of them.
                V2TIMManager.getMessageManager().deleteMessages(v2TIMMessages, callback);
            }


            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));

            }
        };
        V2TIMManager.getMessageManager().findMessages(msgIDs, cb);


    }

    /*
     * Exposes Tencent IM message and group operations to the APICloud JavaScript layer. Each jsmethod_
     * method reads its arguments from the UZModuleContext, builds the SDK request (often through
     * commonUtils converters), and passes an anonymous callback that answers on that same context.
     * Results are wrapped by commonUtils.resultCallback with a code, a payload and a description: 0
     * means success, and failure carries either the SDK code or -1 for checks made here. Calls that
     * take message IDs first resolve them with findMessages and issue the real request inside that
     * callback, so they make two asynchronous round trips. No state is kept between calls.
     */
    /**
     * Module class whose public jsmethod_ methods are the JavaScript-callable surface. Every callback
     * answers through the static returnSuccess or returnError of this class, and returnSuccess also
     * takes a string label as its last argument.
     */

    /**
     * Deletes one-to-one chat history for userID. The SDK call is asynchronous, so the method
     * returns at once and the answer arrives later through exactly one of the two callback
     * branches.
     */
    public void jsmethod_clearC2CHistoryMessage(final UZModuleContext moduleContext) {
        final String userID = moduleContext.optString("userID");
        V2TIMCallback callBack = new V2TIMCallback() {

            @Override
            public void onError(int code, String desc) {
                // Failure passes the SDK code and description through unchanged, with an empty
                // payload.
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess() {
                // Success carries code 0 and an empty payload, since the clear call yields no
                // value.
                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "clearC2CHistoryMessage");
            }
        };
        // The request is only started here; nothing after this line waits for it.
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(userID, callBack);
    }

    /**
     * Same flow as the one-to-one clear, keyed by groupID instead of userID.
     */
    public void jsmethod_clearGroupHistoryMessage(final UZModuleContext moduleContext) {
        final String groupID = moduleContext.optString("groupID");
        V2TIMCallback callBack = new V2TIMCallback() {

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess() {
                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "clearGroupHistoryMessage");
            }
        };
        V2TIMManager.getMessageManager().clearGroupHistoryMessage(groupID, callBack);
    }

    /**
     * Writes a custom message into local storage for a group without sending it. The data string
     * becomes the message body, and groupID and sender say where it is filed and who it is shown
     * as coming from.
     */
    public void jsmethod_insertGroupMessageToLocalStorage(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String sender = moduleContext.optString("sender");
        String data = moduleContext.optString("data");
        // The body is the string's bytes in the platform default charset, so whoever reads it back
        // must decode with that same charset to recover the text.
        V2TIMMessage v2TIMMessage = V2TIMManager.getInstance().getMessageManager().createCustomMessage(data.getBytes());
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // The stored message returned by the SDK is converted for JavaScript, with the
                // context passed along to the converter.
                JSONObject result = commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(v2TIMMessage, moduleContext), "");
                timSDK.returnSuccess(moduleContext, result, "insertGroupMessageToLocalStorage");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // The message object is created before the insert and handed to the SDK, and the callback
        // receives the stored version.
        V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(v2TIMMessage, groupID, sender, v2TIMValueCallback);
    }

    /**
     * Local-only insert for a one-to-one conversation, mirroring the group insert with userID in
     * place of groupID and the same byte encoding of data.
     */
    public void jsmethod_insertC2CMessageToLocalStorage(final UZModuleContext moduleContext) {
        String data = moduleContext.optString("data");
        V2TIMMessage v2TIMMessage = V2TIMManager.getInstance().getMessageManager().createCustomMessage(data.getBytes());
        String userID = moduleContext.optString("userID");
        String sender = moduleContext.optString("sender");
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject result = commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageToMap(v2TIMMessage, moduleContext), "");
                timSDK.returnSuccess(moduleContext, result, "insertC2CMessageToLocalStorage");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(v2TIMMessage, userID, sender, v2TIMValueCallback);
    }

    /**
     * Searches messages held on the device. The searchParam JSON object is turned into a
     * V2TIMMessageSearchParam by commonUtils before the request, so any field mapping or defaults
     * are decided there.
     */
    public void jsmethod_searchLocalMessages(final UZModuleContext moduleContext) {
        V2TIMMessageSearchParam param = commonUtils.converJsonToV2TIMMessageSearchParam(
                moduleContext.optJSONObject("searchParam")
        );
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult result) {
                // The search result is converted with the context, in the same way as single
                // messages, and becomes the payload.
                JSONObject resultData = commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageSearchResultToMap(result, moduleContext), "");
                timSDK.returnSuccess(moduleContext, resultData, "searchLocalMessages");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().searchLocalMessages(param, v2TIMValueCallback);
    }

    /**
     * Same as the local search, but the SDK queries the server. Parameter and result conversion
     * are shared with the local search, so both return the same shape.
     */
    public void jsmethod_searchCloudMessages(final UZModuleContext moduleContext) {
        V2TIMMessageSearchParam param = commonUtils.converJsonToV2TIMMessageSearchParam(
                moduleContext.optJSONObject("searchParam")
        );
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult result) {
                JSONObject resultData = commonUtils.resultCallback(0, commonUtils.convertV2TIMMessageSearchResultToMap(result, moduleContext), "");
                timSDK.returnSuccess(moduleContext, resultData, "searchCloudMessages");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getMessageManager().searchCloudMessages(param, v2TIMValueCallback);
    }

    /**
     * Sends read receipts for messages. The ID strings are first resolved to message objects
     * because the receipt call takes messages, not IDs.
     */
    public void jsmethod_sendMessageReadReceipts(final UZModuleContext moduleContext) {
        // Raw list from the JavaScript array. Its size is compared later with the number of
        // messages the lookup returns.
        final List messageIDList = moduleContext.optArray("messageIDList");
        V2TIMManager.getMessageManager().findMessages(messageIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                // All-or-nothing: receipts go out only if every requested ID was found. For
                // example, asking for three IDs when two resolve gives -1 with 'msg not found',
                // and no receipt is sent for the two that were found.
                if (list.size() == messageIDList.size()) {
                    // The resolved list is passed as-is, so receipts cover exactly the messages
                    // the lookup returned.
                    V2TIMManager.getMessageManager().sendMessageReadReceipts(list, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess() {
                            timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "sendMessageReadReceipts");
                        }
                    });
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }
        });

    }

    /**
     * Fetches read-receipt state for messages, using the same two-step lookup and the same
     * every-ID-found check as sending receipts.
     */
    public void jsmethod_getMessageReadReceipts(final UZModuleContext moduleContext) {
        final List messageIDList = moduleContext.optArray("messageIDList");
        V2TIMManager.getMessageManager().findMessages(messageIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                if (list.size() == messageIDList.size()) {
                    // This second request runs only after the lookup succeeds, so a lookup error
                    // is reported and no receipt query is made.
                    V2TIMManager.getMessageManager().getMessageReadReceipts(list, new V2TIMValueCallback<List<V2TIMMessageReceipt>>() {
                        @Override
                        public void onError(int code, String desc) {
                            timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess(List<V2TIMMessageReceipt> v2TIMMessageReceipts) {
                            // Receipts are converted into the payload without the context, unlike
                            // message conversions.
                            JSONObject resultJsonObject = commonUtils.resultCallback(0, commonUtils.converV2TIMMessageReceiptListToMap(v2TIMMessageReceipts), "");
                            timSDK.returnSuccess(moduleContext, resultJsonObject, "getMessageReadReceipts");
                        }
                    });
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }
        });
    }

    /**
     * Lists the group members who have or have not read one message, one page at a time. filter,
     * nextSeq and count go straight to the SDK's paging call, so their meaning and ranges are the
     * SDK's.
     */
    public void jsmethod_getGroupMessageReadMemberList(final UZModuleContext moduleContext) {
        final String messageID = moduleContext.optString("messageID");
        final int filter = moduleContext.optInt("filter");
        final long nextSeq = moduleContext.optLong("nextSeq");
        final int count = moduleContext.optInt("count");
        // The single ID is wrapped in a list because findMessages accepts only a list.
        LinkedList<String> linkedList = new LinkedList();
        linkedList.add(messageID);
        V2TIMManager.getMessageManager().findMessages(linkedList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                // Only the first found message is used. An empty result means the ID did not
                // resolve, and the call ends with -1 'msg not found'.
                if (list.size() > 0) {
                    V2TIMManager.getMessageManager().getGroupMessageReadMemberList(list.get(0), filter, nextSeq, count, new V2TIMValueCallback<V2TIMGroupMessageReadMemberList>() {
                        @Override
                        public void onError(int code, String desc) {
                            timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess(V2TIMGroupMessageReadMemberList v2TIMGroupMessageReadMemberList) {
                            // The member page is converted without the context and returned as the
                            // payload.
                            JSONObject result = commonUtils.resultCallback(0, commonUtils.converV2TIMGroupMessageReadMemberListToMap(v2TIMGroupMessageReadMemberList), "");
                            timSDK.returnSuccess(moduleContext, result, "getGroupMessageReadMemberList");
                        }
                    });
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }
        });
    }

    /**
     * Sets key-value extensions on a sent message. The extensions array is converted entry by
     * entry, then the message is looked up and checked before the SDK update.
     */
    public void jsmethod_setMessageExtensions(final UZModuleContext moduleContext) {
        String msgID = moduleContext.optString("msgID");
        List<V2TIMMessageExtension> extensionList = new ArrayList<>();
        JSONArray extensions = moduleContext.optJSONArray("extensions");
        // The null test in the loop condition makes a missing array count as zero entries instead
        // of throwing.
        for (int i = 0; extensions != null && i < extensions.length(); i++) {
            try {
                // A JSONException while reading an entry is only logged, and that entry is skipped
                // so the remaining ones still apply. For example, three entries with one
                // unreadable give a two-item list.
                extensionList.add(commonUtils.convertJsonToV2TIMMessageExtension((JSONObject) extensions.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The message ID is wrapped in a list because findMessages takes only lists.
        final List<String> msgIDList = new LinkedList<>();
        msgIDList.add(msgID);
        // Checked before any SDK call, so an empty or wholly unreadable array fails at once with
        // -1 'error extensions' and no lookup is made. This path answers through
        // moduleContext.error directly.
        if (extensionList.size() == 0) {
            moduleContext.error(commonUtils.resultCallback(-1, "", "error extensions"));
            return;
        }
        // The lookup runs only once the extension list is known to be non-empty.
        V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                if (list.size() > 0) {
                    V2TIMMessage v2TIMMessage = list.get(0);
                    // Extensions are attempted only on a message that supports them and has the
                    // sent-successfully status. Anything else, such as a message still sending or
                    // one whose send failed, gets -1 'error msg info' without an SDK call.
                    if (v2TIMMessage.isSupportMessageExtension() && v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
                        // The callback captures the list built above, so it must not be reassigned
                        // after the loop.
                        V2TIMManager.getMessageManager().setMessageExtensions(v2TIMMessage, extensionList, new V2TIMValueCallback<List<V2TIMMessageExtensionResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessageExtensionResult> resultList) {
                                // The per-key results, one JSON object each, become the
                                // payload array.
                                JSONArray respJson = commonUtils.convertV2TIMMessageExtensionResultListToJson(resultList);
                                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, respJson, ""), "setMessageExtensions");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "error msg info"));
                    }
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }


    /**
     * Reads all extensions of one message, with the same lookup, support check and sent-status
     * check as setting them.
     */
    public void jsmethod_getMessageExtensions(final UZModuleContext moduleContext) {
        String msgID = moduleContext.optString("msgID");
        final List<String> msgIDList = new LinkedList<>();
        msgIDList.add(msgID);
        V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                if (list.size() > 0) {
                    V2TIMMessage v2TIMMessage = list.get(0);
                    if (v2TIMMessage.isSupportMessageExtension() && v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
                        V2TIMManager.getMessageManager().getMessageExtensions(v2TIMMessage, new V2TIMValueCallback<List<V2TIMMessageExtension>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessageExtension> extensions) {
                                // The extension list is converted into a JSON array for the
                                // payload.
                                JSONArray respJson = commonUtils.convertV2TIMMessageExtensionListToMap(extensions);
                                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, respJson, ""), "getMessageExtensions");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "error msg info"));
                    }
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }

    /**
     * Removes extensions by key. keys comes straight from the JavaScript array and reaches the SDK
     * unchanged.
     */
    public void jsmethod_deleteMessageExtensions(final UZModuleContext moduleContext) {
        final String msgID = moduleContext.optString("msgID");
        final List keys = moduleContext.optArray("keys");
        final List<String> msgIDList = new LinkedList<>();
        msgIDList.add(msgID);
        V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                if (list.size() > 0) {
                    V2TIMMessage v2TIMMessage = list.get(0);
                    // The same support and sent-status check applies to deletion, so an unsent
                    // message answers 'error msg info' before the SDK sees it.
                    if (v2TIMMessage.isSupportMessageExtension() && v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
                        V2TIMManager.getMessageManager().deleteMessageExtensions(v2TIMMessage, keys, new V2TIMValueCallback<List<V2TIMMessageExtensionResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessageExtensionResult> v2TIMMessageExtensionResults) {
                                // Deletion reports per-key results in the same shape as setting
                                // extensions, through the same converter.
                                JSONArray respJson = commonUtils.convertV2TIMMessageExtensionResultListToJson(v2TIMMessageExtensionResults);
                                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, respJson, ""), "deleteMessageExtensions");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                            }
                        });
                    } else {
                        timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "error msg info"));
                    }
                } else {
                    timSDK.returnError(moduleContext, commonUtils.resultCallback(-1, "", "msg not found"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        });
    }

    /**
     * Creates a group from individual context fields. Name, type, notification and introduction
     * are always copied, while face URL, add option and approve option are set only when supplied,
     * so otherwise V2TIMGroupInfo keeps its own defaults.
     */
    public void jsmethod_createGroup(final UZModuleContext moduleContext) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        String groupID = moduleContext.optString("groupID");
        String groupType = moduleContext.optString("groupType");
        String groupName = moduleContext.optString("groupName");
        String notification = moduleContext.optString("notification");//群公告
        String introduction = moduleContext.optString("introduction");//群简介
        if (!moduleContext.isNull("faceURL")) {
            info.setFaceUrl(moduleContext.optString("faceURL"));//群头像
        }
        if (!moduleContext.isNull("addOpt")) {
            info.setGroupAddOpt(moduleContext.optInt("addOpt"));//群加群方式
        }
        // approveOpt must also return non-null from opt before it is read as an int.
        if (!moduleContext.isNull("approveOpt") && moduleContext.opt("approveOpt") != null) {
            info.setGroupApproveOpt(moduleContext.optInt("approveOpt"));//入群申请方式
        }
        // The two flags are read unconditionally, unlike the optional fields above, so they are
        // always written to the info.
        boolean isAllMuted = moduleContext.optBoolean("isAllMuted");
        boolean isSupportTopic = moduleContext.optBoolean("isSupportTopic");
        JSONArray memberListMap = moduleContext.optJSONArray("memberListMap");
        info.setGroupID(groupID);
        info.setGroupType(groupType);
        info.setGroupName(groupName);
        info.setNotification(notification);
        info.setIntroduction(introduction);
        info.setAllMuted(isAllMuted);
        info.setSupportTopic(isSupportTopic);
        // Initial members are converted from memberListMap and created together with the group in
        // the single SDK call below.
        List<V2TIMCreateGroupMemberInfo> memberInfos = commonUtils.convertJsonToV2TIMCreateGroupMemberInfoList(memberListMap);
        V2TIMValueCallback<String> callBack = new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupID) {
                // The group ID given to onSuccess is returned as the payload unchanged.
                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, groupID, ""), "createGroup");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().createGroup(info, memberInfos, callBack);
    }

    /**
     * Lists the groups the current user has joined. It takes no arguments from the context.
     */
    public void jsmethod_getJoinedGroupList(final UZModuleContext moduleContext) {
        V2TIMValueCallback<List<V2TIMGroupInfo>> v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONObject resultJson = commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupInfoListToMap(v2TIMGroupInfos), "");
                timSDK.returnSuccess(moduleContext, resultJson, "getJoinedGroupList");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getJoinedGroupList(v2TIMValueCallback);
    }

    /**
     * Fetches info for the groups named in groupIDList. The raw JavaScript array is passed to the
     * SDK as the ID list.
     */
    public void jsmethod_getGroupsInfo(final UZModuleContext moduleContext) {
        List groupIDListMap = moduleContext.optArray("groupIDList");
        V2TIMValueCallback<List<V2TIMGroupInfoResult>> v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Each entry is a per-group result, which commonUtils converts as a list into one
                // payload.
                JSONObject resultJson = commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupInfoResultListToMap(v2TIMGroupInfoResults), "");
                timSDK.returnSuccess(moduleContext, resultJson, "getGroupsInfo");

            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDListMap, v2TIMValueCallback);
    }

    /**
     * Searches groups with a JSON searchParam converted by commonUtils. Results use the same
     * converter as the joined-group list, so both return the same shape.
     */
    public void jsmethod_searchGroups(final UZModuleContext moduleContext) {
        V2TIMGroupSearchParam param = commonUtils.convertJsonToV2TIMGroupSearchParam(moduleContext.optJSONObject("searchParam"));
        V2TIMValueCallback<List<V2TIMGroupInfo>> v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONObject resultJson = commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupInfoListToMap(v2TIMGroupInfos), "");
                timSDK.returnSuccess(moduleContext, resultJson, "searchGroups");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().searchGroups(param, v2TIMValueCallback);
    }

    /**
     * Updates group profile fields from the info JSON object. Which fields are sent depends on how
     * commonUtils builds the V2TIMGroupInfo.
     */
    public void jsmethod_setGroupInfo(final UZModuleContext moduleContext) {
        V2TIMGroupInfo v2TIMGroupInfo = commonUtils.convertJsonToV2TIMGroupInfo(moduleContext.optJSONObject("info"));
        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Success carries no payload, because the SDK callback returns no value.
                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupInfo");
            }

            @Override
            public void onError(int code, String desc) {
                timSDK.returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, v2TIMCallback);
    }

    /*
     * Bridges script calls to the IM SDK's group manager. Each jsmethod_ entry reads its arguments
     * from the UZModuleContext and converts JSON objects and arrays through commonUtils into the maps
     * and lists the SDK expects. It then starts one asynchronous group-manager request. Every request
     * gets an anonymous callback that wraps the outcome with commonUtils.resultCallback: code 0 with
     * converted data on success, or the SDK's code and description on failure. The callback hands that
     * result to returnSuccess or returnError on the same context. No state is kept between calls; the
     * only chained flow is accepting or refusing an application, which first fetches the application
     * list and then acts on the matching entry.
     */
    /**
     * Each jsmethod_ method returns as soon as its request is started and answers later through the
     * captured moduleContext. That is why the parameter is final in every entry: the anonymous
     * callbacks must be able to read it.
     */

    /**
     * 初始化群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_initGroupAttributes(final UZModuleContext moduleContext) {
        // Attributes arrive as one JSON object of key to value and are flattened by commonUtils
        // into a String map before the SDK call. On success the reply carries no data, only code 0
        // and empty strings.
        String groupID = moduleContext.optString("groupID");
        HashMap<String, String> map = commonUtils.convertJsonToMap(moduleContext.optJSONObject("attributes"));

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The third argument passes the script method's name along with the result, so
                // each reply is labelled with the operation that produced it.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "initGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // This only starts the request; onSuccess or onError above runs when the SDK answers, so
        // the method returns before any result reaches the script.
        V2TIMManager.getGroupManager().initGroupAttributes(groupID, map, callback);
    }

    /**
     * 设置群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupAttributes(final UZModuleContext moduleContext) {
        // Takes the same arguments as initGroupAttributes, groupID plus an attributes object
        // converted to a String map; only the group-manager call at the end differs.
        String groupID = moduleContext.optString("groupID");
        HashMap<String, String> map = commonUtils.convertJsonToMap(moduleContext.optJSONObject("attributes"));

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Success again yields an empty payload; the script learns only that the write was
        // accepted, not the resulting attribute set.
        V2TIMManager.getGroupManager().setGroupAttributes(groupID, map, callback);
    }

    /**
     * 删除群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_deleteGroupAttributes(final UZModuleContext moduleContext) {
        // keys is read as a raw list of attribute names and handed to the SDK unchanged, with no
        // empty-or-null substitution, unlike getGroupCounters further down.
        String groupID = moduleContext.optString("groupID");
        List keys = moduleContext.optArray("keys");

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().deleteGroupAttributes(groupID, keys, callback);
    }

    /**
     * 拉取指定群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupAttributes(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // keys is passed through as given, so which attributes come back depends entirely on what
        // the script listed.
        List keys = moduleContext.optArray("keys");

        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> res) {

                // The SDK delivers the attributes as a String map, which convertMapToJson turns
                // back into JSON, giving the script the same key-value shape it sent to
                // setGroupAttributes.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertMapToJson(res), ""), "getGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupAttributes(groupID, keys, callback);
    }

    /**
     * 获取群在线人数
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupOnlineMemberCount(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        V2TIMValueCallback callback = new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer res) {
                // The Integer count is placed in the result as delivered, with no conversion step,
                // unlike the map-valued replies elsewhere in this class.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, res, ""), "getGroupOnlineMemberCount");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(groupID, callback);
    }

    /**
     * 设置群计数器
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupCounters(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        JSONObject counters = moduleContext.optJSONObject("counters");
        if (counters == null) {
            returnError(moduleContext, commonUtils.resultCallback(-1, "", "counters not found"));
            return;
        }
        // The SDK takes a String-to-Long map, so each counter is read with getLong; for example
        // {"likes": 5} becomes likes -> 5L.
        HashMap<String, Long> hashMap = new HashMap<String, Long>();
        Iterator<String> it = counters.keys();
        // The try surrounds the whole loop, so a value that is not a number stops it and the call
        // is answered with an error, without setting any counter.
        try {
            while (it.hasNext()) {
                String key = it.next();
                hashMap.put(key, counters.getLong(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnError(moduleContext, commonUtils.resultCallback(-1, "", e.getMessage()));
            return;
        }
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The SDK answers with a String-to-Long map of counters, which
                // convertStringLongMapToJson turns into JSON for the script.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "setGroupCounters");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().setGroupCounters(groupID, hashMap, callback);
    }

    /**
     * 获取群计数器
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupCounters(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        List keys = moduleContext.optArray("keys");
        // 未指定 key 时传 null，拉取全部计数器
        List keyList = (keys == null || 0 == keys.size()) ? null : keys;
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "getGroupCounters");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // keyList is null both when keys is missing and when it is an empty array. For example,
        // keys [] and no keys both request every counter, while ["a"] requests only counter a.
        V2TIMManager.getGroupManager().getGroupCounters(groupID, keyList, callback);
    }

    /**
     * 对群计数器执行递增操作
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_increaseGroupCounter(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String key = moduleContext.optString("key");
        // value is read with optLong; it is the amount applied to the counter named by key.
        long value = moduleContext.optLong("value");
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The reply is a map of counters rather than a single number, converted the same
                // way as in setGroupCounters.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "increaseGroupCounter");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().increaseGroupCounter(groupID, key, value, callback);
    }

    /**
     * 对群计数器执行递减操作
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_decreaseGroupCounter(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String key = moduleContext.optString("key");
        // Same argument shape as increaseGroupCounter, key plus a long amount; only the direction
        // of the SDK operation differs.
        long value = moduleContext.optLong("value");
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The reply is converted with the same String-to-Long map helper as the other
                // counter calls, so all four counter methods return the same JSON shape.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "decreaseGroupCounter");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().decreaseGroupCounter(groupID, key, value, callback);
    }

    /**
     * 获取指定群的群成员列表
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupMemberList(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // filter is a plain int passed to the SDK without validation, so the script must supply a
        // value the SDK recognises.
        int filter = moduleContext.optInt("filter");
        // nextSeq is passed unchanged as the paging position of the member list; the script pages
        // by supplying it on each call.
        long nextSeq = moduleContext.optLong("nextSeq");
        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult res) {
                // The whole result object, not just its member list, is converted to a map, so
                // whatever paging data the result holds reaches the script too.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberInfoResultToMap(res), ""), "getGroupMemberList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, filter, nextSeq, callback);
    }

    /**
     * 获取指定群成员的个人资料
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupMembersInfo(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // memberList is a list of user IDs passed to the SDK as is; the reply is a list of full
        // member records converted by commonUtils.
        List memberList = moduleContext.optArray("memberList");
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberFullInfoListToMap(res), ""), "getGroupMembersInfo");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupID, memberList, callback);
    }

    /**
     * 在特定群里搜索特定群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_searchGroupMembers(final UZModuleContext moduleContext) {
        // All search criteria come from the single param object, which commonUtils builds into the
        // SDK's search-parameter type; no other argument is read.
        V2TIMGroupMemberSearchParam param = commonUtils.convertJsonToV2TIMGroupMemberSearchParam(moduleContext.optJSONObject("param"));
        V2TIMValueCallback callback = new V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>>() {
            @Override
            public void onSuccess(HashMap<String, List<V2TIMGroupMemberFullInfo>> res) {
                // The SDK result maps String keys to lists of member records; the nested structure
                // is converted in one helper call.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberFullInfoToStringListHashMap(res), ""), "searchGroupMembers");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().searchGroupMembers(param, callback);
    }

    /**
     * 修改群成员资料
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupMemberInfo(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        String nameCard = moduleContext.optString("nameCard");
        JSONObject customInfo = moduleContext.optJSONObject("customInfo");

        V2TIMGroupMemberFullInfo memberInfo = new V2TIMGroupMemberFullInfo();
        // userID and nameCard are set only when they are non-empty and not the literal text
        // "null". An omitted value therefore leaves that field unset on the info object instead of
        // setting it to an empty or "null" string.
        if (!"null".equals(userID)&&userID.length() > 0) {
            memberInfo.setUserID(userID);
        }
        if (!"null".equals(nameCard)&&nameCard.length() > 0) {
            memberInfo.setNameCard(nameCard);
        }
        // When customInfo is absent, setCustomInfo is never called, so custom fields are left out
        // of the request entirely.
        if (customInfo != null) {
            HashMap map = new HashMap();
            Iterator it = customInfo.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Here the try sits inside the loop, so a key that fails to read is printed and
                // skipped while the remaining keys are still copied. The setGroupCounters loop, by
                // contrast, stops at the first failure.
                try {
                    // Each value is turned into its string form and then into bytes with the
                    // platform default charset; for example {"level": 3} stores level -> the bytes
                    // of "3".
                    map.put(key, customInfo.get(key).toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            memberInfo.setCustomInfo(map);
        }

        // The callback is written inline here, with onError before onSuccess; the order has no
        // effect, since only one of them runs per request.
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupID, memberInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupMemberInfo");
            }
        });
    }

    /**
     * 禁言特定成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_muteGroupMember(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        // seconds is read as an int and passed straight to muteGroupMember with no range check in
        // this method.
        int seconds = moduleContext.optInt("seconds");


        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "muteGroupMember");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, seconds, callback);
    }

    /**
     * 邀请用户加入群
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_inviteUserToGroup(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // userList holds the user IDs to invite. The reply is a per-user list of operation
        // results, so one invite can partly succeed while the call as a whole still succeeds.
        List userList = moduleContext.optArray("userList");
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberOperationResultListToMap(res), ""), "inviteUserToGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().inviteUserToGroup(groupID, userList, callback);
    }

    /**
     * 踢出群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_kickGroupMember(final UZModuleContext moduleContext) {

        String groupID = moduleContext.optString("groupID");
        List memberList = moduleContext.optArray("memberList");
        String reason = moduleContext.optString("reason");
        // reason is passed as plain text.
        int duration = moduleContext.optInt("duration");

        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> res) {
                // As with invitations, results come back per member, so the script must inspect
                // each entry to see who was actually removed.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberOperationResultListToMap(res), ""), "kickGroupMember");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().kickGroupMember(groupID, memberList, reason, duration, callback);
    }

    /**
     * 设置群成员角色
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupMemberRole(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        // role is an int passed unchanged; the method does no mapping from names to role values.
        int role = moduleContext.optInt("role");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupMemberRole");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, userID, role, callback);
    }

    /**
     * 标记群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_markGroupMemberList(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        List memberIDList = moduleContext.optArray("memberIDList");
        // markType and enableMark are passed as given; enableMark chooses whether the listed
        // members get or lose the mark.
        int markType = moduleContext.optInt("markType");
        boolean enableMark = moduleContext.optBoolean("enableMark");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markGroupMemberList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().markGroupMemberList(groupID, memberIDList, markType, enableMark, callback);
    }

    /**
     * 转让群主
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_transferGroupOwner(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // Only the target userID is read. The reply carries no data, so the script gets just code
        // 0 or the SDK's error.
        String userID = moduleContext.optString("userID");

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "transferGroupOwner");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().transferGroupOwner(groupID, userID, callback);
    }

    /**
     * 获取群申请列表
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupApplicationList(final UZModuleContext moduleContext) {
        // No arguments are read; the whole pending-application result is converted to a map for
        // the script.
        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupApplicationResultToMap(res), ""), "getGroupApplicationList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }

    /**
     * 同意申请
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_acceptGroupApplication(final UZModuleContext moduleContext) {
        // Values are final so the nested callbacks can read them. Accepting needs the SDK's
        // application object, not just IDs, so the method fetches the full list first and searches
        // it.
        final String groupID = moduleContext.optString("groupID");
        final String fromUser = moduleContext.optString("fromUser");
        final String toUser = moduleContext.optString("toUser");
        final String reason = moduleContext.optString("reason");

        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                // flag records whether a matching application was found and tag was set; it is
                // only true after the loop's break.
                boolean flag = false;
                V2TIMGroupApplicationResult v2TIMGroupApplicationResult = res;
                V2TIMGroupApplication tag = null;
                // An entry matches only when groupID, fromUser and toUser all equal the script's
                // values, and the first match wins. For example, groupID g1, fromUser u2 and
                // toUser u1 pick the first entry carrying exactly those three.
                for (int i = 0; i < v2TIMGroupApplicationResult.getGroupApplicationList().size(); i++) {
                    V2TIMGroupApplication v2TIMGroupApplication = v2TIMGroupApplicationResult.getGroupApplicationList().get(i);
                    if (v2TIMGroupApplication.getGroupID().equals(groupID) && v2TIMGroupApplication.getFromUser().equals(fromUser) && v2TIMGroupApplication.getToUser().equals(toUser)) {
                        tag = v2TIMGroupApplication;
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // The accept is a second request nested inside the list callback. The script
                    // hears exactly once: a list-fetch error, the not-found error, or the outcome
                    // of this accept.
                    V2TIMManager.getGroupManager().acceptGroupApplication(tag, reason, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "acceptGroupApplication");
                        }
                    });
                } else {
                    // 没找到需要的申请，返回错误
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "cannot find required application"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Errors from fetching the list end the flow here, so no accept is attempted.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Only the list fetch starts here; the acceptance itself happens later, inside the list
        // callback's onSuccess.
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }

    /**
     * 拒绝申请
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_refuseGroupApplication(final UZModuleContext moduleContext) {
        // Mirrors acceptGroupApplication: the same three fields select the application and reason
        // accompanies the decision, but refuseGroupApplication is issued instead.
        final String groupID = moduleContext.optString("groupID");
        final String fromUser = moduleContext.optString("fromUser");
        final String toUser = moduleContext.optString("toUser");
        final String reason = moduleContext.optString("reason");

        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                boolean flag = false;
                V2TIMGroupApplicationResult v2TIMGroupApplicationResult = res;
                V2TIMGroupApplication tag = null;
                // Matching follows the same rule as in acceptance, all three IDs equal and the
                // first hit taken, so two identical pending entries resolve to the earlier one.
                for (int i = 0; i < v2TIMGroupApplicationResult.getGroupApplicationList().size(); i++) {
                    V2TIMGroupApplication v2TIMGroupApplication = v2TIMGroupApplicationResult.getGroupApplicationList().get(i);
                    if (v2TIMGroupApplication.getGroupID().equals(groupID) && v2TIMGroupApplication.getFromUser().equals(fromUser) && v2TIMGroupApplication.getToUser().equals(toUser)) {
                        tag = v2TIMGroupApplication;
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // This nested request is the only path that reports success; its error also
                    // goes straight back to the script.
                    V2TIMManager.getGroupManager().refuseGroupApplication(tag, reason, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "refuseGroupApplication");
                        }
                    });
                } else {
                    // 没找到需要的申请，返回错误
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "cannot find required application"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // The refusal starts from the same list fetch, so a failure to read the list is reported
        // as that fetch's error code.
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }

    /*
     * Bridges the IM SDK's group, community topic, signaling and conversation calls to JavaScript:
     * each jsmethod_ reads its arguments from the UZModuleContext, builds an SDK callback, and calls
     * the matching manager from V2TIMManager. Every callback answers through returnSuccess or
     * returnError, built with commonUtils.resultCallback: code 0 with converted data on success, the
     * SDK's code and description on failure. Three static maps hold state across calls. The listener
     * maps key SDK listeners by the JS-supplied uuid, so a later remove call with the same uuid
     * detaches the very object that was added. invitedIDMap carries the invite ID returned
     * synchronously by invite calls into their asynchronous callbacks.
     */
    /**
     * Module JS API
     */

    // setGroupApplicationRead
    public void jsmethod_setGroupApplicationRead(final UZModuleContext moduleContext) {
        // Takes no arguments from JS; success carries empty data, and failure passes the SDK error
        // code and description through unchanged.
        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"setGroupApplicationRead");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        V2TIMManager.getGroupManager().setGroupApplicationRead(callback);
    }

    // getJoinedCommunityList
    public void jsmethod_getJoinedCommunityList(final UZModuleContext moduleContext) {
        V2TIMValueCallback<List<V2TIMGroupInfo>> callback = new V2TIMValueCallback<List<V2TIMGroupInfo>>() {

            @Override
            public void onSuccess(List<V2TIMGroupInfo> groupInfoList) {
                // The SDK's group info list is converted to a plain map structure by commonUtils
                // before it is sent back to JS.
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMGroupInfoListToMap(groupInfoList),""),"getJoinedCommunityList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        V2TIMManager.getGroupManager().getJoinedCommunityList(callback);
    }

    // createTopicInCommunity
    public void jsmethod_createTopicInCommunity(final UZModuleContext moduleContext) {
        // optString leaves a missing groupID empty rather than null, and the SDK then rejects the
        // call through onError.
        String groupID = moduleContext.optString("groupID");
        // The topicInfo JSON is converted into the SDK object before the call; on success JS
        // receives only the new topic ID string.
        V2TIMTopicInfo topicInfo = commonUtils.convertJsonToV2TIMTopicInfo(moduleContext.optJSONObject("topicInfo"));
        V2TIMValueCallback<String> callback = new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String topicID) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,topicID,""),"createTopicInCommunity");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        V2TIMManager.getGroupManager().createTopicInCommunity(groupID,topicInfo,callback);
    }

    // deleteTopicFromCommunity
    public void jsmethod_deleteTopicFromCommunity(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // topicIDList comes from a JS array; each topic gets its own result entry, so a partial
        // failure shows up per item inside a successful response.
        List<String> topicIDList = moduleContext.optArray("topicIDList");
        V2TIMValueCallback<List<V2TIMTopicOperationResult>> callback = new V2TIMValueCallback<List<V2TIMTopicOperationResult>>() {

            @Override
            public void onSuccess(List<V2TIMTopicOperationResult> resultList) {
                // Per-topic outcomes are converted to maps, so JS must inspect each entry's error
                // code even when the overall call succeeded.
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMTopicOperationResultListToMap(resultList),""),"deleteTopicFromCommunity");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        V2TIMManager.getGroupManager().deleteTopicFromCommunity(groupID,topicIDList,callback);
    }

    // setTopicInfo
    public void jsmethod_setTopicInfo(final UZModuleContext moduleContext) {
        // The JSON carries both the target topicID and the fields to change; this method reads the
        // topic's current info first and edits that copy.
        JSONObject topicInfo = moduleContext.optJSONObject("topicInfo");
        String groupID = moduleContext.optString("groupID");
        String topicID;

        // 获取当前topic的info
        try {
            // Only runs when topicInfo has a topicID, else the call is answered "topic not found";
            // the ID is wrapped in a one-element list because getTopicInfoList takes a list.
            if(topicInfo.opt("topicID") != null){
                topicID = (String) topicInfo.get("topicID");
                List<String> topicIDList = new LinkedList<>();
                topicIDList.add(topicID);

                V2TIMManager.getGroupManager().getTopicInfoList(groupID, topicIDList, new V2TIMValueCallback<List<V2TIMTopicInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMTopicInfoResult> v2TIMTopicInfoResults) {

                        // Exactly one result is expected for the single requested ID; any other
                        // count is reported as code -1 "topic not found".
                        if (v2TIMTopicInfoResults.size() == 1) {
                            System.out.println("有合适的topic");
                            // 获取到了topic info
                            V2TIMTopicInfoResult topicResult = v2TIMTopicInfoResults.get(0);
                            // A per-topic error code of 0 means the lookup succeeded, so
                            // getTopicInfo holds the server's current values.
                            if (topicResult.getErrorCode() == 0) {
                                System.out.println("code 也是对的");
                                // Edits start from the fetched info, so fields not given in the
                                // JSON keep their server values when setTopicInfo sends the whole
                                // object back.
                                V2TIMTopicInfo modifiedInfo = topicResult.getTopicInfo();
                                System.out.println(topicInfo);
                                try {
                                    // Fields are copied in this order, each only when given:
                                    // name, face URL, notification, all-mute flag, custom string,
                                    // draft, introduction; the casts expect String values and a
                                    // Boolean for isAllMute.
                                    if(topicInfo.opt("topicName") != null){
                                        modifiedInfo.setTopicName((String) topicInfo.get("topicName"));
                                    }
                                    if(topicInfo.opt("topicFaceUrl") != null){
                                        modifiedInfo.setTopicFaceUrl((String) topicInfo.get("topicFaceUrl"));
                                    }
                                    if(topicInfo.opt("notification") != null){
                                        modifiedInfo.setNotification((String) topicInfo.get("notification"));
                                    }
                                    if(topicInfo.opt("isAllMute") != null){
                                        modifiedInfo.setAllMute((Boolean) topicInfo.get("isAllMute"));
                                    }
                                    if(topicInfo.opt("customString") != null){
                                        modifiedInfo.setCustomString((String) topicInfo.get("customString"));
                                    }
                                    if(topicInfo.opt("draftText") != null){
                                        modifiedInfo.setDraft((String) topicInfo.get("draftText"));
                                    }
                                    if(topicInfo.opt("introduction") != null){
                                        modifiedInfo.setIntroduction((String) topicInfo.get("introduction"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // 更改topic info
                                V2TIMManager.getGroupManager().setTopicInfo(modifiedInfo, new V2TIMCallback() {

                                    // Success is reported only after this second SDK call
                                    // completes, so JS learns of the change after two round trips.
                                    @Override
                                    public void onSuccess() {
                                        returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"setTopicInfo");
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
                                    }

                                });
                            } else {
                                // The topic was found but its lookup failed; that topic's own
                                // error code and message go back to JS instead of a generic error.
                                returnError(moduleContext,commonUtils.resultCallback(topicResult.getErrorCode(),"",topicResult.getErrorMessage()));
                            }

                        } else {
                            // For example, an unknown topicID that yields zero results lands here
                            // with code -1.
                            returnError(moduleContext, commonUtils.resultCallback(-1, "", "topic not found"));
                        }

                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
                    }
                });

            } else {
                returnError(moduleContext, commonUtils.resultCallback(-1, "", "topic not found"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    // getTopicInfoList
    public void jsmethod_getTopicInfoList(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        List<String> topicIDList = moduleContext.optArray("topicIDList");
        V2TIMValueCallback<List<V2TIMTopicInfoResult>> callback = new V2TIMValueCallback<List<V2TIMTopicInfoResult>>() {

            @Override
            public void onSuccess(List<V2TIMTopicInfoResult> topicInfoResultList) {
                // The moduleContext is passed into the converter as well as the result list,
                // unlike the plain list conversions above.
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMTopicInfoResultListToMap(topicInfoResultList,moduleContext),""),"getTopicInfoList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }
        };

        // No local validation of groupID or the ID list; the SDK reports any problem through
        // onError.
        V2TIMManager.getGroupManager().getTopicInfoList(groupID,topicIDList,callback);
    }

    // addSignalingListener
    public void jsmethod_addSignalingListener(final UZModuleContext moduleContext) {
        // 接收finish回调的id
        String uuid = moduleContext.optString("uuid");

        // 创建对应的listener
        signalingListener listener = new signalingListener(uuid,moduleContext);

        if (signalingListenerMap.containsKey(uuid)) {
            V2TIMManager.getSignalingManager().removeSignalingListener(signalingListenerMap.get(uuid).listener);
        }
        // 将额ID与listener储存
        signalingListenerMap.put(uuid, listener);

        // 添加listener时引用对应的listener
        V2TIMManager.getSignalingManager().addSignalingListener(listener.listener);
    }

    // removeSignalingListener
    public void jsmethod_removeSignalingListener(final UZModuleContext moduleContext) {
        // Must match the uuid given to addSignalingListener, because the stored entry is what
        // holds the registered inner listener.
        String uuid = moduleContext.optString("uuid");
        // Detaches the exact listener object stored at add time; a new instance would not match
        // the registered one.
        if (signalingListenerMap.containsKey(uuid)) {
            V2TIMManager.getSignalingManager().removeSignalingListener(signalingListenerMap.get(uuid).listener);
        }
        // Dropping the map entry after detaching releases the listener and the module context it
        // captured.
        signalingListenerMap.remove(uuid);
        // Success is returned at once, since the SDK removal call takes no callback.
        returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"removeSignalingListener");
    }

    // invite
    public void jsmethod_invite(final UZModuleContext moduleContext) {

        String invitee = moduleContext.optString("invitee");
        String data = moduleContext.optString("data");
        // optBoolean and optInt fall back to false and 0 when the keys are absent.
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");


        // Starts from an empty push-info object, so the SDK always receives a non-null value even
        // when JS sends no offlinePushInfo.
        V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
        if (!moduleContext.isNull("offlinePushInfo")) {
            offlinePushInfo = commonUtils.convertJsonToV2TIMOfflinePushInfo(moduleContext.optJSONObject("offlinePushInfo"));
        }

        int timeout = moduleContext.optInt("timeout");
        // nanoTime gives this call its own key in the shared invitedIDMap, so concurrent invites
        // do not overwrite each other's IDs.
        final String current = String.valueOf(System.nanoTime());

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Reads the invite ID stored under this call's key and returns it as the result
                // data, then removes the entry.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, invitedIDMap.get(current), ""),"invite");
                invitedIDMap.remove(current);
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                // On failure no ID is returned, but the entry is still removed so the static map
                // does not keep stale keys.
                invitedIDMap.remove(current);
            }
        };
        // 将邀请ID与候选map
        String inviteID = V2TIMManager.getSignalingManager().invite(invitee,data,onlineUserOnly,offlinePushInfo,timeout,callback);

        // invite returns the ID synchronously, and it is stored here so the asynchronous callback
        // can look it up by its key.
        invitedIDMap.put(current, inviteID);
    }

    // inviteInGroup
    public void jsmethod_inviteInGroup(final UZModuleContext moduleContext) {

        String groupID = moduleContext.optString("groupID");
        List<String> inviteeList = moduleContext.optArray("inviteeList");
        String data = moduleContext.optString("data");
        boolean onlineUserOnly = moduleContext.optBoolean("onlineUserOnly");
        int timeout = moduleContext.optInt("timeout");

        // Same per-call key scheme as invite; no offline push info is passed for group invites.
        final String current = String.valueOf(System.nanoTime());


        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, invitedIDMap.get(current), ""),"inviteInGroup");
                invitedIDMap.remove(current);
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                invitedIDMap.remove(current);
            }
        };
        // 将邀请ID与候选map
        String inviteID = V2TIMManager.getSignalingManager().inviteInGroup(groupID,inviteeList,data,onlineUserOnly,timeout,callback);

        // Stores the group invite ID so the callback can return it to JS and then clear the entry.
        invitedIDMap.put(current, inviteID);
    }

    // cancel
    public void jsmethod_cancel(final UZModuleContext moduleContext) {
        // inviteID is the value returned to JS by invite or inviteInGroup; data is an optional
        // string sent along with the cancellation.
        String inviteID = moduleContext.optString("inviteID");
        String data = moduleContext.optString("data");
        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"cancel");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        // The SDK does the work; success carries empty data.
        V2TIMManager.getSignalingManager().cancel(inviteID,data,callback);
    }

    // accept
    public void jsmethod_accept(final UZModuleContext moduleContext) {
        String inviteID = moduleContext.optString("inviteID");
        String data = moduleContext.optString("data");
        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"accept");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        // Accepts the invitation named by inviteID, with data passed through as the reply payload.
        V2TIMManager.getSignalingManager().accept(inviteID,data,callback);
    }

    // reject
    public void jsmethod_reject(final UZModuleContext moduleContext) {
        String inviteID = moduleContext.optString("inviteID");
        String data = moduleContext.optString("data");
        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"reject");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        // Rejects the invitation named by inviteID; as with accept and cancel, only the SDK result
        // is passed back.
        V2TIMManager.getSignalingManager().reject(inviteID,data,callback);
    }

    // getSignalingInfo
    public void jsmethod_getSignalingInfo(final UZModuleContext moduleContext) {
        String msgID = moduleContext.optString("msgID");
        // findMessages takes a list, so the single msgID is wrapped in a one-element list.
        List<String> msgIDList = new LinkedList<>();
        msgIDList.add(msgID);

        V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        // An empty result goes straight to moduleContext.error and returns, so
                        // getSignalingInfo is never called without a message.
                        if (v2TIMMessages.size() == 0) {
                            moduleContext.error(commonUtils.resultCallback(-1, "", "no message found"));
                            return;
                        }
                        // Parses signaling data from the first found message; a message that does
                        // not carry signaling content yields null.
                        V2TIMSignalingInfo info = V2TIMManager.getSignalingManager().getSignalingInfo(v2TIMMessages.get(0));
                        if (info == null) {
                            // A message without signaling info still counts as success, with empty
                            // data and an empty name instead of "getSignalingInfo".
                            returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"");
                            return;
                        }
                        // The signaling info is converted to a map so JS gets its fields as plain
                        // values.
                        returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMSignalingInfoToMap(info),""),"getSignalingInfo");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
                    }
                });
    }

    // addInvitedSignaling
    public void jsmethod_addInvitedSignaling(final UZModuleContext moduleContext) {
        // The JSON "info" is converted into a V2TIMSignalingInfo, so its fields must follow what
        // the converter expects.
        V2TIMSignalingInfo info = commonUtils.convertJsonToV2TIMSignalingInfo(moduleContext.optJSONObject("info"));

        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"addInvitedSignaling");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };

        // Registers the invitation with the SDK; JS gets only success or the SDK error.
        V2TIMManager.getSignalingManager().addInvitedSignaling(info,callback);
    }

    // modifyInvitation
    public void jsmethod_modifyInvitation(final UZModuleContext moduleContext) {
        String inviteID = moduleContext.optString("inviteID");
        String data = moduleContext.optString("data");

        V2TIMCallback callback = new V2TIMCallback() {

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"modifyInvitation");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        // Changes the data attached to an existing invitation; the result carries no data.
        V2TIMManager.getSignalingManager().modifyInvitation(inviteID,data,callback);
    }

    // addConversationListener
    public void jsmethod_addConversationListener(final UZModuleContext moduleContext) {
        // 接收finish回调的id
        String uuid = moduleContext.optString("uuid");

        // 创建对应的listener
        conversationListener listener = new conversationListener(uuid,moduleContext);

        if (conversationListenerMap.containsKey(uuid)) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationListenerMap.get(uuid).listener);
        }
        // 将ID与listener储存
        conversationListenerMap.put(uuid, listener);

        // 添加listener时引用对应的listener
        V2TIMManager.getConversationManager().addConversationListener(listener.listener);
    }

    // removeConversationListener
    public void jsmethod_removeConversationListener(final UZModuleContext moduleContext) {
        // The uuid must match the one used in addConversationListener, since the removal looks up
        // the stored listener by it.
        String uuid = moduleContext.optString("uuid");
        // Removes the same inner listener object that was registered, then drops the map entry so
        // it can be released.
        if (conversationListenerMap.containsKey(uuid)) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationListenerMap.get(uuid).listener);
        }
        conversationListenerMap.remove(uuid);
        returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"removeConversationListener");
    }

    // getConversationListByConversaionIds
    public void jsmethod_getConversationListByConversaionIds(final UZModuleContext moduleContext) {
        // Fetches conversations by explicit IDs instead of by page; the JS array becomes the ID
        // list.
        List<String> conversationIDList = moduleContext.optArray("conversationIDList");
        V2TIMValueCallback<List<V2TIMConversation>> callback = new V2TIMValueCallback<List<V2TIMConversation>>() {

            @Override
            public void onSuccess(List<V2TIMConversation> conversationList) {
                // The result name sent here is "getConversationList", the same as the paged
                // variant, not this method's own name.
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext),""),"getConversationList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };

        V2TIMManager.getConversationManager().getConversationList(conversationIDList,callback);
    }

    // getConversationList
    public void jsmethod_getConversationList(final UZModuleContext moduleContext) {
        // nextSeq is the paging cursor; optLong and optInt give 0 when keys are missing, so a
        // first call can omit nextSeq.
        long nextSeq = moduleContext.optLong("nextSeq");
        int count = moduleContext.optInt("count");
        // Logs the paging arguments under the "apicloud" tag before the request.
        Log.d("apicloud",String.valueOf(nextSeq));
        Log.d("apicloud",String.valueOf(count));
        V2TIMValueCallback<V2TIMConversationResult> callback = new V2TIMValueCallback<V2TIMConversationResult>() {

            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                // The converted result includes the conversation list and paging details, so JS
                // can pass the next cursor back in.
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationResultToMap(v2TIMConversationResult,moduleContext),""),"getConversationList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        V2TIMManager.getConversationManager().getConversationList(nextSeq,count,callback);
    }

    // getConversation
    public void jsmethod_getConversation(final UZModuleContext moduleContext) {
        // Looks up one conversation by its ID; the converter turns it into a map for JS.
        String conversationID = moduleContext.optString("conversationID");
        V2TIMValueCallback<V2TIMConversation> callback = new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation v2TIMConversation) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationToMap(v2TIMConversation,moduleContext),""),"getConversation");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }
        };

        V2TIMManager.getConversationManager().getConversation(conversationID,callback);
    }

    // getConversationListByFilter
    public void jsmethod_getConversationListByFilter(final UZModuleContext moduleContext) {
        // Paging values are read from inside the filter object itself, not from top-level
        // arguments.
        // A call without a filter uses an empty one, so every default below applies.
        JSONObject filter = moduleContext.optJSONObject("filter");
        if (filter == null) {
            filter = new JSONObject();
        }
        V2TIMConversationListFilter conversationListFilter = commonUtils.convertJsonToV2TIMConversationListFilter(filter);
        // Defaults of cursor 0 and page size 20 apply when the keys cannot be read. For example,
        // if "nextSeq" is missing, getInt throws before "count" is read, so count stays 20.
        int nextSeq = 0;
        int count = 20;
        try {
            nextSeq = filter.getInt("nextSeq");
            count = filter.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        V2TIMValueCallback<V2TIMConversationResult> callback = new V2TIMValueCallback<V2TIMConversationResult>() {

            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationResultToMap(v2TIMConversationResult,moduleContext),""),"getConversationListByFilter");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }

        };
        // The filter conversion and the paging values come from the same JSON object, read
        // separately.
        V2TIMManager.getConversationManager().getConversationListByFilter(conversationListFilter,nextSeq,count,callback);
    }

    // deleteConversation
    public void jsmethod_deleteConversation(final UZModuleContext moduleContext) {
        // Deletes the conversation named by conversationID; success returns empty data.
        String conversationID = moduleContext.optString("conversationID");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"deleteConversation");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext,commonUtils.resultCallback(code,"",desc));
            }
        };

        V2TIMManager.getConversationManager().deleteConversation(conversationID,callback);
    }

    /*
     * Exposes the conversation and friendship operations of the Tencent IM SDK to APICloud JavaScript.
     * Each jsmethod_ method reads its arguments from the UZModuleContext, builds the SDK parameters
     * and calls V2TIMManager's conversation or friendship manager. Results come back asynchronously
     * through an anonymous callback. The callback packs the SDK code, the converted payload and the
     * description with commonUtils.resultCallback. It then reports the result through returnSuccess,
     * tagged with the method name, or through returnError on the same context. The only state kept
     * between calls is a static map from a caller-supplied uuid to a friendshipListener, which pairs
     * addFriendListener with removeFriendListener.
     */

    /**
     * Deletes several conversations in one call; clearMessage is passed straight through to the
     * SDK as its boolean flag. On success the per-conversation result list is converted by
     * commonUtils before it is returned, so a partial failure shows up inside the payload rather
     * than through returnError.
     */
    public void jsmethod_deleteConversationList(UZModuleContext moduleContext) {

        List<String> v2TIMConversationIDList = (List<String>) moduleContext.optArray("conversationIDList");
        boolean v2TIMBool =  moduleContext.optBoolean("clearMessage");

        // The variable is declared with the raw type while the anonymous class is parameterized.
        // The SDK therefore receives an unchecked callback whose onSuccess expects the list of
        // operation results.
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(v2TIMConversationOperationResults),"");
                returnSuccess(moduleContext,kv,"deleteConversationList");
            }

            @Override
            public void onError(int code, String desc) {
                // Every error path in this class sends the SDK's code and description with an
                // empty payload. Unlike success, it carries no method name.
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().deleteConversationList(v2TIMConversationIDList,v2TIMBool,v2TIMValueCallback);

    }

    /**
     * Stores draftText as the draft of one conversation. The SDK reports only success or failure,
     * so the success payload is empty.
     */
    public void jsmethod_setConversationDraft(UZModuleContext moduleContext) {

        String v2TIMConversationID = moduleContext.optString("conversationID");
        String v2TIMDraftText =  moduleContext.optString("draftText");

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"setConversationDraft");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().setConversationDraft(v2TIMConversationID,v2TIMDraftText,v2TIMCallback);

    }

    /**
     * Applies one customData string to every conversation in conversationIDList. Results are per
     * conversation, exactly as in deleteConversationList.
     */
    public void jsmethod_setConversationCustomData(UZModuleContext moduleContext) {

        List<String> conversationIDList = (List<String>) moduleContext.optArray("conversationIDList");
        String customData =  moduleContext.optString("customData");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(v2TIMConversationOperationResults),"");
                returnSuccess(moduleContext,kv,"setConversationCustomData");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().setConversationCustomData(conversationIDList,customData,v2TIMValueCallback);

    }

    /**
     * Pins the conversation when isPinned is true and unpins it when it is false; both cases go
     * through the same SDK call.
     */
    public void jsmethod_pinConversation(UZModuleContext moduleContext) {

        String conversationID = moduleContext.optString("conversationID");
        boolean isPinned =  moduleContext.optBoolean("isPinned");

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"pinConversation");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().pinConversation(conversationID,isPinned,v2TIMCallback);

    }

    /**
     * markType is read as a long and handed to the SDK unchanged, together with enableMark, which
     * sets or clears that mark on each listed conversation. No check is made on the mark value
     * here.
     */
    public void jsmethod_markConversation(UZModuleContext moduleContext) {

        List<String> conversationIDList = (List<String>) moduleContext.optArray("conversationIDList");
        long intmarkType =  moduleContext.optLong("markType");
        boolean enableMark = moduleContext.optBoolean("enableMark");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(v2TIMConversationOperationResults),"");
                returnSuccess(moduleContext,kv,"markConversation");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().markConversation(conversationIDList,intmarkType,enableMark,v2TIMValueCallback);

    }

    /**
     * Takes no arguments. The SDK's Long count is placed in the payload as it is, without any
     * conversion.
     */
    public void jsmethod_getTotalUnreadMessageCount(UZModuleContext moduleContext) {

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                JSONObject kv = commonUtils.resultCallback(0,count,"");
                returnSuccess(moduleContext,kv,"getTotalUnreadMessageCount");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(v2TIMValueCallback);
    }

    /**
     * Builds the filter from the filter JSON object via commonUtils before the callback is
     * created, so the filter is fixed at call time. The count comes back as a raw Long, as in
     * getTotalUnreadMessageCount.
     */
    public void jsmethod_getUnreadMessageCountByFilter(UZModuleContext moduleContext) {

        V2TIMConversationListFilter v2TIMConversationListFilter = commonUtils.convertJsonToV2TIMConversationListFilter(moduleContext.optJSONObject("filter"));

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                JSONObject kv = commonUtils.resultCallback(0,count,"");
                returnSuccess(moduleContext,kv,"getUnreadMessageCountByFilter");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().getUnreadMessageCountByFilter(v2TIMConversationListFilter,v2TIMValueCallback);
    }

    /**
     * The SDK subscribe call takes no callback. Success is therefore reported straight away, as
     * soon as the call returns, and it says nothing about whether the subscription was accepted.
     */
    public void jsmethod_subscribeUnreadMessageCountByFilter(UZModuleContext moduleContext) {
        V2TIMConversationListFilter v2TIMConversationListFilter = commonUtils.convertJsonToV2TIMConversationListFilter(moduleContext.optJSONObject("filter"));
        V2TIMManager.getConversationManager().subscribeUnreadMessageCountByFilter(v2TIMConversationListFilter);

        JSONObject kv = commonUtils.resultCallback(0,"","");
        returnSuccess(moduleContext,kv,"subscribeUnreadMessageCountByFilter");
    }
    /**
     * Builds a fresh filter object from the JSON instead of reusing the one from the subscribe
     * call. Whatever matching the SDK does between the two therefore depends on the filter
     * contents, not on object identity. Success is reported right away, as in subscribe.
     */
    public void jsmethod_unsubscribeUnreadMessageCountByFilter(UZModuleContext moduleContext) {
        V2TIMConversationListFilter v2TIMConversationListFilter = commonUtils.convertJsonToV2TIMConversationListFilter(moduleContext.optJSONObject("filter"));
        V2TIMManager.getConversationManager().unsubscribeUnreadMessageCountByFilter(v2TIMConversationListFilter);

        JSONObject kv = commonUtils.resultCallback(0,"","");
        returnSuccess(moduleContext,kv,"unsubscribeUnreadMessageCountByFilter");
    }

    /**
     * Passes conversationID, cleanTimestamp and cleanSequence to the SDK unchanged. Any meaning of
     * zero or of missing values is left to the SDK.
     */
    public void jsmethod_cleanConversationUnreadMessageCount(UZModuleContext moduleContext) {

        String conversationID = moduleContext.optString("conversationID");
        long cleanTimestamp = moduleContext.optLong("cleanTimestamp");
        long cleanSequence =  moduleContext.optLong("cleanSequence");

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"cleanConversationUnreadMessageCount");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(conversationID,cleanTimestamp,cleanSequence,v2TIMCallback);

    }

    /**
     * The arguments are read as list then name, but the SDK call takes the group name first. Keep
     * that order when you edit the call below.
     */
    public void jsmethod_createConversationGroup(UZModuleContext moduleContext) {

        List<String> v2TIMConversationIDList = (List<String>) moduleContext.optArray("conversationIDList");
        String v2TIMGroupName =  moduleContext.optString("groupName");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> result) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(result),"");
                returnSuccess(moduleContext,kv,"createConversationGroup");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().createConversationGroup(v2TIMGroupName,v2TIMConversationIDList,v2TIMValueCallback);

    }

    /**
     * Unlike most list results in this class, the group names go into the payload as the SDK's
     * plain List<String>, with no commonUtils conversion.
     */
    public void jsmethod_getConversationGroupList(UZModuleContext moduleContext) {

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> borupList) {
                JSONObject kv = commonUtils.resultCallback(0,borupList,"");
                returnSuccess(moduleContext,kv,"getConversationGroupList");

            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().getConversationGroupList(v2TIMValueCallback);
    }

    /**
     * Deletes a conversation group by name only; nothing is read besides groupName.
     */
    public void jsmethod_deleteConversationGroup(UZModuleContext moduleContext) {

        String v2TIMGroupName = moduleContext.optString("groupName");

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"deleteConversationGroup");

            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().deleteConversationGroup(v2TIMGroupName,v2TIMCallback);
    }

    /**
     * Renames the group oldName to newName. Both strings are passed unchecked, so an empty or
     * missing name is left to the SDK to reject.
     */
    public void jsmethod_renameConversationGroup(UZModuleContext moduleContext) {

        String oldName = moduleContext.optString("oldName");
        String newName =  moduleContext.optString("newName");

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"renameConversationGroup");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().renameConversationGroup(oldName,newName,v2TIMCallback);

    }

    /**
     * Adds the listed conversations to the named group. Results are reported per conversation
     * through the same conversion as the other batch calls.
     */
    public void jsmethod_addConversationsToGroup(UZModuleContext moduleContext) {

        String groupName = moduleContext.optString("groupName");
        List<String> conversationIDList =  (List<String>) moduleContext.optArray("conversationIDList");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(v2TIMConversationOperationResults),"");
                returnSuccess(moduleContext,kv,"addConversationsToGroup");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().addConversationsToGroup(groupName,conversationIDList,v2TIMValueCallback);

    }

    /**
     * Mirror of addConversationsToGroup: the same argument reading and the same per-conversation
     * result payload, but it removes the conversations from the group.
     */
    public void jsmethod_deleteConversationsFromGroup(UZModuleContext moduleContext) {

        String groupName = moduleContext.optString("groupName");
        List<String> conversationIDList = (List<String>) moduleContext.optArray("conversationIDList");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMConversationOperationResultListToMap(v2TIMConversationOperationResults),"");
                returnSuccess(moduleContext,kv,"deleteConversationsFromGroup");

            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().deleteConversationsFromGroup(groupName,conversationIDList,v2TIMValueCallback);

    }


    /**
     * Registers a new friendshipListener built from the uuid and this moduleContext. No result is
     * returned here; the listener holds the context. Calling again with the same uuid replaces the
     * map entry, after taking the earlier listener off the SDK.
     */
    public void jsmethod_addFriendListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        friendshipListener friendshipListner = new friendshipListener(uuid,moduleContext);

        if (friendshipListenerMap.containsKey(uuid)) {
            V2TIMManager.getFriendshipManager().removeFriendListener(friendshipListenerMap.get(uuid).listener);
        }
        friendshipListenerMap.put(uuid, friendshipListner);
        // The SDK is given the listener's inner listener field, not the friendshipListener itself.
        // removeFriendListener must pass that same field object for the SDK to match it.
        V2TIMManager.getFriendshipManager().addFriendListener(friendshipListner.listener);
    }

    /**
     * A uuid in the map from addFriendListener has its listener removed from the SDK first and only
     * then from the map; an unknown uuid removes nothing.
     */
    public void jsmethod_removeFriendListener(UZModuleContext moduleContext) {
        String uuid = moduleContext.optString("uuid");
        if (friendshipListenerMap.containsKey(uuid)) {
            V2TIMManager.getFriendshipManager().removeFriendListener( friendshipListenerMap.get(uuid).listener);
        }
        friendshipListenerMap.remove(uuid);
        // Removal is synchronous, so success is reported at once with an empty payload.
        JSONObject kv = commonUtils.resultCallback(0,"","");
        returnSuccess(moduleContext,kv,"removeFriendListener");
    }

    /**
     * Takes no arguments. The SDK's friend list is converted by
     * commonUtils.convertV2TIMFriendInfoListToMap before it is returned.
     */
    public void jsmethod_getFriendList(UZModuleContext moduleContext) {
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendInfo>>() {

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendInfoListToMap(v2TIMFriendInfos),"");
                returnSuccess(moduleContext,kv,"getFriendList");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);

            }

        };

        V2TIMManager.getFriendshipManager().getFriendList(v2TIMValueCallback);
    }

    /**
     * Looks up friend information for every ID in userIDList. The per-user results are converted
     * with the same helper that searchFriends uses.
     */
    public void jsmethod_getFriendsInfo(UZModuleContext moduleContext) {

        List<String> v2TIMStringUserIDList = (List<String>) moduleContext.optArray("userIDList");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendInfoResultListToMap(v2TIMFriendInfoResults),"");
                returnSuccess(moduleContext,kv,"getFriendsInfo");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }

        };

        V2TIMManager.getFriendshipManager().getFriendsInfo(v2TIMStringUserIDList,v2TIMValueCallback);
    }

    /**
     * Builds a V2TIMFriendInfo that always carries userID. Remark and custom info are added only
     * when given, so fields left out are not sent in the update.
     */
    public void jsmethod_setFriendInfo(UZModuleContext moduleContext) {

        String v2TIMStringUserID = moduleContext.optString("userID");
        String v2TIMStringFriendRemark = moduleContext.optString("friendRemark");
        JSONObject friendCustomInfo = moduleContext.optJSONObject("friendCustomInfo");

        V2TIMFriendInfo v2FpChatFriendInfo = new V2TIMFriendInfo();

        v2FpChatFriendInfo.setUserID(v2TIMStringUserID);
        // The remark is applied only when it is neither empty nor the literal text "null". For
        // example, a remark of "null" leaves the remark unset instead of storing that word.
        if(!"null".equals(v2TIMStringFriendRemark) && v2TIMStringFriendRemark.length()>0 ) {
            v2FpChatFriendInfo.setFriendRemark(v2TIMStringFriendRemark);
        }
        // Custom info is converted only when the friendCustomInfo object is present. When it is
        // missing, setFriendCustomInfo is never called.
        if(friendCustomInfo != null){
            HashMap<String,byte[]> v2FpChatFriendInfoMap = new HashMap<String, byte[]>();
            //JSONObject转Map<String, byte[]>
            try {
                Iterator<String> it = friendCustomInfo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each value is turned into its string form, as convertCustomInfo2Map does, and
                    // stored as its bytes in the platform's default charset.
                    String value = friendCustomInfo.get(key).toString();
                    v2FpChatFriendInfoMap.put(key,value.getBytes());
                }

            } catch (JSONException e) {
                // A JSONException is only printed. Any keys stored before it stay in the map, and
                // the map is still attached below.
                e.printStackTrace();
            }

            v2FpChatFriendInfo.setFriendCustomInfo(v2FpChatFriendInfoMap);
        }

        V2TIMCallback v2TIMCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                JSONObject kv = commonUtils.resultCallback(0,"","");
                returnSuccess(moduleContext,kv,"setFriendInfo");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getFriendshipManager().setFriendInfo(v2FpChatFriendInfo,v2TIMCallback);
    }

    /**
     * The search parameters come from the searchParam object via commonUtils. Matches are returned
     * in the same shape as getFriendsInfo.
     */
    public void jsmethod_searchFriends(UZModuleContext moduleContext) {

        V2TIMFriendSearchParam v2TIMFriendSearchParam = commonUtils.convertJsonToV2TIMFriendSearchParam(moduleContext.optJSONObject("searchParam"));

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendInfoResultListToMap(v2TIMFriendInfoResults),"");
                returnSuccess(moduleContext,kv,"searchFriends");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }

        };

        V2TIMManager.getFriendshipManager().searchFriends(v2TIMFriendSearchParam,v2TIMValueCallback);
    }

    /**
     * Builds a friend request for userID. The optional text fields are set only when they are
     * non-empty and not the literal "null". addType is always set with whatever integer optInt
     * returned.
     */
    public void jsmethod_addFriend(UZModuleContext moduleContext) {

        String v2TIMStringUserID = moduleContext.optString("userID");
        String v2TIMStringRemark = moduleContext.optString("remark");
        String v2TIMStringFriendGroup = moduleContext.optString("friendGroup");
        String v2TIMStringAddWording = moduleContext.optString("addWording");
        String v2TIMStringAddSource = moduleContext.optString("addSource");
        int addType = moduleContext.optInt("addType");

        V2TIMFriendAddApplication v2FpChatFriendInfo = new V2TIMFriendAddApplication(v2TIMStringUserID);
        // The constructor has already received the same userID, so this repeats that value.
        v2FpChatFriendInfo.setUserID(v2TIMStringUserID);
        if(!"null".equals(v2TIMStringRemark) && v2TIMStringRemark.length()>0 ) {
            v2FpChatFriendInfo.setFriendRemark(v2TIMStringRemark);
        }
        if(!"null".equals(v2TIMStringFriendGroup) && v2TIMStringFriendGroup.length() > 0 ) {
            v2FpChatFriendInfo.setFriendGroup(v2TIMStringFriendGroup);
        }
        if(!"null".equals(v2TIMStringAddWording) && v2TIMStringAddWording.length() > 0 ) {
            v2FpChatFriendInfo.setAddWording(v2TIMStringAddWording);
        }
        if(!"null".equals(v2TIMStringAddSource) && v2TIMStringAddSource.length() > 0 ) {
            v2FpChatFriendInfo.setAddSource(v2TIMStringAddSource);
        }

        // addType is applied without any range check; the SDK interprets the value.
        v2FpChatFriendInfo.setAddType(addType);

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMFriendOperationResult>() {
            @Override
            public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                // The SDK returns a single operation result here, not a list, so the single-result
                // converter is used.
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultToMap(v2TIMFriendOperationResult),"");
                returnSuccess(moduleContext,kv,"addFriend");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getFriendshipManager().addFriend(v2FpChatFriendInfo,v2TIMValueCallback);
    }

    /**
     * Removes every user in userIDList with the given deleteType. Per-user results come back as a
     * converted list, so one failed user does not trigger returnError.
     */
    public void jsmethod_deleteFromFriendList(UZModuleContext moduleContext) {

        List<String> deleteIDList = (List<String>) moduleContext.optArray("userIDList");
        int deleteType = moduleContext.optInt("deleteType");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),"");
                returnSuccess(moduleContext,kv,"deleteFromFriendList");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getFriendshipManager().deleteFromFriendList(deleteIDList,deleteType,v2TIMValueCallback);
    }

    /**
     * Checks the relationship with each listed user using checkType. The per-user check results
     * are converted by commonUtils before they are returned.
     */
    public void jsmethod_checkFriend(UZModuleContext moduleContext) {

        List<String> checkIDList = (List<String>) moduleContext.optArray("userIDList");
        int checkType = moduleContext.optInt("checkType");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendCheckResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendCheckResult> v2TIMFriendCheckResults) {

                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendCheckResultListToMap(v2TIMFriendCheckResults),"");
                returnSuccess(moduleContext,kv,"checkFriend");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);
            }

        };

        V2TIMManager.getFriendshipManager().checkFriend(checkIDList,checkType,v2TIMValueCallback);
    }

    /**
     * Takes no arguments. The SDK's application result object is converted as a whole by
     * commonUtils.convertV2TIMFriendApplicationResultToMap.
     */
    public void jsmethod_getFriendApplicationList(UZModuleContext moduleContext) {
        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<V2TIMFriendApplicationResult>() {

            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendApplicationResultToMap(v2TIMFriendApplicationResult),"");
                returnSuccess(moduleContext,kv,"getFriendApplicationList");
            }

            @Override
            public void onError(int code, String desc) {
                JSONObject kv = commonUtils.resultCallback(code,"",desc);
                returnError(moduleContext,kv);

            }

        };

        V2TIMManager.getFriendshipManager().getFriendApplicationList(v2TIMValueCallback);
    }

    /*
     * Exposes the IM SDK's friendship and offline-push operations to script callers. Each jsmethod_
     * reads its arguments from the UZModuleContext, starts the matching V2TIMManager call and returns
     * at once. The reply is sent later from inside the SDK callback, through returnSuccess or
     * returnError. Every reply is built by commonUtils.resultCallback: code 0 with converted data and
     * an empty description on success, or the SDK's code and description with empty data on failure.
     * The three friend-application methods first fetch the whole application list and pick one entry
     * by user ID before the second call, so each makes two round trips and can fail at either step.
     */
    /**
     * Every public jsmethod_ method is a script entry point that returns nothing directly. Success
     * replies also pass the method's own name as the last argument to returnSuccess, so each one is
     * tagged with the operation that produced it.
     */

    /**
     * Accepts a pending friend application from userID. responseType is used twice: mapped to the
     * application type to search for, and passed unchanged as the accept response. For example,
     * responseType 0 searches type 1 and accepts with 0, while responseType 2 searches type 2 and
     * accepts with 2. When no application matches both the user and the type, the reply is code -1
     * with "application get error".
     */
    public void jsmethod_acceptFriendApplication(final UZModuleContext moduleContext){
        int responseType = moduleContext.optInt("responseType");
        final String userID=moduleContext.optString("userID");
        // a responseType of 0 looks for applications of type 1
        final int type=responseType == 0 ?1:responseType;
        // The list is fetched on every call because the accept call takes the SDK's own
        // application object, not a user ID.
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                // Debug output of the list size and the inputs that drive the match; it does not
                // change the result.
                System.out.println("当前所有申请:"+applications.size()+",userID:"+userID+",responseType:"+responseType+",type:"+type);
                V2TIMFriendApplication application=null;
                // Linear scan that stops at the first entry matching both the user ID and the
                // type. If the same user has several matching entries, only the earliest in list
                // order is handled.
                for(int i=0;i<applications.size();i++){
                    System.out.println(applications.get(i).getUserID()+","+applications.get(i).getType());
                    if(applications.get(i).getUserID().equals(userID)&&applications.get(i).getType()==type){
                        application = applications.get(i);
                        break;
                    }
                }
                // An empty list and a list with no matching entry both end here with code -1, and
                // no accept call is made.
                if(application == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","application get error"));
                    return;
                }
                // responseType, not the mapped type, is passed here, so the search key and the
                // response can differ when responseType is 0.
                V2TIMManager.getFriendshipManager().acceptFriendApplication(application, responseType,  new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        // The single operation result is converted to a map and returned under
                        // code 0.
                        returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMFriendOperationResultToMap(v2TIMFriendOperationResult),""),"acceptFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            // A failed list fetch is reported with the SDK's code and text, and the accept step
            // never runs.
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    //拒绝好友申请
    public void jsmethod_refuseFriendApplication(final UZModuleContext moduleContext){
        final String userID=moduleContext.optString("userID");
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                System.out.println("当前所有申请:"+applications.size());
                // Guard so that printing the first entry cannot index into an empty list.
                if(!applications.isEmpty()){
                    System.out.println(applications.get(0));
                }
                V2TIMFriendApplication application=null;
                // Stops at the first entry with this user ID, so when one user has several
                // applications only the earliest in list order is refused.
                for(int i=0;i<applications.size();i++){
                    if(applications.get(i).getUserID().equals(userID)){
                        application = applications.get(i);
                        break;
                    }
                }
                if(application == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","no application list"));
                    return;
                }
                // Refusal takes no response type. Its result object is converted the same way as
                // in accept.
                V2TIMManager.getFriendshipManager().refuseFriendApplication(application,  new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultToMap(v2TIMFriendOperationResult),""),"refuseFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // A failed list fetch is reported as is, and no refusal is attempted.
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    //删除好友申请
    public void jsmethod_deleteFriendApplication(final UZModuleContext moduleContext){
        final String userID=moduleContext.optString("userID");
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult v2TIMFriendApplicationResult) {
                List<V2TIMFriendApplication> applications = v2TIMFriendApplicationResult.getFriendApplicationList();
                System.out.println("当前所有申请:"+applications);
                V2TIMFriendApplication application=null;
                for(int i=0;i<applications.size();i++){
                    if(applications.get(i).getUserID().equals(userID)){
                        application = applications.get(i);
                        break;
                    }
                }
                if(application == null){
                    returnError(moduleContext, commonUtils.resultCallback(-1,"","no application list"));
                    return;
                }
                // This call uses the plain V2TIMCallback, not a value callback, which is why
                // onSuccess below takes no argument.
                V2TIMManager.getFriendshipManager().deleteFriendApplication(application,  new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        returnSuccess(moduleContext, commonUtils.resultCallback(0,"",""),"deleteFriendApplication");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                // A failed list fetch is reported with the SDK's code and text, and no delete call
                // is made.
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        });
    }

    /**
     * Marks the friend applications as read in one call; it reads no arguments from the script.
     */
    public void jsmethod_setFriendApplicationRead(final UZModuleContext moduleContext){
        V2TIMManager.getFriendshipManager().setFriendApplicationRead(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0,"",""),"setFriendApplicationRead");
            }
        });
    }

    /**
     * Adds the users in userIDList to the blacklist. The SDK answers with a list of operation
     * results, one per user ID, converted as a list so the caller can inspect each user's outcome.
     */
    public void jsmethod_addToBlackList(final UZModuleContext moduleContext){
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"addToBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        // The list read from the context is handed to the SDK unchanged; this code does no check
        // for empty or duplicate IDs.
        V2TIMManager.getFriendshipManager().addToBlackList(userIDList, v2TIMValueCallback);
    }

    /**
     * Mirror of addToBlackList: removes the listed users and returns the converted per-user
     * results.
     */
    public void jsmethod_deleteFromBlackList(final UZModuleContext moduleContext){
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"deleteFromBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().deleteFromBlackList(userIDList, v2TIMValueCallback);
    }

    /**
     * Returns the blacklisted users as converted friend-info records; it reads no arguments.
     */
    public void jsmethod_getBlackList(final UZModuleContext moduleContext){
        V2TIMValueCallback<List<V2TIMFriendInfo>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendInfoListToMap(v2TIMFriendInfos) ,""),"getBlackList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().getBlackList(v2TIMValueCallback);
    }

    /**
     * Creates a friend group named groupName and puts userIDList into it in the same call. The
     * reply lists the operation results for the users, converted as a list.
     */
    public void jsmethod_createFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"createFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().createFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Fetches the friend groups named in groupNameList and returns each group converted for the
     * reply.
     */
    public void jsmethod_getFriendGroups(final UZModuleContext moduleContext){
        List<String> groupNameList = moduleContext.optArray("groupNameList");
        V2TIMValueCallback<List<V2TIMFriendGroup>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendGroup>>() {
            @Override
            public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendGroupListToMap(v2TIMFriendGroups),""),"getFriendGroups");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().getFriendGroups(groupNameList, v2TIMValueCallback);
    }

    /**
     * Deletes every group named in groupNameList in one call. The plain callback carries no data,
     * so success returns an empty string as data.
     */
    public void jsmethod_deleteFriendGroup(final UZModuleContext moduleContext){
        List<String> groupNameList = moduleContext.optArray("groupNameList");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"deleteFriendGroup");
            }
        };
        V2TIMManager.getFriendshipManager().deleteFriendGroup(groupNameList, v2TIMCallback);
    }

    /**
     * Renames the group oldName to newName. Both names are passed as read, with no check that they
     * differ.
     */
    public void jsmethod_renameFriendGroup(final UZModuleContext moduleContext){
        String oldName = moduleContext.optString("oldName");
        String newName = moduleContext.optString("newName");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"renameFriendGroup");
            }
        };
        V2TIMManager.getFriendshipManager().renameFriendGroup(oldName, newName, v2TIMCallback);
    }

    /**
     * Adds the users in userIDList to the existing group groupName and returns the converted
     * per-user results.
     */
    public void jsmethod_addFriendsToFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"addFriendsToFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().addFriendsToFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Removes the users in userIDList from group groupName. The reply has the same shape as
     * addFriendsToFriendGroup.
     */
    public void jsmethod_deleteFriendsFromFriendGroup(final UZModuleContext moduleContext){
        String groupName = moduleContext.optString("groupName");
        List<String> userIDList = moduleContext.optArray("userIDList");
        V2TIMValueCallback<List<V2TIMFriendOperationResult>> v2TIMValueCallback= new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),""),"deleteFriendsFromFriendGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }
        };
        V2TIMManager.getFriendshipManager().deleteFriendsFromFriendGroup(groupName, userIDList, v2TIMValueCallback);
    }

    /**
     * Registers the device push token under businessID with the offline push manager, and replies
     * once the SDK confirms or rejects it.
     */
    public void jsmethod_setOfflinePushConfig(final UZModuleContext moduleContext){
        long businessID = moduleContext.optLong("businessID");
        String token = moduleContext.optString("token");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"setOfflinePushConfig");
            }
        };
        // isNull separates an absent isTPNSToken from an explicit false. Only when the key is
        // present is the three-argument constructor used; otherwise the two-argument one is used
        // and this code never sets the flag.
        if(!moduleContext.isNull("isTPNSToken")){
            boolean isTPNSToken = moduleContext.optBoolean("isTPNSToken");
            V2TIMOfflinePushConfig config=new V2TIMOfflinePushConfig(businessID,token,isTPNSToken);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, v2TIMCallback);
        }else{
            V2TIMOfflinePushConfig config=new V2TIMOfflinePushConfig(businessID,token);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, v2TIMCallback);
        }

    }

    /**
     * Tells the offline push manager that the app went to the background, passing unreadCount
     * through unchanged.
     */
    public void jsmethod_doBackground(final UZModuleContext moduleContext){
        int unreadCount = moduleContext.optInt("unreadCount");
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"doBackground");
            }
        };
        V2TIMManager.getOfflinePushManager().doBackground(unreadCount, v2TIMCallback);
    }

    /**
     * Counterpart of doBackground for returning to the foreground; it reads no arguments.
     */
    public void jsmethod_doForeground(final UZModuleContext moduleContext){
        V2TIMCallback v2TIMCallback= new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code,"",desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext,commonUtils.resultCallback(0,"",""),"doForeground");
            }
        };
        V2TIMManager.getOfflinePushManager().doForeground(v2TIMCallback);
    }


    public void jsmethod_debug(UZModuleContext moduleContext) {

    }
}
