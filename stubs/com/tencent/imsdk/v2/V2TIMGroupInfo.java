/*
 * Stand-in for the instant-messaging SDK's group profile.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;

public class V2TIMGroupInfo {
    /** The fields that setters gave, which setGroupInfo changes. */
    final java.util.Set<String> changed = new java.util.HashSet<>();

    String groupID;
    String groupType;
    String groupName;
    String notification;
    String introduction;
    String faceUrl;
    boolean allMuted;
    String owner;
    long createTime;
    int groupAddOpt;
    int groupApproveOpt;
    long lastInfoTime;
    long lastMessageTime;
    int memberCount;
    int onlineCount;
    int role;
    int recvOpt;
    long joinTime;
    HashMap<String, byte[]> customInfo;
    boolean supportTopic;

    public long getCreateTime() {
        return createTime;
    }

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getGroupAddOpt() {
        return groupAddOpt;
    }

    public int getGroupApproveOpt() {
        return groupApproveOpt;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getIntroduction() {
        return introduction;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getLastInfoTime() {
        return lastInfoTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getNotification() {
        return notification;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public String getOwner() {
        return owner;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public int getRole() {
        return role;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public boolean isSupportTopic() {
        return supportTopic;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
        changed.add("allMuted");
    }

    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo;
        changed.add("customInfo");
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        changed.add("faceUrl");
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
        changed.add("groupAddOpt");
    }

    public void setGroupApproveOpt(int groupApproveOpt) {
        this.groupApproveOpt = groupApproveOpt;
        changed.add("groupApproveOpt");
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
        changed.add("groupID");
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        changed.add("groupName");
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
        changed.add("groupType");
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
        changed.add("introduction");
    }

    public void setNotification(String notification) {
        this.notification = notification;
        changed.add("notification");
    }

    public void setSupportTopic(boolean supportTopic) {
        this.supportTopic = supportTopic;
        changed.add("supportTopic");
    }
}
