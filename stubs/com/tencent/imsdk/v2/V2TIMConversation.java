/*
 * Stand-in for the instant-messaging SDK's a conversation of the logged-in user.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversation {
    String conversationID;
    int type;
    String userID;
    String groupID;
    String groupType;
    String showName;
    String faceUrl;
    int recvOpt;
    int unreadCount;
    V2TIMMessage lastMessage;
    String draftText;
    long draftTimestamp;
    List<V2TIMGroupAtInfo> groupAtInfoList;
    boolean pinned;
    long orderKey;

    public String getConversationID() {
        return conversationID;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public long getOrderKey() {
        return orderKey;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public String getShowName() {
        return showName;
    }

    public int getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isPinned() {
        return pinned;
    }
}
