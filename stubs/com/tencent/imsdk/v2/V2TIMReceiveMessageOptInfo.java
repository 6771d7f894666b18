/*
 * Stand-in for the instant-messaging SDK's receive option of a user.
 */
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
    String userID;
    int c2CReceiveMessageOpt;

    public int getC2CReceiveMessageOpt() {
        return c2CReceiveMessageOpt;
    }

    public String getUserID() {
        return userID;
    }
}
