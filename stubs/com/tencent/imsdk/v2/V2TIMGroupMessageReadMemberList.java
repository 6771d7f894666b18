/*
 * Stand-in for the instant-messaging SDK's page of members who read, or did not read, a group message.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMessageReadMemberList {
    long nextSeq;
    boolean finished;
    List<V2TIMGroupMemberInfo> memberInfoList;

    public List<V2TIMGroupMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }
}
