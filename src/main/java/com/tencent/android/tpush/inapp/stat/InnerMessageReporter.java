package com.tencent.android.tpush.inapp.stat;

import android.content.Context;

import com.tencent.android.tpush.message.PushMessageManager;
import com.tencent.android.tpush.stat.ServiceStat;
import com.tencent.android.tpush.stat.StatServiceImpl;
import com.tencent.android.tpush.stat.event.MQTTEvent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * <p>
 * In-app message statistics reporter
 * </p>
 */
public final class InnerMessageReporter {

	private static String innerEventId = "INNER_MESSAGE";

	/**
	 * Report an in-app message event with push action 128
	 * @param context
	 * @param message
	 */
	public static void reportStatus(Context context, PushMessageManager message) {
		MQTTEvent xgStat = new MQTTEvent(context, message.getAccessId(), message);
		// Same path as reportPushAction with the action fixed at 128.
		xgStat.pushAction = 128;
		sendEvent(context, xgStat);
	}
    
	/**
	 * Report an in-app message event with the given push action
	 * @param context
	 * @param message
	 * @param action
	 */
	public static void reportPushAction(Context context, PushMessageManager message, int action) {
		MQTTEvent xgStat = new MQTTEvent(context, message.getAccessId(), message);
		xgStat.pushAction = action;
		sendEvent(context, xgStat);
	}

	/**
	 * Report an event for a specific element of an in-app message
	 * @param context
	 * @param message
	 * @param eleId
	 */
	public static void reportElement(Context context, PushMessageManager message, String eleId) {
		MQTTEvent xgStat = new MQTTEvent(context, message.getAccessId(), message);
		xgStat.pushAction = 16;
		// Only element reports carry this event id; the other reports keep whatever MQTTEvent sets
		// by default.
		xgStat.eventId = innerEventId;
		Properties props = new Properties();
		// Properties is a Hashtable, so a null eleId throws NullPointerException here before
		// anything is reported.
		props.put("eleId", eleId);
		xgStat.prop = new JSONObject(props);
		sendEvent(context, xgStat);
	}

	private static void sendEvent(Context act, MQTTEvent xgStat) {
		// Stat service is initialised on every send, so reports work even if nothing else set it
		// up first.
		ServiceStat.init(act);
		StatServiceImpl.reportXGEvent(act, xgStat);
	}

    /**
     * Report an in-app message event with push action 64
     * 
     * @param context
     * @param message
     */
    public static void reportDelivery(Context context, PushMessageManager message) {

        MQTTEvent xgStat = new MQTTEvent(context, message.getAccessId(), message);
        // Same path as reportPushAction with the action fixed at 64.
        xgStat.pushAction = 64;
        sendEvent(context, xgStat);
    }

}
