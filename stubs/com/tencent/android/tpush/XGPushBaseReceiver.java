/*
 * Stand-in for the push SDK's receiver base: the app declares a subclass in its manifest, and the
 * SDK's result broadcasts are turned here into the calls that subclass overrides.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.encrypt.Rijndael;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** The action of the SDK's result broadcasts, which the manifest's receiver filters for. */
    public static final String FEEDBACK_ACTION = "com.tencent.android.xg.vip.action.FEEDBACK";

    /** The action of taps on and dismissals of the SDK's notifications. */
    static final String SHADE_ACTION = "com.tencent.android.tpush.action.SHADE";

    static final String REGISTER = "register";
    static final String UNREGISTER = "unregister";
    static final String SET_TAG = "setTag";
    static final String DELETE_TAG = "deleteTag";
    static final String SET_ACCOUNT = "setAccount";
    static final String DELETE_ACCOUNT = "deleteAccount";
    static final String SET_ATTRIBUTE = "setAttribute";
    static final String DELETE_ATTRIBUTE = "deleteAttribute";
    static final String QUERY_TAGS = "queryTags";
    static final String TEXT_MESSAGE = "textMessage";
    static final String NOTIFICATION_SHOWED = "notificationShowed";
    static final String NOTIFICATION_CLICKED = "notificationClicked";

    /** Sends one result to the app's receiver. */
    static void send(Context context, String kind, int code, String operateName, String data) {
        context.sendBroadcast(new Intent(FEEDBACK_ACTION).setPackage(context.getPackageName())
            .putExtra("kind", kind).putExtra("code", code).putExtra("operateName", operateName)
            .putExtra("data", data));
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the feedback action is handled, and this stub sends every result under it, text
        // messages included; the SDK also broadcasts pass-through messages under a separate
        // push-message action.
        if (!FEEDBACK_ACTION.equals(intent.getAction())) {
            return;
        }
        int inMsgFeedback = intent.getIntExtra("TPUSH.FEEDBACK", 0);
        if (inMsgFeedback != 0) {
            inMsgFeedback(context, intent, inMsgFeedback);
            return;
        }
        int code = intent.getIntExtra("code", 0);
        String operateName = intent.getStringExtra("operateName");
        String data = intent.getStringExtra("data");
        switch (String.valueOf(intent.getStringExtra("kind"))) {
            case REGISTER:
                onRegisterResult(context, code, new XGPushRegisterResult(data, XGPushConfig.getAccessId(context)));
                break;
            case UNREGISTER:
                onUnregisterResult(context, code);
                break;
            case SET_TAG:
                onSetTagResult(context, code, operateName);
                break;
            case DELETE_TAG:
                onDeleteTagResult(context, code, operateName);
                break;
            case SET_ACCOUNT:
                onSetAccountResult(context, code, data);
                break;
            case DELETE_ACCOUNT:
                onDeleteAccountResult(context, code, data);
                break;
            case SET_ATTRIBUTE:
                onSetAttributeResult(context, code, operateName);
                break;
            case DELETE_ATTRIBUTE:
                onDeleteAttributeResult(context, code, operateName);
                break;
            case QUERY_TAGS:
                onQueryTagsResult(context, code, data, operateName);
                break;
            case TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(json(data)));
                break;
            case NOTIFICATION_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(json(data)));
                break;
            case NOTIFICATION_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(json(data), code));
                break;
            default:
                break;
        }
    }

    /**
     * The in-app message's feedback: 10 when it was shown, 11 when an element was clicked (its
     * "action" 0) or closed (2). Title, content and custom content come encrypted.
     */
    private void inMsgFeedback(Context context, Intent intent, int feedback) {
        JSONObject message = new JSONObject();
        try {
            message.put("msgId", intent.getLongExtra("msgId", 0))
                .put("title", Rijndael.decrypt(intent.getStringExtra("title")))
                .put("content", Rijndael.decrypt(intent.getStringExtra("content")))
                .put("custom_content", Rijndael.decrypt(intent.getStringExtra("custom_content")))
                .put("templateId", intent.getStringExtra("templateId"))
                .put("traceId", intent.getStringExtra("traceId"))
                .put("action_type", intent.getIntExtra("notificationActionType", -1))
                .put("activity", intent.getStringExtra("activity"));
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        if (feedback == 10) {
            onNotificationShowedResult(context, new XGPushShowedResult(message));
        } else if (feedback == 11) {
            onNotificationClickedResult(context, new XGPushClickedResult(message, intent.getIntExtra("action", 0)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String operateName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String data);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String data);

    public abstract void onSetAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String operateName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
}
