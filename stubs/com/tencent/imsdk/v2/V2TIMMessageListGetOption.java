/*
 * Stand-in for the instant-messaging SDK's history query.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageListGetOption {
    int getType;
    String userID;
    String groupID;
    int count;
    V2TIMMessage lastMsg;
    long lastMsgSeq;
    long getTimeBegin;
    long getTimePeriod;
    List<Integer> messageTypeList;
    List<Long> messageSeqList;

    public void setCount(int count) {
        this.count = count;
    }

    public void setGetTimeBegin(long getTimeBegin) {
        this.getTimeBegin = getTimeBegin;
    }

    public void setGetTimePeriod(long getTimePeriod) {
        this.getTimePeriod = getTimePeriod;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
    }

    public void setMessageSeqList(List<Long> messageSeqList) {
        this.messageSeqList = messageSeqList;
    }

    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
