/*
 * Stand-in for the instant-messaging SDK's group manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        IMServer.notYet(callback, "createGroup");
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        IMServer.notYet(callback, "getJoinedGroupList");
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        IMServer.notYet(callback, "getGroupsInfo");
    }

    public void searchGroups(V2TIMGroupSearchParam searchParam, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        IMServer.notYet(callback, "searchGroups");
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupInfo");
    }

    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        IMServer.notYet(callback, "initGroupAttributes");
    }

    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupAttributes");
    }

    public void deleteGroupAttributes(String groupID, List<String> keys, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteGroupAttributes");
    }

    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        IMServer.notYet(callback, "getGroupAttributes");
    }

    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        IMServer.notYet(callback, "getGroupOnlineMemberCount");
    }

    public void setGroupCounters(String groupID, HashMap<String, Long> counters, V2TIMValueCallback<Map<String, Long>> callback) {
        IMServer.notYet(callback, "setGroupCounters");
    }

    public void getGroupCounters(String groupID, List<String> keys, V2TIMValueCallback<Map<String, Long>> callback) {
        IMServer.notYet(callback, "getGroupCounters");
    }

    public void increaseGroupCounter(String groupID, String key, long value, V2TIMValueCallback<Map<String, Long>> callback) {
        IMServer.notYet(callback, "increaseGroupCounter");
    }

    public void decreaseGroupCounter(String groupID, String key, long value, V2TIMValueCallback<Map<String, Long>> callback) {
        IMServer.notYet(callback, "decreaseGroupCounter");
    }

    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        IMServer.notYet(callback, "getGroupMemberList");
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        IMServer.notYet(callback, "getGroupMembersInfo");
    }

    public void searchGroupMembers(V2TIMGroupMemberSearchParam param, V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        IMServer.notYet(callback, "searchGroupMembers");
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupMemberInfo");
    }

    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        IMServer.notYet(callback, "muteGroupMember");
    }

    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        IMServer.notYet(callback, "inviteUserToGroup");
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        IMServer.notYet(callback, "kickGroupMember");
    }

    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupMemberRole");
    }

    public void markGroupMemberList(String groupID, List<String> memberIDList, int markType, boolean enableMark, V2TIMCallback callback) {
        IMServer.notYet(callback, "markGroupMemberList");
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        IMServer.notYet(callback, "transferGroupOwner");
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        IMServer.notYet(callback, "getGroupApplicationList");
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        IMServer.notYet(callback, "acceptGroupApplication");
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        IMServer.notYet(callback, "refuseGroupApplication");
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupApplicationRead");
    }

    public void getJoinedCommunityList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        IMServer.notYet(callback, "getJoinedCommunityList");
    }

    public void createTopicInCommunity(String groupID, V2TIMTopicInfo topicInfo, V2TIMValueCallback<String> callback) {
        IMServer.notYet(callback, "createTopicInCommunity");
    }

    public void deleteTopicFromCommunity(String groupID, List<String> topicIDList, V2TIMValueCallback<List<V2TIMTopicOperationResult>> callback) {
        IMServer.notYet(callback, "deleteTopicFromCommunity");
    }

    public void setTopicInfo(V2TIMTopicInfo topicInfo, V2TIMCallback callback) {
        IMServer.notYet(callback, "setTopicInfo");
    }

    public void getTopicInfoList(String groupID, List<String> topicIDList, V2TIMValueCallback<List<V2TIMTopicInfoResult>> callback) {
        IMServer.notYet(callback, "getTopicInfoList");
    }

    void addListener(V2TIMGroupListener listener) {
    }

    void removeListener(V2TIMGroupListener listener) {
    }

    void join(String groupID, String message, V2TIMCallback callback) {
        IMServer.notYet(callback, "joinGroup");
    }

    void quit(String groupID, V2TIMCallback callback) {
        IMServer.notYet(callback, "quitGroup");
    }

    void dismiss(String groupID, V2TIMCallback callback) {
        IMServer.notYet(callback, "dismissGroup");
    }

    void sendSimple(V2TIMMessage message, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.notYet(callback, "sendGroupMessage");
    }
}
