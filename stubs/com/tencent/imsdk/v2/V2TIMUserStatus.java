/*
 * Stand-in for the instant-messaging SDK's online status of a user.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserStatus {
    String userID;
    int statusType;
    String customStatus;

    public String getCustomStatus() {
        return customStatus;
    }

    public int getStatusType() {
        return statusType;
    }

    public String getUserID() {
        return userID;
    }

    public void setCustomStatus(String customStatus) {
        this.customStatus = customStatus;
    }
}
