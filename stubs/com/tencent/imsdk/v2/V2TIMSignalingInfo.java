/*
 * Stand-in for the instant-messaging SDK's signaling invitation.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMSignalingInfo {
    String inviteID;
    String inviter;
    List<String> inviteeList;
    String groupID;
    String data;
    int timeout;
    int actionType;

    public int getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getInviteID() {
        return inviteID;
    }

    public List<String> getInviteeList() {
        return inviteeList;
    }

    public String getInviter() {
        return inviter;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setInviteID(String inviteID) {
        this.inviteID = inviteID;
    }

    public void setInviteeList(List<String> inviteeList) {
        this.inviteeList = inviteeList;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
