/*
 * Bridges script calls to the IM SDK's group manager. Each jsmethod_ entry reads its arguments
 * from the UZModuleContext and converts JSON objects and arrays through commonUtils into the maps
 * and lists the SDK expects. It then starts one asynchronous group-manager request. Every request
 * gets an anonymous callback that wraps the outcome with commonUtils.resultCallback: code 0 with
 * converted data on success, or the SDK's code and description on failure. The callback hands that
 * result to returnSuccess or returnError on the same context. No state is kept between calls; the
 * only chained flow is accepting or refusing an application, which first fetches the application
 * list and then acts on the matching entry.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each jsmethod_ method returns as soon as its request is started and answers later through the
 * captured moduleContext. That is why the parameter is final in every entry: the anonymous
 * callbacks must be able to read it.
 */
public class timSDK extends UZModule {

    /**
     * 初始化群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_initGroupAttributes(final UZModuleContext moduleContext) {
        // Attributes arrive as one JSON object of key to value and are flattened by commonUtils
        // into a String map before the SDK call. On success the reply carries no data, only code 0
        // and empty strings.
        String groupID = moduleContext.optString("groupID");
        HashMap<String, String> map = commonUtils.convertJsonToMap(moduleContext.optJSONObject("attributes"));

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The third argument passes the script method's name along with the result, so
                // each reply is labelled with the operation that produced it.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "initGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // This only starts the request; onSuccess or onError above runs when the SDK answers, so
        // the method returns before any result reaches the script.
        V2TIMManager.getGroupManager().initGroupAttributes(groupID, map, callback);
    }

    /**
     * 设置群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupAttributes(final UZModuleContext moduleContext) {
        // Takes the same arguments as initGroupAttributes, groupID plus an attributes object
        // converted to a String map; only the group-manager call at the end differs.
        String groupID = moduleContext.optString("groupID");
        HashMap<String, String> map = commonUtils.convertJsonToMap(moduleContext.optJSONObject("attributes"));

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Success again yields an empty payload; the script learns only that the write was
        // accepted, not the resulting attribute set.
        V2TIMManager.getGroupManager().setGroupAttributes(groupID, map, callback);
    }

    /**
     * 删除群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_deleteGroupAttributes(final UZModuleContext moduleContext) {
        // keys is read as a raw list of attribute names and handed to the SDK unchanged, with no
        // empty-or-null substitution, unlike getGroupCounters further down.
        String groupID = moduleContext.optString("groupID");
        List keys = moduleContext.optArray("keys");

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "deleteGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().deleteGroupAttributes(groupID, keys, callback);
    }

    /**
     * 拉取指定群自定义字段
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupAttributes(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // keys is passed through as given, so which attributes come back depends entirely on what
        // the script listed.
        List keys = moduleContext.optArray("keys");

        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> res) {

                // The SDK delivers the attributes as a String map, which convertMapToJson turns
                // back into JSON, giving the script the same key-value shape it sent to
                // setGroupAttributes.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertMapToJson(res), ""), "getGroupAttributes");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupAttributes(groupID, keys, callback);
    }

    /**
     * 获取群在线人数
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupOnlineMemberCount(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        V2TIMValueCallback callback = new V2TIMValueCallback<Integer>() {
            @Override
            public void onSuccess(Integer res) {
                // The Integer count is placed in the result as delivered, with no conversion step,
                // unlike the map-valued replies elsewhere in this class.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, res, ""), "getGroupOnlineMemberCount");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(groupID, callback);
    }

    /**
     * 设置群计数器
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupCounters(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        JSONObject counters = moduleContext.optJSONObject("counters");
        // The SDK takes a String-to-Long map, so each counter is read with getInt and widened to
        // Long; for example {"likes": 5} becomes likes -> 5L.
        HashMap<String, Long> hashMap = new HashMap<String, Long>();
        Iterator<String> it = counters.keys();
        // The try surrounds the whole loop, so if reading a key throws, the exception is printed
        // and the loop stops. Keys read before that point stay in the map, and the SDK call below
        // still runs with that partial map.
        try {
            while (it.hasNext()) {
                String key = it.next();
                hashMap.put(key, new Long(counters.getInt(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The SDK answers with a String-to-Long map of counters, which
                // convertStringLongMapToJson turns into JSON for the script.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "setGroupCounters");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().setGroupCounters(groupID, hashMap, callback);
    }

    /**
     * 获取群计数器
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupCounters(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        List keys = moduleContext.optArray("keys");
        // 未指定 key 时传 null，拉取全部计数器
        List keyList = (keys == null || 0 == keys.size()) ? null : keys;
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "getGroupCounters");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // keyList is null both when keys is missing and when it is an empty array. For example,
        // keys [] and no keys both request every counter, while ["a"] requests only counter a.
        V2TIMManager.getGroupManager().getGroupCounters(groupID, keyList, callback);
    }

    /**
     * 对群计数器执行递增操作
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_increaseGroupCounter(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String key = moduleContext.optString("key");
        // value is read with optLong and boxed to Long for the SDK call; it is the amount applied
        // to the counter named by key.
        Long value = moduleContext.optLong("value");
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The reply is a map of counters rather than a single number, converted the same
                // way as in setGroupCounters.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "increaseGroupCounter");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().increaseGroupCounter(groupID, key, value, callback);
    }

    /**
     * 对群计数器执行递减操作
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_decreaseGroupCounter(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String key = moduleContext.optString("key");
        // Same argument shape as increaseGroupCounter, key plus a Long amount; only the direction
        // of the SDK operation differs.
        Long value = moduleContext.optLong("value");
        V2TIMValueCallback callback = new V2TIMValueCallback<Map<String, Long>>() {
            @Override
            public void onSuccess(Map<String, Long> res) {
                // The reply is converted with the same String-to-Long map helper as the other
                // counter calls, so all four counter methods return the same JSON shape.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertStringLongMapToJson(res), ""), "decreaseGroupCounter");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().decreaseGroupCounter(groupID, key, value, callback);
    }

    /**
     * 获取指定群的群成员列表
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupMemberList(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // filter is a plain int passed to the SDK without validation, so the script must supply a
        // value the SDK recognises.
        int filter = moduleContext.optInt("filter");
        // nextSeq is passed unchanged as the paging position of the member list; the script pages
        // by supplying it on each call.
        long nextSeq = moduleContext.optLong("nextSeq");
        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult res) {
                // The whole result object, not just its member list, is converted to a map, so
                // whatever paging data the result holds reaches the script too.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberInfoResultToMap(res), ""), "getGroupMemberList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, filter, nextSeq, callback);
    }

    /**
     * 获取指定群成员的个人资料
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupMembersInfo(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // memberList is a list of user IDs passed to the SDK as is; the reply is a list of full
        // member records converted by commonUtils.
        List memberList = moduleContext.optArray("memberList");
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberFullInfoListToMap(res), ""), "getGroupMembersInfo");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupID, memberList, callback);
    }

    /**
     * 在特定群里搜索特定群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_searchGroupMembers(final UZModuleContext moduleContext) {
        // All search criteria come from the single param object, which commonUtils builds into the
        // SDK's search-parameter type; no other argument is read.
        V2TIMGroupMemberSearchParam param = commonUtils.convertJsonToV2TIMGroupMemberSearchParam(moduleContext.optJSONObject("param"));
        V2TIMValueCallback callback = new V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>>() {
            @Override
            public void onSuccess(HashMap<String, List<V2TIMGroupMemberFullInfo>> res) {
                // The SDK result maps String keys to lists of member records; the nested structure
                // is converted in one helper call.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberFullInfoToStringListHashMap(res), ""), "searchGroupMembers");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().searchGroupMembers(param, callback);
    }

    /**
     * 修改群成员资料
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupMemberInfo(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        String nameCard = moduleContext.optString("nameCard");
        JSONObject customInfo_o = moduleContext.optJSONObject("customInfo");

        // The local variable reuses the type's name. In the expressions below the name resolves to
        // the variable, because a variable name obscures a type name in expression context.
        V2TIMGroupMemberFullInfo V2TIMGroupMemberFullInfo = new V2TIMGroupMemberFullInfo();
        // userID and nameCard are set only when they are non-empty and not the literal text
        // "null". An omitted value therefore leaves that field unset on the info object instead of
        // setting it to an empty or "null" string.
        if (!"null".equals(userID)&&userID.length() > 0) {
            V2TIMGroupMemberFullInfo.setUserID(userID);
        }
        if (!"null".equals(nameCard)&&nameCard.length() > 0) {
            V2TIMGroupMemberFullInfo.setNameCard(nameCard);
        }
        // When customInfo is absent, setCustomInfo is never called, so custom fields are left out
        // of the request entirely.
        if (customInfo_o != null) {
            HashMap map = new HashMap();
            Iterator it = customInfo_o.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Here the try sits inside the loop, so a key that fails to read is printed and
                // skipped while the remaining keys are still copied. The setGroupCounters loop, by
                // contrast, stops at the first failure.
                try {
                    // Each value is turned into its string form and then into bytes with the
                    // platform default charset; for example {"level": 3} stores level -> the bytes
                    // of "3".
                    map.put(key, customInfo_o.get(key).toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            V2TIMGroupMemberFullInfo.setCustomInfo(map);
        }

        // The callback is written inline here, with onError before onSuccess; the order has no
        // effect, since only one of them runs per request.
        V2TIMManager.getGroupManager().setGroupMemberInfo(groupID, V2TIMGroupMemberFullInfo, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }

            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupMemberInfo");
            }
        });
    }

    /**
     * 禁言特定成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_muteGroupMember(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        // seconds is read as an int and passed straight to muteGroupMember with no range check in
        // this method.
        int seconds = moduleContext.optInt("seconds");


        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "muteGroupMember");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, seconds, callback);
    }

    /**
     * 邀请用户加入群
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_inviteUserToGroup(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // userList holds the user IDs to invite. The reply is a per-user list of operation
        // results, so one invite can partly succeed while the call as a whole still succeeds.
        List userList = moduleContext.optArray("userList");
        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberOperationResultListToMap(res), ""), "inviteUserToGroup");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().inviteUserToGroup(groupID, userList, callback);
    }

    /**
     * 踢出群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_kickGroupMember(final UZModuleContext moduleContext) {

        String groupID = moduleContext.optString("groupID");
        List memberList = moduleContext.optArray("memberList");
        String reason = moduleContext.optString("reason");
        // duration is boxed into an Integer and then unboxed with intValue for the SDK call;
        // reason is passed as plain text.
        Integer duration = moduleContext.optInt("duration");

        V2TIMValueCallback callback = new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> res) {
                // As with invitations, results come back per member, so the script must inspect
                // each entry to see who was actually removed.
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupMemberOperationResultListToMap(res), ""), "kickGroupMember");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().kickGroupMember(groupID, memberList, reason, duration.intValue(), callback);
    }

    /**
     * 设置群成员角色
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_setGroupMemberRole(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        String userID = moduleContext.optString("userID");
        // role is an int passed unchanged; the method does no mapping from names to role values.
        int role = moduleContext.optInt("role");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "setGroupMemberRole");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().setGroupMemberRole(groupID, userID, role, callback);
    }

    /**
     * 标记群成员
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_markGroupMemberList(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        List memberIDList = moduleContext.optArray("memberIDList");
        // markType and enableMark are passed as given; enableMark chooses whether the listed
        // members get or lose the mark.
        int markType = moduleContext.optInt("markType");
        boolean enableMark = moduleContext.optBoolean("enableMark");
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "markGroupMemberList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().markGroupMemberList(groupID, memberIDList, markType, enableMark, callback);
    }

    /**
     * 转让群主
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_transferGroupOwner(final UZModuleContext moduleContext) {
        String groupID = moduleContext.optString("groupID");
        // Only the target userID is read. The reply carries no data, so the script gets just code
        // 0 or the SDK's error.
        String userID = moduleContext.optString("userID");

        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "transferGroupOwner");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().transferGroupOwner(groupID, userID, callback);
    }

    /**
     * 获取群申请列表
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_getGroupApplicationList(final UZModuleContext moduleContext) {
        // No arguments are read; the whole pending-application result is converted to a map for
        // the script.
        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                returnSuccess(moduleContext, commonUtils.resultCallback(0, commonUtils.convertV2TIMGroupApplicationResultToMap(res), ""), "getGroupApplicationList");
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }

    /**
     * 同意申请
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_acceptGroupApplication(final UZModuleContext moduleContext) {
        // Values are final so the nested callbacks can read them. Accepting needs the SDK's
        // application object, not just IDs, so the method fetches the full list first and searches
        // it.
        final String groupID = moduleContext.optString("groupID");
        final String fromUser = moduleContext.optString("fromUser");
        final String toUser = moduleContext.optString("toUser");
        final String reason = moduleContext.optString("reason");

        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                // flag records whether a matching application was found and tag was set; it is
                // only true after the loop's break.
                boolean flag = false;
                V2TIMGroupApplicationResult v2TIMGroupApplicationResult = res;
                V2TIMGroupApplication tag = null;
                // An entry matches only when groupID, fromUser and toUser all equal the script's
                // values, and the first match wins. For example, groupID g1, fromUser u2 and
                // toUser u1 pick the first entry carrying exactly those three.
                for (int i = 0; i < v2TIMGroupApplicationResult.getGroupApplicationList().size(); i++) {
                    V2TIMGroupApplication v2TIMGroupApplication = v2TIMGroupApplicationResult.getGroupApplicationList().get(i);
                    if (v2TIMGroupApplication.getGroupID().equals(groupID) && v2TIMGroupApplication.getFromUser().equals(fromUser) && v2TIMGroupApplication.getToUser().equals(toUser)) {
                        tag = v2TIMGroupApplication;
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // The accept is a second request nested inside the list callback. The script
                    // hears exactly once: a list-fetch error, the not-found error, or the outcome
                    // of this accept.
                    V2TIMManager.getGroupManager().acceptGroupApplication(tag, reason, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "getGroupApplicationList");
                        }
                    });
                } else {
                    // 没找到需要的申请，返回错误
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "cannot find required application"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Errors from fetching the list end the flow here, so no accept is attempted.
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // Only the list fetch starts here; the acceptance itself happens later, inside the list
        // callback's onSuccess.
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }

    /**
     * 拒绝申请
     *
     * @param moduleContext moduleContext.
     */
    public void jsmethod_refuseGroupApplication(final UZModuleContext moduleContext) {
        // Mirrors acceptGroupApplication: the same three fields select the application and reason
        // accompanies the decision, but refuseGroupApplication is issued instead.
        final String groupID = moduleContext.optString("groupID");
        final String fromUser = moduleContext.optString("fromUser");
        final String toUser = moduleContext.optString("toUser");
        final String reason = moduleContext.optString("reason");

        V2TIMValueCallback callback = new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult res) {
                boolean flag = false;
                V2TIMGroupApplicationResult v2TIMGroupApplicationResult = res;
                V2TIMGroupApplication tag = null;
                // Matching follows the same rule as in acceptance, all three IDs equal and the
                // first hit taken, so two identical pending entries resolve to the earlier one.
                for (int i = 0; i < v2TIMGroupApplicationResult.getGroupApplicationList().size(); i++) {
                    V2TIMGroupApplication v2TIMGroupApplication = v2TIMGroupApplicationResult.getGroupApplicationList().get(i);
                    if (v2TIMGroupApplication.getGroupID().equals(groupID) && v2TIMGroupApplication.getFromUser().equals(fromUser) && v2TIMGroupApplication.getToUser().equals(toUser)) {
                        tag = v2TIMGroupApplication;
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    // This nested request is the only path that reports success; its error also
                    // goes straight back to the script.
                    V2TIMManager.getGroupManager().refuseGroupApplication(tag, reason, new V2TIMCallback() {
                        @Override
                        public void onError(int code, String desc) {
                            returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
                        }

                        @Override
                        public void onSuccess() {
                            returnSuccess(moduleContext, commonUtils.resultCallback(0, "", ""), "getGroupApplicationList");
                        }
                    });
                } else {
                    // 没找到需要的申请，返回错误
                    returnError(moduleContext, commonUtils.resultCallback(-1, "", "cannot find required application"));
                }
            }

            @Override
            public void onError(int code, String desc) {
                returnError(moduleContext, commonUtils.resultCallback(code, "", desc));
            }
        };
        // The refusal starts from the same list fetch, so a failure to read the list is reported
        // as that fetch's error code.
        V2TIMManager.getGroupManager().getGroupApplicationList(callback);
    }
}
