/*
 * Stand-in for the instant-messaging SDK's friend of the logged-in user.
 */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.HashMap;

public class V2TIMFriendInfo {
    String userID;
    String friendRemark;
    List<String> friendGroups;
    HashMap<String, byte[]> friendCustomInfo;
    V2TIMUserFullInfo userProfile;

    public HashMap<String, byte[]> getFriendCustomInfo() {
        return friendCustomInfo;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getUserID() {
        return userID;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }

    public void setFriendCustomInfo(HashMap<String, byte[]> friendCustomInfo) {
        this.friendCustomInfo = friendCustomInfo;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
