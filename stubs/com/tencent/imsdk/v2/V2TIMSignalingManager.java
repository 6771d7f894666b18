/*
 * Stand-in for the instant-messaging SDK's signaling manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMSignalingManager {
    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        IMServer.notYet(callback, "invite");
        return null;
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        IMServer.notYet(callback, "inviteInGroup");
        return null;
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        IMServer.notYet(callback, "cancel");
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        IMServer.notYet(callback, "accept");
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        IMServer.notYet(callback, "reject");
    }

    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        return null;
    }

    public void addInvitedSignaling(V2TIMSignalingInfo info, V2TIMCallback callback) {
        IMServer.notYet(callback, "addInvitedSignaling");
    }

    public void modifyInvitation(String inviteID, String data, V2TIMCallback callback) {
        IMServer.notYet(callback, "modifyInvitation");
    }

    public void addSignalingListener(V2TIMSignalingListener listener) {
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
    }
}
