/*
 * Stand-in for the instant-messaging SDK's entry point: the session (init, login, logout), users'
 * profiles and status, the simple messages, group joining, and the managers, which it gives both
 * as static and as instance calls. It works on the server stand-in, IMServer.
 */
package com.tencent.imsdk.v2;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class V2TIMManager {
    /** The version this stand-in answers. */
    static final String VERSION = "7.0.0-stand-in";

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUPS = new V2TIMGroupManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDS = new V2TIMFriendshipManager();
    private static final V2TIMSignalingManager SIGNALING = new V2TIMSignalingManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH = new V2TIMOfflinePushManager();

    private final IMServer server = IMServer.get();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGES;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUPS;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDS;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return SIGNALING;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH;
    }

    /** Fails for an app id of 0 or less; else the SDK connects and tells its listeners. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        // The config argument is never read here, while the real SDK takes its log level and log
        // listener from it.
        if (sdkAppID <= 0 || context == null) {
            return false;
        }
        server.context = context.getApplicationContext();
        server.sdkAppID = sdkAppID;
        server.initialised = true;
        IMServer.emitAll(server.sdkListeners, V2TIMSDKListener::onConnecting);
        IMServer.emitAll(server.sdkListeners, V2TIMSDKListener::onConnectSuccess);
        return true;
    }

    public void unInitSDK() {
        if (server.loginUser != null) {
            logout(null);
        }
        server.initialised = false;
    }

    /**
     * This gives a fixed string, whereas the real SDK reports the version of its own build.
     */
    public String getVersion() {
        return VERSION;
    }

    /** The server's time in seconds. */
    public long getServerTime() {
        return IMServer.nowSeconds();
    }

    /**
     * Logs the user in, after whoever was logged in; the signature is taken as it is, sign-in is
     * not rebuilt.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!server.initialised) {
            IMServer.fail(callback, IMServer.ERR_NOT_INITIALIZED, "sdk not initialised");
            return;
        }
        if (userID == null || userID.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        if (server.loginUser != null && !server.loginUser.equals(userID)) {
            logout(null);
        }
        server.ensureUser(userID);
        server.loginUser = userID;
        server.status(userID).statusType = IMServer.USER_STATUS_ONLINE;
        server.statusChanged(userID);
        IMServer.ok(callback);
    }

    public void logout(V2TIMCallback callback) {
        String user = server.loginUser;
        if (user != null) {
            server.status(user).statusType = IMServer.USER_STATUS_OFFLINE;
            server.statusChanged(user);
            server.loginUser = null;
        }
        IMServer.ok(callback);
    }

    public String getLoginUser() {
        return server.loginUser;
    }

    /** 1 logged in, 3 logged out. */
    public int getLoginStatus() {
        // The logging-in status 2 of the real SDK is never given here; the answer flips straight
        // from 3 to 1 on login.
        return server.loginUser == null ? IMServer.STATUS_LOGOUT : IMServer.STATUS_LOGINED;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        IMServer.add(server.sdkListeners, listener, server.loginUser);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        IMServer.remove(server.sdkListeners, listener);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        IMServer.add(server.simpleListeners, listener, server.loginUser);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        IMServer.remove(server.simpleListeners, listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        GROUPS.addListener(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        GROUPS.removeListener(listener);
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        sendC2C(new V2TIMMessage(new V2TIMTextElem(text)), userID, callback);
    }

    public void sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        sendC2C(new V2TIMMessage(new V2TIMCustomElem(customData, "", new byte[0])), userID, callback);
    }

    private void sendC2C(V2TIMMessage message, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (userID == null || userID.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        IMServer.ok(callback, server.sendC2C(message, userID));
    }

    public void sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        GROUPS.sendSimple(new V2TIMMessage(new V2TIMTextElem(text)), groupID, priority, callback);
    }

    public void sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        GROUPS.sendSimple(new V2TIMMessage(new V2TIMCustomElem(customData, "", new byte[0])), groupID, priority, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        GROUPS.join(groupID, message, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        GROUPS.quit(groupID, callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        GROUPS.dismiss(groupID, callback);
    }

    /** The profiles of the users the server knows, in the order asked. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMUserFullInfo> found = new ArrayList<>();
        for (String userID : userIDList == null ? new ArrayList<String>() : userIDList) {
            if (server.profile(userID) != null) {
                found.add(server.profile(userID));
            }
        }
        IMServer.ok(callback, found);
    }

    /**
     * Sets the logged-in user's profile: text fields the info carries, numbers and custom info as
     * given; the user's SDK listeners hear of it.
     */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        V2TIMUserFullInfo self = server.ensureUser(server.loginUser);
        if (info.nickName != null) {
            self.nickName = info.nickName;
        }
        if (info.faceUrl != null) {
            self.faceUrl = info.faceUrl;
        }
        if (info.selfSignature != null) {
            self.selfSignature = info.selfSignature;
        }
        // Unlike the real SDK, which changes only the fields whose setters were called, these five
        // fields are always overwritten. An info that carries only a nickname therefore also
        // resets gender, allowType, birthday, level and role to the info's defaults.
        self.gender = info.gender;
        self.allowType = info.allowType;
        self.birthday = info.birthday;
        self.level = info.level;
        self.role = info.role;
        if (info.customInfo != null) {
            self.customInfo.putAll(info.customInfo);
        }
        server.emit(server.sdkListeners, server.loginUser, l -> l.onSelfInfoUpdated(self));
        IMServer.ok(callback);
    }

    public void getUserStatus(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserStatus>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMUserStatus> found = new ArrayList<>();
        for (String userID : userIDList) {
            found.add(server.status(userID));
        }
        IMServer.ok(callback, found);
    }

    public void setSelfStatus(V2TIMUserStatus status, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        server.status(server.loginUser).customStatus = status.customStatus == null ? "" : status.customStatus;
        server.statusChanged(server.loginUser);
        IMServer.ok(callback);
    }

    public void subscribeUserStatus(List<String> userIDList, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (String userID : userIDList) {
            server.statusSubscribers.computeIfAbsent(userID, k -> new HashSet<>()).add(server.loginUser);
        }
        IMServer.ok(callback);
    }

    public void unsubscribeUserStatus(List<String> userIDList, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (String userID : userIDList) {
            server.statusSubscribers.getOrDefault(userID, new HashSet<>()).remove(server.loginUser);
        }
        IMServer.ok(callback);
    }

    /**
     * "writeLog" appends {"fileName", "logContent"} as a line to that file in the SDK's log folder
     * under the app's files; "setUIPlatform" keeps its value.
     */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        // Only these two names do anything here, and every other name fails, while the real SDK's
        // experimental API serves further names.
        if ("setUIPlatform".equals(api)) {
            server.uiPlatform = param;
            IMServer.ok(callback, null);
        } else if ("writeLog".equals(api)) {
            if (server.context == null) {
                IMServer.fail(callback, IMServer.ERR_NOT_INITIALIZED, "sdk not initialised");
                return;
            }
            try {
                JSONObject arg = new JSONObject(String.valueOf(param));
                File folder = logFolder(server.context);
                folder.mkdirs();
                try (Writer out = new FileWriter(new File(folder, arg.getString("fileName") + ".log"), true)) {
                    out.write(arg.optString("logContent") + "\n");
                }
                IMServer.ok(callback, null);
            } catch (IOException | org.json.JSONException e) {
                IMServer.fail(callback, IMServer.ERR_IO, e.getMessage());
            }
        } else {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "unknown api " + api);
        }
    }

    /** Where the SDK keeps its log files. */
    static File logFolder(Context context) {
        return new File(context.getFilesDir(), "imsdk/log");
    }
}
