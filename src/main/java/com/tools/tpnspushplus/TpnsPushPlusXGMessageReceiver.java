/*
 * Relays callbacks from the XG push SDK to the rest of the app as local broadcasts. Each callback
 * skips work when the context (and in some cases the payload) is null. It copies the event's
 * fields into a JSONObject and derives a success flag from errorCode == 0. It then calls one of
 * the two sendBroadcast overloads, which put status, code, msg, eventType and, optionally, the
 * JSON text as Intent extras under EVENTRECEIVED_ACTION. Every call passes the same callback name
 * as both msg and eventType, so listeners can switch on either one.
 */
package com.tools.tpnspushplus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TpnsPushPlusXGMessageReceiver extends XGPushBaseReceiver {
    /**
     * Action that listeners must register for. It is a mutable static, so reassigning it changes
     * the action of every later broadcast from both overloads.
     */
    public static String EVENTRECEIVED_ACTION = "com.tools.tpnspushplus.eventreceived";
    /**
     * Log tag used by the Log.d calls in the three message and notification callbacks.
     */
    public static String TAG = "TpnsPushPlusXGMessageReceiver";


    /**
     * 透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(TAG, "onTextMessage: ok");
        // With no context there is nothing to broadcast from, and with no message there is no
        // payload, so the event is dropped without any broadcast.
        if (context == null || message == null) {
            return;
        }

        long msgId = message.getMsgId();
        int pushChannel = message.getPushChannel();
        String traceId = message.getTraceId();
        String templateId = message.getTemplateId();
        String title = message.getTitle();
        String content = message.getContent();
        String customContent = message.getCustomContent();
        // Android's JSONObject.put removes the key when the value is null, so a null title,
        // traceId and so on leaves that key absent rather than mapped to null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("pushChannel", pushChannel);
            jsonObject.put("traceId", traceId);
            jsonObject.put("templateId", templateId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("customContent", customContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A pass-through message carries no error code, so it is reported as success with code 0.
        sendBroadcast(context, true, 0, "onTextMessage", "onTextMessage", jsonObject);
    }

    /**
     * 通知展示回调
     */
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        Log.d(TAG, "onNotificationShowedResult: ok");
        if (context == null || result == null) {
            return;
        }

        long msgId = result.getMsgId();
        int pushChannel = result.getPushChannel();
        // The SDK getter name is spelled this way, and the JSON key below copies it, so listeners
        // must read "notifactionId".
        int notifactionId = result.getNotifactionId();
        int notificationActionType = result.getNotificationActionType();
        String activity = result.getActivity();
        String traceId = result.getTraceId();
        String templateId = result.getTemplateId();
        String title = result.getTitle();
        String content = result.getContent();
        String customContent = result.getCustomContent();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("pushChannel", pushChannel);
            jsonObject.put("notifactionId", notifactionId);
            jsonObject.put("notificationActionType", notificationActionType);
            jsonObject.put("activity", activity);
            jsonObject.put("traceId", traceId);
            jsonObject.put("templateId", templateId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("customContent", customContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendBroadcast(context, true, 0, "onNotificationShowedResult", "onNotificationShowedResult", jsonObject);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        if (context == null || xgPushRegisterResult == null) {
            return;
        }

        // The SDK's own JSON form of the result is forwarded as-is rather than rebuilt field by
        // field.
        JSONObject jsonObject = xgPushRegisterResult.toJson();
        String token = "";
        // getString throws when the token key is absent, which leaves token as "" and triggers the
        // early return below.
        try {
            token = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A registration result without a token produces no broadcast at all. A result that has a
        // token but a non-zero errorCode is still sent, with status false.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // For example, errorCode 0 gives status true and code 0, while errorCode 2 gives status
        // false and code 2.
        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onRegisterResult"; // 事件名称
        String eventType = "onRegisterResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onUnregisterResult"; // 事件名称
        String eventType = "onUnregisterResult"; // 主事件
        // Uses the overload without a result extra, so listeners reading "result" for this event
        // get null.
        sendBroadcast(context, status, code, msg, eventType);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String operateName) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // A null operateName leaves the key out, so result is "{}".
            jsonObject.put("operateName", operateName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onSetTagResult"; // 事件名称
        String eventType = "onSetTagResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String operateName) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operateName", operateName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onDeleteTagResult"; // 事件名称
        String eventType = "onDeleteTagResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onSetAccountResult(Context context, int errorCode, String data) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // Null or empty data skips the put, so the broadcast carries the empty object "{}".
        if (!TextUtils.isEmpty(data)) {
            try {
                // The account string is exposed to listeners under the key "phone".
                jsonObject.put("phone", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onSetAccountResult"; // 事件名称
        String eventType = "onSetAccountResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String data) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(data)) {
            try {
                // The data string is exposed under the key "accounts".
                jsonObject.put("accounts", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onDeleteAccountResult"; // 事件名称
        String eventType = "onDeleteAccountResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String operateName) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operateName", operateName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onSetAttributeResult"; // 事件名称
        String eventType = "onSetAttributeResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String operateName) {
        if (context == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operateName", operateName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onDeleteAttributeResult"; // 事件名称
        String eventType = "onDeleteAttributeResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }

    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        // Unlike the other tag and attribute callbacks, a null data string drops the event
        // entirely.
        if (context == null || data == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operateName", operateName);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean status = errorCode == 0; // 操作是否成功
        int code = errorCode; // 状态码
        String msg = "onQueryTagsResult"; // 事件名称
        String eventType = "onQueryTagsResult"; // 主事件
        sendBroadcast(context, status, code, msg, eventType, jsonObject);
    }


    @Override
    public void onNotificationClickedResult(Context context,
                                            XGPushClickedResult message) {
        Log.d(TAG, "onNotificationClickedResult: ok");
        if (context == null || message == null) {
            return;
        }

        long msgId = message.getMsgId();
        int pushChannel = message.getPushChannel();
        // The action type is a long, which is stored in the JSON under "code" and cast to int for
        // the broadcast's code extra below.
        long actionType = message.getActionType();
        int notificationActionType = message.getNotificationActionType();
        String activityName = message.getActivityName();
        String traceId = message.getTraceId();
        String templateId = message.getTemplateId();
        String title = message.getTitle();
        String content = message.getContent();
        String customContent = message.getCustomContent();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", msgId);
            jsonObject.put("pushChannel", pushChannel);
            jsonObject.put("code", actionType);
            jsonObject.put("notificationActionType", notificationActionType);
            jsonObject.put("activityName", activityName);
            jsonObject.put("traceId", traceId);
            jsonObject.put("templateId", templateId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("customContent", customContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only clicked and delete actions are broadcast, each under its own event name. Any other
        // action type builds the JSON but sends nothing.
        if (actionType == NotificationAction.clicked.getType()) {
            boolean status = true; // 操作是否成功
            int code = (int) actionType; // 通知操作类型
            String msg = "onNotificationClickedResult"; // 事件名称
            String eventType = "onNotificationClickedResult"; // 主事件
            sendBroadcast(context, status, code, msg, eventType, jsonObject);
        } else if (actionType == NotificationAction.delete.getType()) {
            boolean status = true; // 操作是否成功
            int code = (int) actionType; // 通知操作类型
            String msg = "onNotificationDeleteResult"; // 事件名称
            String eventType = "onNotificationDeleteResult"; // 主事件
            sendBroadcast(context, status, code, msg, eventType, jsonObject);

        }
    }

    /**
     * @param context   上下文
     * @param status    事件的执行状态，true 表示成功，false 表示失败。
     * @param errorCode 状态码
     * @param msg       事件的描述信息
     * @param eventType 事件类型
     * @param result    事件的结果数据
     */
    public void sendBroadcast(Context context, Boolean status, int errorCode, String msg, String eventType, JSONObject result) {
        Intent intent = new Intent(EVENTRECEIVED_ACTION); // 广播的action名称
        intent.putExtra("status", status);
        intent.putExtra("code", errorCode);
        intent.putExtra("msg", msg);
        intent.putExtra("eventType", eventType);
        // The JSON travels as a string, so listeners must parse it back into a JSONObject.
        intent.putExtra("result", result.toString());
        // Restricting the Intent to this app's package keeps the broadcast from being delivered to
        // other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * @param context   上下文
     * @param status    事件的执行状态，true 表示成功，false 表示失败。
     * @param errorCode 状态码
     * @param msg       事件的描述信息
     * @param eventType 事件类型
     */
    public void sendBroadcast(Context context, Boolean status, int errorCode, String msg, String eventType) {
        // Same extras as the other overload, minus "result".
        Intent intent = new Intent(EVENTRECEIVED_ACTION); // 广播的action名称
        intent.putExtra("status", status);
        intent.putExtra("code", errorCode);
        intent.putExtra("msg", msg);
        intent.putExtra("eventType", eventType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
