/*
 * Stand-in for the instant-messaging SDK's user seen as a sender.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    String userID;
    String nickName;
    String faceUrl;

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserID() {
        return userID;
    }
}
