/*
 * Forwards message events from the IM SDK's V2TIMAdvancedMsgListener to the script layer through
 * one stored UZModuleContext. Each override turns its SDK arguments into a payload. It then passes
 * that payload to utils.resultListener together with the event name, the label
 * "advancedMsgListener" and this instance's uuid, and hands the result to moduleContext.success.
 * The two public progress methods take JSON built elsewhere and send it by the same route.
 */
package com.dorrobex.timsdk;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class advancedMsgListener {
	
	/**
	 * Echoed back in every event so the script can match events to the registration that created
	 * this listener.
	 */
	private String uuid = "";
	private commonUtils utils = new commonUtils();
	private final UZModuleContext moduleContext;

	//构造方法
	advancedMsgListener(String listenerUuid, UZModuleContext moduleContext) {
		
		this.uuid = listenerUuid;
		this.moduleContext = moduleContext;
	}
	
	/**
	 * Built during field initialization, before the constructor body runs, but its methods read
	 * uuid and moduleContext only when called, so they see the values the constructor assigned.
	 */
	public V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {

		//收到 C2C 或群消息
		@Override
		public void onRecvNewMessage(V2TIMMessage msg) {

			Log.d("onRecvNewMessage", moduleContext.toString());
			// The converted message is the event payload itself, not nested under another key.
			JSONObject data = commonUtils.convertV2TIMMessageToMap(msg,moduleContext);
			moduleContext.success(utils.resultListener(ListenerType.onRecvNewMessage.toString(),"advancedMsgListener",data,uuid),false);
		}
		//收到消息已读回执
		@Override
		public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {

			// The receipt list is converted in one step and sent directly as the payload.
			moduleContext.success(utils.resultListener(ListenerType.onRecvMessageReadReceipts.toString(),"advancedMsgListener", commonUtils.converV2TIMMessageReceiptListToMap(receiptList),uuid),false);
		}
		//收到 C2C 消息已读回执
		@Override
		public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {

			JSONObject json = new JSONObject();

			try{
				json.put("data",commonUtils.converV2TIMMessageReceiptListToMap(receiptList));
			}catch (JSONException e){
				e.printStackTrace();
			}

			// Sends the converted receipt list itself as the payload, the same shape as
			// onRecvMessageReadReceipts.
			moduleContext.success(utils.resultListener(ListenerType.onRecvC2CReadReceipt.toString(),"advancedMsgListener", commonUtils.converV2TIMMessageReceiptListToMap(receiptList),uuid),false);
		}
		//收到消息撤回事件
		@Override
		public void onRecvMessageRevoked(String msgID) {
			// The revoked message ID goes out as a bare string rather than a JSON object.
			moduleContext.success(utils.resultListener(ListenerType.onRecvMessageRevoked.toString(),"advancedMsgListener", msgID,uuid),false);
		}
		//收到消息修改事件
		@Override
		public void onRecvMessageModified(V2TIMMessage msg) {
			moduleContext.success(utils.resultListener(ListenerType.onRecvMessageModified.toString(),"advancedMsgListener", commonUtils.convertV2TIMMessageToMap(msg,moduleContext),uuid),false);
		}
		//消息扩展有更新
		@Override
		public void onRecvMessageExtensionsChanged(String msgID, List<V2TIMMessageExtension> extensions) {



			JSONObject data = new JSONObject();
			// If a put throws JSONException, the trace is printed and the event is still sent with
			// whatever keys were already set.
			try{
				data.put("msgID",msgID);
				data.put("extensions",commonUtils.convertV2TIMMessageExtensionListToMap(extensions));
			}catch (JSONException e){
				e.printStackTrace();
			}
			moduleContext.success(utils.resultListener(ListenerType.onRecvMessageExtensionsChanged.toString(),"advancedMsgListener", data,uuid),false);
		}
		//消息扩展有删除
		@Override
		public void onRecvMessageExtensionsDeleted(String msgID, List<String> extensionKeys) {

			JSONObject data = new JSONObject();
			try{
				data.put("msgID",msgID);
				// The keys are copied into a JSONArray, so the script receives an array of strings.
				data.put("extensionKeys",new JSONArray(extensionKeys));
			}catch (JSONException e){
				e.printStackTrace();
			}
			moduleContext.success(utils.resultListener(ListenerType.onRecvMessageExtensionsDeleted.toString(),"advancedMsgListener", data,uuid),false);
		}
	};

	//消息上传进度回调
	public void onProgress(JSONObject object){
		Log.d("onProgress", String.valueOf(object));
		// The event name is a literal rather than a ListenerType constant, so the script must
		// listen for this exact string.
		moduleContext.success(utils.resultListener("onSendMessageProgress","advancedMsgListener", object,uuid),false);
	}
	//消息下载进度回调
	public void onDownloadProgress(JSONObject object){
		Log.d("onDownloadProgress", String.valueOf(object));
		// "onDownloadMessageProgress" matches no ListenerType constant, so scripts must use this
		// literal rather than onDownloadProgress.
		moduleContext.success(utils.resultListener("onDownloadMessageProgress","advancedMsgListener", object,uuid),false);
	}
}
