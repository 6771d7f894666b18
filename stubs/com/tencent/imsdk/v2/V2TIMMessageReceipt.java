/*
 * Stand-in for the instant-messaging SDK's read receipt of a message.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    String msgID;
    String userID;
    String groupID;
    long readCount;
    long unreadCount;
    long timestamp;

    public String getGroupID() {
        return groupID;
    }

    public String getMsgID() {
        return msgID;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public String getUserID() {
        return userID;
    }
}
