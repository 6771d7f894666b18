/*
 * Stand-in for the instant-messaging SDK's application to join a group.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupApplication {
    String groupID;
    String fromUser;
    String fromUserNickName;
    String fromUserFaceUrl;
    String toUser;
    long addTime;
    String requestMsg;
    String handledMsg;
    int applicationType;
    int handleStatus;
    int handleResult;

    public long getAddTime() {
        return addTime;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getFromUserFaceUrl() {
        return fromUserFaceUrl;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public String getHandledMsg() {
        return handledMsg;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public String getToUser() {
        return toUser;
    }
}
