/*
 * Stand-in for the instant-messaging SDK's friend information of one user.
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    int resultCode;
    String resultInfo;
    int relation;
    V2TIMFriendInfo friendInfo;

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }

    public int getRelation() {
        return relation;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
