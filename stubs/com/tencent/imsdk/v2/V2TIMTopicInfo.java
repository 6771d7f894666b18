/*
 * Stand-in for the instant-messaging SDK's topic of a community.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMTopicInfo implements Cloneable {
    String topicID;
    String topicName;
    String topicFaceUrl;
    String introduction;
    String notification;
    boolean allMute;
    long selfMuteTime;
    String customString;
    int recvOpt;
    String draftText;
    long unreadCount;
    V2TIMMessage lastMessage;
    List<V2TIMGroupAtInfo> groupAtInfoList;

    /** The stored topic as one device holds it, so that its edits stay there until the server takes them. */
    V2TIMTopicInfo copy() {
        // Object.clone copies each field as it stands, so the setters of the copy change only the
        // copy, while lastMessage and groupAtInfoList stay the same objects in both.
        try {
            return (V2TIMTopicInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCustomString() {
        return customString;
    }

    public String getDraftText() {
        return draftText;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    public String getIntroduction() {
        return introduction;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public String getNotification() {
        return notification;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public long getSelfMuteTime() {
        return selfMuteTime;
    }

    public String getTopicFaceUrl() {
        return topicFaceUrl;
    }

    public String getTopicID() {
        return topicID;
    }

    public String getTopicName() {
        return topicName;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setAllMute(boolean allMute) {
        this.allMute = allMute;
    }

    public void setCustomString(String customString) {
        this.customString = customString;
    }

    public void setDraft(String draftText) {
        this.draftText = draftText;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setTopicFaceUrl(String topicFaceUrl) {
        this.topicFaceUrl = topicFaceUrl;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
