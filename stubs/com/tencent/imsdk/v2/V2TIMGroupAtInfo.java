/*
 * Stand-in for the instant-messaging SDK's @ of the user in a group conversation.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    long seq;
    int atType;

    public int getAtType() {
        return atType;
    }

    public long getSeq() {
        return seq;
    }
}
