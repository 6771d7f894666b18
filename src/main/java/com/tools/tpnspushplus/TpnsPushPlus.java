/*
 * Bridges JS calls from the hybrid engine to the push SDK. Each jsmethod_ reads its options from
 * the module context, then calls XGPushConfig for settings or XGPushManager for operations.
 * Asynchronous operations reply through a callback(...) wrapper that shapes results with
 * sendMessage. Separately, the constructor registers a broadcast receiver and onClean releases it.
 * The receiver forwards broadcasts with EVENTRECEIVED_ACTION to the single listener context stored
 * by setEventListener. Events that arrive before any listener is set are not delivered to JS.
 */
package com.tools.tpnspushplus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TpnsPushPlus extends UZModule {
		/**
		 * Public and non-final, so any code can reassign it. The filter is built from its value at
		 * construction, and onReceive compares against its current value. Senders must broadcast
		 * with exactly this action, and the receiver is not exported from API 33 on.
		 */
		public static String EVENTRECEIVED_ACTION = "com.tools.tpnspushplus.eventreceived";
		/**
		 * The same instance must reach unregisterReceiver in onClean; a different or null instance
		 * would make unregistering fail.
		 */
		private EventReceived eventReceived = null;
		/**
		 * Holds only the latest listener: a second setEventListener call replaces the first, and
		 * the earlier JS callback gets no more events.
		 */
		private UZModuleContext moduleEventListenerContext;

	/**
	 * Each module instance registers its own receiver. With several instances alive, one broadcast
	 * is delivered to each, and each forwards it to its own listener.
	 */
	public TpnsPushPlus(UZWebView webView){
		super(webView);

		// Application.getProcessName exists only from API 28. When this code runs in a process
		// other than the main one (the name differs from the package name), a per-process suffix
		// keeps that process's WebView data directory apart from the main process's.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			String processName = Application.getProcessName();
				if (processName != null && !processName.equals(context()
					.getPackageName())) {
					WebView.setDataDirectorySuffix(processName);
				}
		}
		this.eventReceived = new EventReceived();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENTRECEIVED_ACTION);
		// RECEIVER_NOT_EXPORTED exists from API 33. It limits delivery to broadcasts sent from
		// within this app; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(this.eventReceived, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(this.eventReceived, intentFilter);
		}

	}

	/**
	 * The module's page is closed: the event receiver registered in the constructor is released
	 * with it.
	 */
	@Override
	protected void onClean() {
		mContext.unregisterReceiver(this.eventReceived);
	}

	/**
	 * Every reply uses the same shape (status, code, msg, eventType). The last flag goes to the
	 * engine as is: true for a one-time answer, false for the event listener, whose JS callback
	 * must stay for later events.
	 */
	public void sendMessage(UZModuleContext moduleContext, boolean status, int code, String msg, String eventType, boolean keep) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
			result.put("code", code);
			result.put("msg", msg);
			result.put("eventType", eventType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(result, keep);
	}

	/**
	 * Same shape as the overload above, plus a payload under "result". A null param leaves
	 * "result" out, because org.json's put with a null value removes the key.
	 */
	public void sendMessage(UZModuleContext moduleContext, boolean status, int code, String msg, String eventType, JSONObject param, boolean keep) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
			result.put("code", code);
			result.put("msg", msg);
			result.put("eventType", eventType);
			result.put("result", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleContext.success(result, keep);
	}

	 /**
	 * @uzjs
	 * MiPushAppId
	 * MiPushAppKey
	 * debug
	 * pullUpOtherApp
	 */
	public void jsmethod_initSdk(UZModuleContext moduleContext){
		// Only isOtherPush defaults to true; the other three switches default to false when JS
		// omits them.
		boolean debug = moduleContext.optBoolean("debug", false);
		boolean pullUpOtherApp = moduleContext.optBoolean("pullUpOtherApp", false);
		boolean isOtherPush = moduleContext.optBoolean("isOtherPush", true);
		boolean enableShowInMsg = moduleContext.optBoolean("enableShowInMsg", false);

		// The access id and key come from the app's feature config under "tpnsPushPlus", not from
		// JS arguments. A missing or non-numeric id makes Long.parseLong throw below, before any
		// reply is sent.
		String android_accessId = getFeatureValue("tpnsPushPlus", "android_accessId");
		String android_accessKey = getFeatureValue("tpnsPushPlus", "android_accessKey");
		XGPushConfig.enableDebug(context(), debug);
		XGPushConfig.enablePullUpOtherApp(context(), pullUpOtherApp);
		XGPushConfig.setAccessId(context(), Long.parseLong(android_accessId));
		XGPushConfig.setAccessKey(context(), android_accessKey);
		XGPushConfig.enableShowInMsg(context(), enableShowInMsg);

		String MiPushAppId = getFeatureValue("tpnsPushPlus", "MiPushAppId");
		String MiPushAppKey = getFeatureValue("tpnsPushPlus", "MiPushAppKey");
		// Each vendor id or key is set only when configured, so an absent feature value skips its
		// setter instead of passing an empty string.
		if (!TextUtils.isEmpty(MiPushAppId)) {
			XGPushConfig.setMiPushAppId(context(), MiPushAppId);
		}
		if (!TextUtils.isEmpty(MiPushAppKey)) {
			XGPushConfig.setMiPushAppKey(context(), MiPushAppKey);
		}

		String MzPushAppId = getFeatureValue("tpnsPushPlus", "MzPushAppId");
		String MzPushAppKey = getFeatureValue("tpnsPushPlus", "MzPushAppKey");
		if (!TextUtils.isEmpty(MzPushAppId)) {
			XGPushConfig.setMzPushAppId(context(), MzPushAppId);
		}
		if (!TextUtils.isEmpty(MzPushAppKey)) {
			XGPushConfig.setMzPushAppKey(context(), MzPushAppKey);
		}

		String OppoPushAppId = getFeatureValue("tpnsPushPlus", "OppoPushAppId");
		String OppoPushAppKey = getFeatureValue("tpnsPushPlus", "OppoPushAppKey");
		if (!TextUtils.isEmpty(OppoPushAppId)) {
			XGPushConfig.setOppoPushAppId(context(), OppoPushAppId);
		}
		if (!TextUtils.isEmpty(OppoPushAppKey)) {
			XGPushConfig.setOppoPushAppKey(context(), OppoPushAppKey);
		}
		// Applied after the vendor ids and keys have been set.
		XGPushConfig.enableOtherPush(context(), isOtherPush);
		// The reply is fixed and does not report whether the SDK accepted the config. It says only
		// that the settings above were applied without throwing.
		sendMessage(moduleContext, true, 0, "onInitSdk", "onInit", true);
    }

	 /**
     * 注册腾讯信鸽推送
     * @uzjs
	 * isClearBadge
     */
	public void jsmethod_registerPush(UZModuleContext moduleContext) {
		// The badge is reset before registration is requested, and only when isClearBadge is true.
		boolean isClearBadge = moduleContext.optBoolean("isClearBadge", false);
		if(isClearBadge){
			XGPushConfig.resetBadgeNum(context());
		}
		// Returns at once; the outcome reaches JS later through the wrapper's onSuccess or onFail.
		XGPushManager.registerPush(context(), callback(moduleContext));
    }

	 /**
     * 解除注册腾讯信鸽推送,可在注销帐号的时候调用
     * @uzjs
     */
	public void jsmethod_unregisterPush(UZModuleContext moduleContext) {
		XGPushManager.unregisterPush(context(), callback(moduleContext));
    }

	 /**
     * 获取信鸽推送令牌
     * @uzjs
     */
	public void jsmethod_getToken(UZModuleContext moduleContext) {
		// Both tokens are read from the SDK's stored config with no request made. In the reply,
		// the second key is spelled "otherPushtoken", and JS must read it with that exact case.
		String deviceToken = XGPushConfig.getToken(context());
		String otherPushToken = XGPushConfig.getOtherPushToken(context());
		JSONObject param = new JSONObject();
		try {
			param.put("token", deviceToken);
			param.put("otherPushtoken", otherPushToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		sendMessage(moduleContext, true, 0, "getToken", "getToken", param, true);
    }

	 /**
     * 事件监听
     * @uzjs
     */
	public void jsmethod_setEventListener(UZModuleContext moduleContext) {
		// Sends nothing back now. The context is kept so the receiver can reply later, any number
		// of times, with keep=false.
		moduleEventListenerContext = moduleContext;
    }

	  /**
     * 设置主体帐号
     * @uzjs
     */
	public void jsmethod_upsertAccounts(UZModuleContext moduleContext) {
		// Each key is an account type as a decimal string, and its value is the account name. For
		// example, {"1":"abc"} becomes AccountInfo(1, "abc"). A non-numeric key throws
		// NumberFormatException, which the JSONException catch does not handle.
		JSONObject accounts = moduleContext.optJSONObject("accounts");
		List<XGPushManager.AccountInfo> accountInfos = new ArrayList<>();
		Iterator<String> accountKeys = accounts.keys();
		while(accountKeys.hasNext()){
				String type = accountKeys.next();
				try {
					String username = accounts.getString(type);
					XGPushManager.AccountInfo accountInfo = new XGPushManager.AccountInfo(Integer.parseInt(type), username);
					accountInfos.add(accountInfo);
				} catch (JSONException e) {
				}
			}
		XGPushManager.upsertAccounts(context(), accountInfos, callback(moduleContext));
    }

	 /**
     * 添加手机号
     * @uzjs
     */
	public void jsmethod_upsertPhoneNumber(UZModuleContext moduleContext) {
		// The code and number are joined with nothing between them. For example, phoneNumber "123"
		// with the default code gives "+86123"; with no phoneNumber given, just "+86" is sent.
		String phoneCode = moduleContext.optString("phoneCode", "+86");
		String phoneNumber = moduleContext.optString("phoneNumber", "");
		String phoneContent = phoneCode + phoneNumber;
		XGPushManager.upsertPhoneNumber(context(), phoneContent, callback(moduleContext));
    }

	/**
     * 删除帐号类型
     * @uzjs
     */
	public void jsmethod_delAccounts(UZModuleContext moduleContext) {
		// optInt yields 0 for entries that are not numbers, and repeated types collapse into one
		// entry of the set.
		JSONArray accountTypes = moduleContext.optJSONArray("accountTypes");
		int len = accountTypes.length();
		Set<Integer> accountTypeSet = new HashSet<>();
		for(int i=0;i<len;i++){
			int type = accountTypes.optInt(i);
			accountTypeSet.add(type);
		}
		XGPushManager.delAccounts(context(), accountTypeSet, callback(moduleContext));
    }

	/**
     * 清空帐号类型
     * @uzjs
     */
	public void jsmethod_clearAccounts(UZModuleContext moduleContext) {
		XGPushManager.clearAccounts(context(), callback(moduleContext));
    }

	/**
     * 添加标签
     * @uzjs
     */
	public void jsmethod_appendTags(UZModuleContext moduleContext) {
		// Tags go through an array into a set, so duplicates collapse. An input of ["a","a","b"]
		// sends two tags.
		JSONArray tags = moduleContext.optJSONArray("tags");
		int len = tags.length();
		String[] tagsStr = new String[len];
		for(int i=0;i<len;i++){
			String tag = tags.optString(i);
			tagsStr[i] = tag;
		}
		Set<String> tagsSet = new HashSet<>(Arrays.asList(tagsStr));
		// The operation name carries the current time in milliseconds, whereas delTags and the
		// other tag calls pass fixed names.
		XGPushManager.appendTags(context(), "appendTags:"+System.currentTimeMillis(), tagsSet, callback(moduleContext));
    }

	/**
     * 删除标签
     * @uzjs
     */
	public void jsmethod_delTags(UZModuleContext moduleContext) {
		JSONArray tags = moduleContext.optJSONArray("tags");
		int len = tags.length();
		Set<String> tagsSet = new HashSet<>();
		for(int i=0;i<len;i++){
			String tag = tags.optString(i);
			tagsSet.add(tag);
		}
		// With an empty tags array, an empty set is still sent to the SDK.
		XGPushManager.delTags(context(), "delTags", tagsSet, callback(moduleContext));
    }

	/**
     * 清空并设置标签
     * @uzjs
     */
	public void jsmethod_clearAndAppendTags(UZModuleContext moduleContext) {
		JSONArray tags = moduleContext.optJSONArray("tags");
		int len = tags.length();
		String[] tagsStr = new String[len];
		for(int i=0;i<len;i++){
			String tag = tags.optString(i);
			tagsStr[i] = tag;
		}
		Set<String> tagsSet = new HashSet<>(Arrays.asList(tagsStr));
		XGPushManager.clearAndAppendTags(context(), "clearAndAppendTags_"+System.currentTimeMillis(), tagsSet, callback(moduleContext));
    }

	/**
     * 清空标签
     * @uzjs
     */
	public void jsmethod_clearTags(UZModuleContext moduleContext) {
		XGPushManager.clearTags(context(), "clearTags", callback(moduleContext));
    }

	/**
     * 查询标签
     * @uzjs
     */
	public void jsmethod_queryTags(UZModuleContext moduleContext) {
		// Paging defaults to the first page (index 0) with 100 tags per page.
		int index = moduleContext.optInt("pageIndex", 0);
		int num = moduleContext.optInt("pageSize", 100);
		XGPushManager.queryTags(context(), "queryTags", index, num, callback(moduleContext));
    }

	/**
     * 设置属性
     * @uzjs
     */
	public void jsmethod_upsertAttributes(UZModuleContext moduleContext) {
		// getString turns number and boolean values into their string form. For example, {"age":3}
		// stores "age" -> "3".
		JSONObject attributes = moduleContext.optJSONObject("attributes");
		Map<String, String> attributesMap = new HashMap<>();
		Iterator<String> attrKeys = attributes.keys();
		while(attrKeys.hasNext()){
				String key = attrKeys.next();
				try {
					String value = attributes.getString(key);
					attributesMap.put(key, value);
				} catch (JSONException e) {
				}
			}
		XGPushManager.upsertAttributes(context(), "upsertAttributes", attributesMap, callback(moduleContext));
    }

	/**
     * 删除属性
     * @uzjs
     */
	public void jsmethod_delAttributes(UZModuleContext moduleContext) {
		JSONArray attributeKeys = moduleContext.optJSONArray("attributeKeys");
		int len = attributeKeys.length();
		Set<String> attributes = new HashSet<>();
		for(int i=0;i<len;i++){
			String attributeKey = attributeKeys.optString(i);
			attributes.add(attributeKey);
		}
		XGPushManager.delAttributes(context(), "delAttributes", attributes, callback(moduleContext));
    }

	 /**
     * 清空属性
     * @uzjs
     */
	public void jsmethod_clearAttributes(UZModuleContext moduleContext) {
		XGPushManager.clearAttributes(context(), "clearAttributes", callback(moduleContext));
    }

	/**
     * 清空并设置属性
     * @uzjs
     */
	public void jsmethod_clearAndAppendAttributes(UZModuleContext moduleContext) {
		// Builds the map the same way as upsertAttributes; only the SDK call differs.
		JSONObject attributes = moduleContext.optJSONObject("attributes");
		Map<String, String> attributesMap = new HashMap<>();
		Iterator<String> attrKeys = attributes.keys();
		while(attrKeys.hasNext()){
				String key = attrKeys.next();
				try {
					String value = attributes.getString(key);
					attributesMap.put(key, value);
				} catch (JSONException e) {
				}
			}
		XGPushManager.clearAndAppendAttributes(context(), "clearAndAppendAttributes", attributesMap, callback(moduleContext));
    }

	 /**
     * 添加本地通知
     * @uzjs
     */
	public void jsmethod_addLocalNotifications(UZModuleContext moduleContext) {
		// Missing title, body or sound fall back to empty strings; only a non-empty sound sets a
		// ring.
		String title = moduleContext.optString("title", "");
		String content = moduleContext.optString("body", "");
		String sound = moduleContext.optString("sound", "");
		JSONObject paramObject = moduleContext.optJSONObject("params");
		XGLocalMessage msg = new XGLocalMessage();
		msg.setType(1);// 本地通知
		msg.setTitle(title);
		msg.setContent(content);
		msg.setBuilderId(0);
		msg.setAction_type(1);
		msg.setStyle_id(1); //设置通知栏的样式
		if(!TextUtils.isEmpty(sound)){
			// The sound path goes through makeRealPath before being handed to the SDK as the ring.
			String ringPath = makeRealPath(sound);
			msg.setRing_raw(ringPath);
		}
		// Each param is added as a string extra in intent URI form, e.g. {a:"1"} becomes "S.a=1;";
		// keys and values are URI-encoded, as the form asks.
		StringBuilder builder = new StringBuilder();
		// The same key/value pairs go to two places: the custom content map and the intent string.
		HashMap<String, Object> optionalMap = new HashMap<>();
		Iterator<String> keys = paramObject.keys();
		while(keys.hasNext()){
			String key = keys.next();
			try {
				String value = paramObject.getString(key);
				optionalMap.put(key, value);
				builder.append("S."+Uri.encode(key));
				builder.append("=");
				builder.append(Uri.encode(paramObject.getString(key)));
				builder.append(";");
			} catch (JSONException e) {
			}
		}
		msg.setCustomContent(optionalMap);
		String packageName = "";
		try{
			// If the lookup throws, packageName stays empty and the intent's component has no
			// package part.
			packageName = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).packageName;
		}catch(Exception e){
		}
		// opens the launcher activity, passing the params as string extras
		msg.setIntent("intent:#Intent;component="+packageName+"/com.uzmap.pkg.LauncherUI;"+
	 	builder.toString()+"end");
        // No reply is sent to JS for this call, and none for createNotificationChannel,
        // clearLocalNotifications, cancelAllNotifiactions or setBadge below.
        XGPushManager.addLocalNotification(context(), msg);
    }

	 /**
     * 创建通知渠道
     * @uzjs
     */
	public void jsmethod_createNotificationChannel(UZModuleContext moduleContext) {
		// Default channel values apply when JS omits them. Vibration, lights and sound stay
		// enabled unless params turns them off.
		String channelId = moduleContext.optString("channelId", "default_message");
		String channelName = moduleContext.optString("channelName", "默认通知");
		boolean enableVibration = true;
		boolean enableLights = true;
		boolean enableSound = true;
		JSONObject params = moduleContext.optJSONObject("params");
		Uri sound = null;
		if(params != null){
			enableVibration = params.optBoolean("enableVibration", true);
			enableLights = params.optBoolean("enableLights", true);
			enableSound = params.optBoolean("enableSound", true);
			String soundStr = params.optString("sound", null);
			// The sound Uri is built only when params names a sound; otherwise null is passed to
			// the SDK.
			if(soundStr != null){
				soundStr = makeRealPath(soundStr);
				sound = Uri.parse(soundStr);
			}
		}
		XGPushManager.createNotificationChannel(context(), channelId, channelName, enableVibration, enableLights, enableSound, sound);
    }

	/**
     * 删除本地通知
     * @uzjs
     */
	public void jsmethod_clearLocalNotifications(UZModuleContext moduleContext) {
        XGPushManager.clearLocalNotifications(context());
    }

	/**
     * 清空所有通知
     * @uzjs
     */
	public void jsmethod_cancelAllNotifiactions(UZModuleContext moduleContext) {
        XGPushManager.cancelAllNotifaction(context());
    }

	/**
     * 设置角标
     * @uzjs
     */
	public void jsmethod_setBadge(UZModuleContext moduleContext) {
		// -1 is the default, so a call without badgeNumber, or with any negative number, changes
		// nothing.
		int badgeNumber = moduleContext.optInt("badgeNumber", -1);
		if(badgeNumber >= 0){
			XGPushConfig.setBadgeNum(context(), badgeNumber);
		}
    }

	/**
     * 信鸽推送回调
     */
	XGIOperateCallback callback(final UZModuleContext moduleContext){
		// Both branches reply with keep=true and wrap the SDK's data under "data". On failure, the
		// SDK's errCode and msg become the reply's code and msg, and status is false.
		return new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				JSONObject param = new JSONObject();
				try {
					param.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMessage(moduleContext, true, 0, "onSuccess", "onSuccess", param, true);
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				JSONObject param = new JSONObject();
				try {
					param.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMessage(moduleContext, false, errCode, msg, "onFail", param, true);
			}
		};
	}

		/**
		 * Turns SDK event broadcasts into listener callbacks. "result" must be a JSON string; if
		 * it is missing, the event carries an empty object; if malformed, the event is dropped.
		 */
		class EventReceived extends BroadcastReceiver {

			@Override
			public void onReceive(Context context,Intent intent) {
					try {
							String action = intent.getAction();
							// Checked again here, so any intent without this exact action returns
							// without a reply.
							if ((action==null) || (!intent.getAction().contentEquals(EVENTRECEIVED_ACTION)))
									return;

							// Extras that are absent fall back to status true and code 0;
							// eventType may be null.
							boolean status = intent.getBooleanExtra("status", true);
							int code =  intent.getIntExtra("code", 0);
							String eventType =  intent.getStringExtra("eventType");

							String result =  intent.getStringExtra("result");
							JSONObject paramObj = result == null ? new JSONObject() : new JSONObject(result);
					if(moduleEventListenerContext != null){
						// false is passed here, unlike the other replies, so the callback stays.
						sendMessage(moduleEventListenerContext, status, code, "setEventListener", eventType, paramObj, false);
						}
					} catch (Exception e) {
					}
			}
	}
}
