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
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class timSDK extends UZModule {

    /**
     * Maps each uuid passed to addFriendListener to the friendshipListener registered with the SDK
     * for it. This is what lets removeFriendListener find the same listener object later. The map
     * is static, so it is shared by every instance of this module, and it is a plain HashMap with
     * no synchronization.
     */
    private static HashMap<String,friendshipListener> friendshipListenerMap = new HashMap<>();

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
            public void onError(int i, String s) {
                // Every error path in this class sends the SDK's code and description with an
                // empty payload. Unlike success, it carries no method name.
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onSuccess(Long aLong) {
                JSONObject kv = commonUtils.resultCallback(0,aLong,"");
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
            public void onSuccess(Long aLong) {
                JSONObject kv = commonUtils.resultCallback(0,aLong,"");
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getConversationManager().deleteConversationsFromGroup(groupName,conversationIDList,v2TIMValueCallback);

    }


    /**
     * Registers a new friendshipListener built from the uuid and this moduleContext. No result is
     * returned here; the listener holds the context. Calling again with the same uuid replaces the
     * map entry. The earlier listener stays added to the SDK, but it can no longer be reached
     * through the map.
     */
    public void jsmethod_addFriendListener(UZModuleContext moduleContext){
        String uuid = moduleContext.optString("uuid");
        friendshipListener friendshipListner = new friendshipListener(uuid,moduleContext);

        friendshipListenerMap.put(uuid, friendshipListner);
        // The SDK is given the listener's inner listener field, not the friendshipListener itself.
        // removeFriendListener must pass that same field object for the SDK to match it.
        V2TIMManager.getFriendshipManager().addFriendListener(friendshipListner.listener);
    }

    /**
     * The uuid must already be in the map from addFriendListener. The result of get is
     * dereferenced at once, so the listener is removed from the SDK first and only then from the
     * map.
     */
    public void jsmethod_removeFriendListener(UZModuleContext moduleContext) {
        String uuid = moduleContext.optString("uuid");
        V2TIMManager.getFriendshipManager().removeFriendListener( friendshipListenerMap.get(uuid).listener);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
        JSONObject friendCustomInfo = (JSONObject)moduleContext.optJSONObject("friendCustomInfo");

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
                    String key = (String)it.next();
                    // Every value must be a JSON string. A number or a nested object fails this
                    // cast with a ClassCastException, which the catch below does not handle. Each
                    // string is stored as its bytes in the platform's default charset.
                    String value = (String) friendCustomInfo.get(key);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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

        List<String> deleteIEList = (List<String>) moduleContext.optArray("userIDList");
        int deleteType = moduleContext.optInt("deleteType");

        V2TIMValueCallback v2TIMValueCallback = new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONObject kv = commonUtils.resultCallback(0,commonUtils.convertV2TIMFriendOperationResultListToMap(v2TIMFriendOperationResults),"");
                returnSuccess(moduleContext,kv,"deleteFromFriendList");
            }

            @Override
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
                returnError(moduleContext,kv);
            }
        };

        V2TIMManager.getFriendshipManager().deleteFromFriendList(deleteIEList,deleteType,v2TIMValueCallback);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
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
            public void onError(int i, String s) {
                JSONObject kv = commonUtils.resultCallback(i,"",s);
                returnError(moduleContext,kv);

            }

        };

        V2TIMManager.getFriendshipManager().getFriendApplicationList(v2TIMValueCallback);
    }


}
