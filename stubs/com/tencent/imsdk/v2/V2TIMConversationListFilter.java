/*
 * Stand-in for the instant-messaging SDK's filter of conversations.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    int conversationType;
    String conversationGroup;
    long markType;
    boolean hasUnreadCount;
    boolean hasGroupAtInfo;

    public String getConversationGroup() {
        return conversationGroup;
    }

    public int getConversationType() {
        return conversationType;
    }

    public boolean getHasGroupAtInfo() {
        return hasGroupAtInfo;
    }

    public boolean getHasUnreadCount() {
        return hasUnreadCount;
    }

    public long getMarkType() {
        return markType;
    }

    public void setConversationGroup(String conversationGroup) {
        this.conversationGroup = conversationGroup;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setHasGroupAtInfo(boolean hasGroupAtInfo) {
        this.hasGroupAtInfo = hasGroupAtInfo;
    }

    public void setHasUnreadCount(boolean hasUnreadCount) {
        this.hasUnreadCount = hasUnreadCount;
    }

    public void setMarkType(long markType) {
        this.markType = markType;
    }
}
