/*
 * Forwards group events from the Tencent IM SDK's V2TIMGroupListener to an APICloud script
 * callback. Each callback builds a JSONObject that holds the groupID and the event's other
 * arguments. SDK member, change and topic objects are converted through static commonUtils
 * helpers, and lists are copied into JSONArrays. The event name, "groupListener", the payload and
 * the stored uuid then go to commonUtils.resultListener, and its result is sent through
 * moduleContext.success. The constructor sets the uuid and context that every callback reads when
 * it fires. The public listener field is the object to register with the SDK.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMTopicInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class groupListener {
    /**
     * Passed unchanged into every resultListener call. The empty default is always replaced by the
     * constructor.
     */
    private String uuid = "";
    private commonUtils utils = new commonUtils();
    /**
     * Must be non-null, because every callback calls success on it without a check.
     */
    private UZModuleContext moduleContext;
    /**
     * Package-private, so only code in com.dorrobex.timsdk can build this listener.
     */
    groupListener(String uuid,UZModuleContext moduleContext) {
        this.uuid = uuid;
        this.moduleContext = moduleContext;
    }

    /**
     * Created as a field initializer, before the constructor body runs. Its callbacks read uuid
     * and moduleContext only when they fire, by which time both fields are set.
     */
    public V2TIMGroupListener listener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            JSONObject data = new JSONObject();
            // Members are converted one at a time into a JSONArray. An empty list gives an empty
            // array, and a null list would throw on size().
            JSONArray newMemberList = new JSONArray();
            for (int i = 0; i < memberList.size() ; i++) {
                newMemberList.put(commonUtils.convertV2TIMGroupMemberInfoToMap(memberList.get(i)));
            }
            try {
                data.put("groupID", groupID);
                data.put("memberList" , newMemberList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The second argument false is the context's delete flag, so the script callback stays
            // registered and later events can reach it.
            moduleContext.success(commonUtils.resultListener("onMemberEnter" , "groupListener" , data , uuid), false);
        }

        @Override
        public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                // A single member, so it is converted directly with no array: the payload is
                // {groupID, member:{...}}.
                data.put("member" , commonUtils.convertV2TIMGroupMemberInfoToMap(member));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onMemberLeave" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            // The payload has three keys: groupID, the operator as opUser, and the invited members
            // as memberList. Kick and administrator events use the same shape.
            JSONArray newMemberList = new JSONArray();
            for (int i = 0; i < memberList.size() ; i++) {
                newMemberList.put(commonUtils.convertV2TIMGroupMemberInfoToMap(memberList.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
                data.put("memberList" , newMemberList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onMemberInvited" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            // Same shape as onMemberInvited, with memberList holding the removed members.
            JSONArray newMemberList = new JSONArray();
            for (int i = 0; i < memberList.size() ; i++) {
                newMemberList.put(commonUtils.convertV2TIMGroupMemberInfoToMap(memberList.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
                data.put("memberList" , newMemberList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onMemberKicked" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
            // Change entries use their own converter, not the member one, and go under
            // groupMemberChangeInfoList.
            JSONArray groupMemberChangeInfoList = new JSONArray();
            for (int i = 0; i < v2TIMGroupMemberChangeInfoList.size() ; i++) {
                groupMemberChangeInfoList.put(commonUtils.convertV2TIMGroupMemberChangeInfoToMap(v2TIMGroupMemberChangeInfoList.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("groupMemberChangeInfoList" , groupMemberChangeInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onMemberInfoChanged" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGroupCreated(String groupID) {
            // Only the group ID is sent. onQuitFromGroup builds the same one-key payload.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGroupCreated" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            // Dismissed and recycled events share this payload: the groupID plus the operator
            // under opUser.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGroupDismissed" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses the single-argument success, unlike the other callbacks in this listener, which
            // pass false.
            moduleContext.success(commonUtils.resultListener("onGroupRecycled" , "groupListener" , data , uuid));
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            // Group-level changes use convertV2TIMGroupChangeInfoToMap and go under
            // groupChangeInfoList, a different key from the member change list.
            JSONArray groupChangeInfoList = new JSONArray();
            for (int i = 0; i < changeInfos.size() ; i++) {
                groupChangeInfoList.put(commonUtils.convertV2TIMGroupChangeInfoToMap(changeInfos.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("groupChangeInfoList" , groupChangeInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGroupInfoChanged" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("member" , commonUtils.convertV2TIMGroupMemberInfoToMap(member));
                // org.json's put with a null value removes the mapping, so a null opReason leaves
                // the key out of the payload.
                data.put("opReason" , opReason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onReceiveJoinApplication" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
                data.put("opReason" , opReason);
                // Stored as a JSON boolean, so the script receives true when the join was agreed
                // and false when it was refused.
                data.put("isAgreeJoin" , isAgreeJoin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onApplicationProcessed" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            // Grant and revoke carry the same payload as invite and kick: groupID, opUser, and the
            // affected members in memberList.
            JSONArray newMemberList = new JSONArray();
            for (int i = 0; i < memberList.size() ; i++) {
                newMemberList.put(commonUtils.convertV2TIMGroupMemberInfoToMap(memberList.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
                data.put("memberList" , newMemberList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGrantAdministrator" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {

            // Same conversion loop as in onGrantAdministrator: an empty list gives an empty array.
            JSONArray newMemberList = new JSONArray();
            for (int i = 0; i < memberList.size() ; i++) {
                newMemberList.put(commonUtils.convertV2TIMGroupMemberInfoToMap(memberList.get(i)));
            }
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("opUser" , commonUtils.convertV2TIMGroupMemberInfoToMap(opUser));
                data.put("memberList" , newMemberList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onRevokeAdministrator" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onQuitFromGroup(String groupID) {
            // A one-key payload, like onGroupCreated.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onQuitFromGroup" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] customData) {
            // new String decodes the bytes with the platform default charset. A null array would
            // throw a NullPointerException, which the JSONException handler does not catch.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                // The data's text is sent, as the simple message listener does for custom data.
                data.put("customData" , new String(customData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onReceiveRESTCustomData" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            // Attribute values are strings, so each copied entry reaches the script as a
            // string-to-string pair.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                // The attribute map is copied into a JSONObject, so the script reads it as an object.
                data.put("groupAttributeMap" , new JSONObject(groupAttributeMap));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGroupAttributeChanged" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onTopicCreated(String groupID, String topicID) {
            // Only the two IDs are sent, without any topic details.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("topicID" , topicID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onTopicCreated" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onTopicDeleted(String groupID, List<String> topicIDList) {
            // An empty ID list gives an empty topicIDList array.
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                // Topic IDs are copied into a JSONArray, like the member lists.
                data.put("topicIDList" , new JSONArray(topicIDList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onTopicDeleted" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onTopicInfoChanged(String groupID, V2TIMTopicInfo topicInfo) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                // The topic converter is the only one in this listener that also receives
                // moduleContext.
                data.put("topicInfo" , commonUtils.convertV2TIMTopicInfoToMap(topicInfo , moduleContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onTopicInfoChanged" , "groupListener" , data , uuid) , false);
        }

        @Override
        public void onGroupCounterChanged(String groupID, String key, long newValue) {
            JSONObject data = new JSONObject();
            try {
                data.put("groupID" , groupID);
                data.put("key" , key);
                // newValue is a long and is stored as a JSON number. key names the counter that
                // changed.
                data.put("newValue" , newValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(commonUtils.resultListener("onGroupCounterChanged" , "groupListener" , data , uuid) , false);
        }
    };

}
