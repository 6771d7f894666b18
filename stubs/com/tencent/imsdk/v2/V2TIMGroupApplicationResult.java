/*
 * Stand-in for the instant-messaging SDK's list of group applications.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupApplicationResult {
    int unreadCount;
    List<V2TIMGroupApplication> groupApplicationList;

    public List<V2TIMGroupApplication> getGroupApplicationList() {
        return groupApplicationList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
