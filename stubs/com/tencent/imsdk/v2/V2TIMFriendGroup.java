/*
 * Stand-in for the instant-messaging SDK's friend group.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendGroup {
    String name;
    long friendCount;
    List<String> friendIDList;

    public long getFriendCount() {
        return friendCount;
    }

    public List<String> getFriendIDList() {
        return friendIDList;
    }

    public String getName() {
        return name;
    }
}
