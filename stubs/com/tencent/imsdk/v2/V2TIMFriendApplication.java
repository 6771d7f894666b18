/*
 * Stand-in for the instant-messaging SDK's friend application.
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    String userID;
    String nickname;
    String faceUrl;
    long addTime;
    String addSource;
    String addWording;
    int type;

    public String getAddSource() {
        return addSource;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAddWording() {
        return addWording;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }
}
