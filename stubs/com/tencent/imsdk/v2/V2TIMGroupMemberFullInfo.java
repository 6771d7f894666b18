/*
 * Stand-in for the instant-messaging SDK's group member with role, custom info, mute and join time.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    HashMap<String, byte[]> customInfo;
    int role;
    long muteUntil;
    long joinTime;

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getMuteUntil() {
        return muteUntil;
    }

    public int getRole() {
        return role;
    }

    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }
}
