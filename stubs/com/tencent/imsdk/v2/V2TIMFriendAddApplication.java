/*
 * Stand-in for the instant-messaging SDK's request to add a friend.
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    String userID;
    String friendRemark;
    String addWording;
    String addSource;
    int addType;
    String friendGroup;

    public V2TIMFriendAddApplication(String userID) {
        this.userID = userID;
    }

    public void setAddSource(String addSource) {
        this.addSource = addSource;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public void setFriendGroup(String friendGroup) {
        this.friendGroup = friendGroup;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
