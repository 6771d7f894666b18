/*
 * Exposes Tencent IM message and group operations to the APICloud JavaScript layer. Each jsmethod_
 * method reads its arguments from the UZModuleContext, builds the SDK request (often through
 * commonUtils converters), and passes an anonymous callback that answers on that same context.
 * Results are wrapped by commonUtils.resultCallback with a code, a payload and a description: 0
 * means success, and failure carries either the SDK code or -1 for checks made here. Calls that
 * take message IDs first resolve them with findMessages and issue the real request inside that
 * callback, so they make two asynchronous round trips. No state is kept between calls.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMessageReadMemberList;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageExtensionResult;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module class whose public jsmethod_ methods are the JavaScript-callable surface. Every callback
 * answers through the static returnSuccess or returnError of this class, and returnSuccess also
 * takes a string label as its last argument.
 */
public class timSDK extends UZModule {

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
                timSDK.returnSuccess(moduleContext, resultData, "searchLocalMessages");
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
                                // The per-key results are merged into one JSON object, which
                                // becomes the payload.
                                JSONObject respJson = commonUtils.convertV2TIMMessageExtensionResultListToJson(resultList);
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
                                // The extension list is converted into a single JSON object for
                                // the payload.
                                JSONObject respJson = commonUtils.convertV2TIMMessageExtensionListToMap(extensions);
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
                                JSONObject respJson = commonUtils.convertV2TIMMessageExtensionResultListToJson(v2TIMMessageExtensionResults);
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
            public void onSuccess(String s) {
                // The string given to onSuccess is returned as the payload unchanged.
                timSDK.returnSuccess(moduleContext, commonUtils.resultCallback(0, s, ""), "createGroup");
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

}
