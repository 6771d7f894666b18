/*
 * Stand-in for the instant-messaging SDK's change of one member.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
    String userID;
    long muteTime;

    public long getMuteTime() {
        return muteTime;
    }

    public String getUserID() {
        return userID;
    }
}
