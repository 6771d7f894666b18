/*
 * Relays conversation events from the IM SDK's V2TIMConversationListener to the script layer
 * through a stored UZModuleContext. Each override shapes its arguments into a payload: an empty
 * string, a bare value, a JSONArray of converted conversations or IDs, or a JSONObject that
 * combines several fields. It hands that payload to utils.resultListener with the event name, the
 * label "conversationListener" and the uuid. Most event names come from ListenerType, and two are
 * written as literals.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class conversationListener {
	
	/**
	 * Echoed in every event so the script can match it to the registration that created this
	 * listener.
	 */
	private String uuid = "";
	private commonUtils utils = new commonUtils();

	conversationListener(String listenerUuid, UZModuleContext moduleContext) {
		
		this.uuid = listenerUuid;
		this.moduleContext = moduleContext;
	}

	/**
	 * Declared after the constructor and not final; it is assigned there, and the listener methods
	 * read it only at call time.
	 */
	private UZModuleContext moduleContext;
	
	/**
	 * Created during field initialization, before the constructor body runs. Its methods reach
	 * uuid and moduleContext through the outer instance when invoked, so they use the assigned
	 * values.
	 */
	public V2TIMConversationListener listener = new V2TIMConversationListener() {

		//服务器开始同步会话
		@Override
		public void onSyncServerStart() {
			// Sync events carry no data, so an empty string is sent as the payload, as in the
			// finish and failed events below.
			moduleContext.success(utils.resultListener(ListenerType.onSyncServerStart.toString(), "conversationListener","",uuid), false);
		}
		//服务器同步会话完成
		@Override
		public void onSyncServerFinish() {
			moduleContext.success(utils.resultListener(ListenerType.onSyncServerFinish.toString(), "conversationListener","",uuid), false);
		}
		//服务器同步会话失败
		@Override
		public void onSyncServerFailed() {
			moduleContext.success(utils.resultListener(ListenerType.onSyncServerFailed.toString(), "conversationListener","",uuid), false);
		}
		//新增会话回调
		@Override
		public void onNewConversation(List<V2TIMConversation> conversationList) {
			// The whole conversation list becomes one JSONArray payload, and the conversion takes
			// moduleContext as well as the list.
			JSONArray data = commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext);
			moduleContext.success(utils.resultListener(ListenerType.onNewConversation.toString(), "conversationListener",data,uuid), false);
		}
		//会话更新回调
		@Override
		public void onConversationChanged(List<V2TIMConversation> conversationList) {
			JSONArray data = commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext);
			moduleContext.success(utils.resultListener(ListenerType.onConversationChanged.toString(), "conversationListener",data,uuid), false);
		}
		//会话删除回调
		@Override
		public void onConversationDeleted(List<String> conversationIDList) {

			// IDs are copied one by one into a JSONArray; an empty list gives an empty array, and
			// a null list throws NullPointerException at size().
			JSONArray data = new JSONArray();

			for (int i = 0; i < conversationIDList.size(); i++){
				data.put(conversationIDList.get(i));
			}

			// Uses a literal event name, since ListenerType has no onConversationDeleted constant.
			moduleContext.success(utils.resultListener("onConversationDeleted", "conversationListener",data,uuid), false);
		}
		//会话未读总数变更通知
		@Override
		public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
			// The unread total is passed as a raw long, not wrapped in an object.
			moduleContext.success(utils.resultListener(ListenerType.onTotalUnreadMessageCountChanged.toString(), "conversationListener",totalUnreadCount,uuid), false);
		}
		//按过滤条件的会话未读数变更通知
		@Override
		public void onUnreadMessageCountChangedByFilter(V2TIMConversationListFilter filter, long totalUnreadCount) {

			JSONObject json = new JSONObject();

			// On JSONException the trace is printed and the event is still sent, possibly without
			// filter or totalUnreadCount.
			try{
				json.put("filter",commonUtils.convertV2TIMConversationListFilterToJson(filter));
				json.put("totalUnreadCount",totalUnreadCount);
			}catch (JSONException e){
				e.printStackTrace();
			}

			// Another literal event name; the payload pairs the converted filter with the unread
			// count for that filter.
			moduleContext.success(utils.resultListener("onUnreadMessageCountChangedByFilter", "conversationListener",json,uuid), false);
		}
		//会话分组创建的回调
		@Override
		public void onConversationGroupCreated(String groupName, List<V2TIMConversation> conversationList) {

			// The group name and the converted conversations go under separate keys, the same
			// shape that onConversationsAddedToGroup and onConversationsDeletedFromGroup build.
			JSONObject json = new JSONObject();
			try{
				json.put("groupName",groupName);
				json.put("conversationList",commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext));
			}catch (JSONException e){
				e.printStackTrace();
			}
			moduleContext.success(utils.resultListener(ListenerType.onConversationGroupCreated.toString(), "conversationListener",json,uuid), false);
		}
		//会话分组删除的回调
		@Override
		public void onConversationGroupDeleted(String groupName) {
			// Only the deleted group's name is sent, as a bare string.
			moduleContext.success(utils.resultListener(ListenerType.onConversationGroupDeleted.toString(), "conversationListener",groupName,uuid), false);
		}
		//会话分组名称改变的回调
		@Override
		public void onConversationGroupNameChanged(String oldName, String newName) {

			// Both names travel together in one object under the keys oldName and newName.
			JSONObject json = new JSONObject();
			try{
				json.put("oldName",oldName);
				json.put("newName",newName);
			}catch (JSONException e){
				e.printStackTrace();
			}
			moduleContext.success(utils.resultListener(ListenerType.onConversationGroupNameChanged.toString(), "conversationListener",json,uuid), false);
		}
		//将会话加入会话分组的回调
		@Override
		public void onConversationsAddedToGroup(String groupName, List<V2TIMConversation> conversationList) {

			JSONObject json = new JSONObject();
			try{
				json.put("groupName",groupName);
				// Same groupName and conversationList shape as onConversationGroupCreated,
				// differing only in the event name.
				json.put("conversationList",commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext));
			}catch (JSONException e){
				e.printStackTrace();
			}
			moduleContext.success(utils.resultListener(ListenerType.onConversationsAddedToGroup.toString(), "conversationListener",json,uuid), false);
		}
		//将会话从会话分组中删除的回调
		@Override
		public void onConversationsDeletedFromGroup(String groupName, List<V2TIMConversation> conversationList) {

			JSONObject json = new JSONObject();
			try{
				json.put("groupName",groupName);
				json.put("conversationList",commonUtils.convertV2TIMConversationListToMap(conversationList,moduleContext));
			}catch (JSONException e){
				e.printStackTrace();
			}
			// A failed put still reaches this send, carrying only the keys set before the failure.
			moduleContext.success(utils.resultListener(ListenerType.onConversationsDeletedFromGroup.toString(), "conversationListener",json,uuid), false);
		}
	};
}
