/*
 * Stand-in for the instant-messaging SDK's result of a friend operation on one user.
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    String userID;
    int resultCode;
    String resultInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public String getUserID() {
        return userID;
    }
}
