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
package com.dorrobex.timsdk;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfoResult;
import com.tencent.imsdk.v2.V2TIMTopicOperationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module JS API
 */
public class timSDK extends UZModule {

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
     * Maps a per-call nanoTime string to the invite ID that invite or inviteInGroup returned, so
     * the callback, which only captured the key, can report the ID; each callback removes its
     * entry on both success and error.
     */
    private static HashMap<String, String> invitedIDMap = new HashMap<>();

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
            // Only runs when topicInfo has a topicID; the ID is wrapped in a one-element list
            // because getTopicInfoList takes a list.
            if(topicInfo.get("topicID") != null){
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
                                    // Fields are copied in this order: name, face URL,
                                    // notification, all-mute flag, custom string, draft,
                                    // introduction; the casts expect String values and a Boolean
                                    // for isAllMute.
                                    if(topicInfo.get("topicName") != null){
                                        modifiedInfo.setTopicName((String) topicInfo.get("topicName"));
                                    }
                                    if(topicInfo.get("topicFaceUrl") != null){
                                        modifiedInfo.setTopicFaceUrl((String) topicInfo.get("topicFaceUrl"));
                                    }
                                    if(topicInfo.get("notification") != null){
                                        modifiedInfo.setNotification((String) topicInfo.get("notification"));
                                    }
                                    if(topicInfo.get("isAllMute") != null){
                                        modifiedInfo.setAllMute((Boolean) topicInfo.get("isAllMute"));
                                    }
                                    if(topicInfo.get("customString") != null){
                                        modifiedInfo.setCustomString((String) topicInfo.get("customString"));
                                    }
                                    if(topicInfo.get("draftText") != null){
                                        modifiedInfo.setDraft((String) topicInfo.get("draftText"));
                                    }
                                    if(topicInfo.get("introduction") != null){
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
        String ID = moduleContext.optString("uuid");

        // 创建对应的listener
        signalingListener listener = new signalingListener(ID,moduleContext);

        // 将额ID与listener储存
        signalingListenerMap.put(ID, listener);

        // 添加listener时引用对应的listener
        V2TIMManager.getSignalingManager().addSignalingListener(listener.listener);
    }

    // removeSignalingListener
    public void jsmethod_removeSignalingListener(final UZModuleContext moduleContext) {
        // Must match the uuid given to addSignalingListener, because the stored entry is what
        // holds the registered inner listener.
        String ID = moduleContext.optString("uuid");
        // Detaches the exact listener object stored at add time; a new instance would not match
        // the registered one.
        V2TIMManager.getSignalingManager().removeSignalingListener(signalingListenerMap.get(ID).listener);
        // Dropping the map entry after detaching releases the listener and the module context it
        // captured.
        signalingListenerMap.remove(ID);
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
        String ID = V2TIMManager.getSignalingManager().invite(invitee,data,onlineUserOnly,offlinePushInfo,timeout,callback);

        // invite returns the ID synchronously, and it is stored here so the asynchronous callback
        // can look it up by its key.
        invitedIDMap.put(current, ID);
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
        String ID = V2TIMManager.getSignalingManager().inviteInGroup(groupID,inviteeList,data,onlineUserOnly,timeout,callback);

        // Stores the group invite ID so the callback can return it to JS and then clear the entry.
        invitedIDMap.put(current, ID);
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
        String ID = moduleContext.optString("uuid");

        // 创建对应的listener
        conversationListener listener = new conversationListener(ID,moduleContext);

        // 将ID与listener储存
        conversationListenerMap.put(ID, listener);

        // 添加listener时引用对应的listener
        V2TIMManager.getConversationManager().addConversationListener(listener.listener);
    }

    // removeConversationListener
    public void jsmethod_removeConversationListener(final UZModuleContext moduleContext) {
        // The uuid must match the one used in addConversationListener, since the removal looks up
        // the stored listener by it.
        String ID = moduleContext.optString("uuid");
        // Removes the same inner listener object that was registered, then drops the map entry so
        // it can be released.
        V2TIMManager.getConversationManager().removeConversationListener(conversationListenerMap.get(ID).listener);
        conversationListenerMap.remove(ID);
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
        JSONObject filter = moduleContext.optJSONObject("filter");
        V2TIMConversationListFilter conversationListFilter = commonUtils.convertJsonToV2TIMConversationListFilter(moduleContext.optJSONObject("filter"));
        // Defaults of cursor 0 and page size 20 apply when the keys cannot be read. For example,
        // if "nextSeq" is missing, getInt throws before "count" is read, so count stays 20.
        Integer nextSeq = 0;
        Integer count = 20;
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
        V2TIMManager.getConversationManager().getConversationListByFilter(conversationListFilter,nextSeq.intValue(),count,callback);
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

}
