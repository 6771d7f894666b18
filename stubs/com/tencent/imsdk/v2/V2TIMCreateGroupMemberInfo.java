/*
 * Stand-in for the instant-messaging SDK's member given when a group is created.
 */
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role;

    public void setRole(int role) {
        this.role = role;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
