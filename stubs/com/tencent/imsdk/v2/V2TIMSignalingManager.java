/*
 * Stand-in for the instant-messaging SDK's signaling manager: invitations kept by the server
 * stand-in with their inviter, invitees (each waiting, accepted, rejected or timed out), group,
 * data and time-out. invite and inviteInGroup give the new invitation's id at once and answer
 * their callback later on the main looper. Unless online users only are meant, each step is also a
 * custom message in the conversation, which getSignalingInfo reads back. The signaling listeners of
 * the users concerned hear of each step, and of the time-out when it passes.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMSignalingManager {
    static final int ACTION_INVITE = 1;
    static final int ACTION_CANCEL = 2;
    static final int ACTION_ACCEPT = 3;
    static final int ACTION_REJECT = 4;
    static final int ACTION_TIMEOUT = 5;

    /** The business id that marks a custom message as a signaling step. */
    static final String SIGNALING = "signaling";

    private enum State { WAITING, ACCEPTED, REJECTED, TIMEOUT }

    /** One invitation as the server keeps it. */
    static final class Invitation {
        String inviteID;
        String inviter;
        String groupID;
        String data;
        int timeout;
        boolean onlineUserOnly;
        boolean cancelled;
        final Map<String, State> invitees = new LinkedHashMap<>();
    }

    private final IMServer server = IMServer.get();
    final List<IMServer.Owned<V2TIMSignalingListener>> listeners = new ArrayList<>();
    private final Map<String, Invitation> invitations = new LinkedHashMap<>();
    private int nextInvite = 1;

    public void addSignalingListener(V2TIMSignalingListener listener) {
        IMServer.add(listeners, listener, server.loginUser);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        IMServer.remove(listeners, listener);
    }

    /**
     * offlinePushInfo is never read in this stub, while the SDK uses it for the push notification
     * that an offline invitee gets.
     */
    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout,
        V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return null;
        }
        if (invitee == null || invitee.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "no invitee");
            return null;
        }
        List<String> invitees = new ArrayList<>();
        invitees.add(invitee);
        return start(null, invitees, data, onlineUserOnly, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return null;
        }
        java.util.Collection<String> members = server.groupMembers(groupID);
        if (members == null || !members.contains(server.loginUser) || inviteeList == null || inviteeList.isEmpty()
            || !members.containsAll(inviteeList)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "inviter and invitees must be members of " + groupID);
            return null;
        }
        return start(groupID, inviteeList, data, onlineUserOnly, timeout, callback);
    }

    private String start(String groupID, List<String> invitees, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        Invitation invitation = new Invitation();
        invitation.inviteID = "invite-" + (nextInvite++);
        invitation.inviter = server.loginUser;
        invitation.groupID = groupID;
        invitation.data = data;
        invitation.timeout = timeout;
        invitation.onlineUserOnly = onlineUserOnly;
        for (String invitee : invitees) {
            server.ensureUser(invitee);
            invitation.invitees.put(invitee, State.WAITING);
        }
        invitations.put(invitation.inviteID, invitation);
        step(invitation, ACTION_INVITE, server.loginUser, data, invitees);
        List<String> list = new ArrayList<>(invitees);
        for (String invitee : invitees) {
            server.emit(listeners, invitee, l -> l.onReceiveNewInvitation(invitation.inviteID, invitation.inviter,
                groupID == null ? "" : groupID, list, data));
        }
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> timeOut(invitation), timeout * 1000L);
        }
        IMServer.ok(callback);
        return invitation.inviteID;
    }

    /** The invitees still waiting time out; they and the inviter hear of it. */
    private void timeOut(Invitation invitation) {
        List<String> late = new ArrayList<>();
        for (Map.Entry<String, State> entry : invitation.invitees.entrySet()) {
            if (entry.getValue() == State.WAITING && !invitation.cancelled) {
                entry.setValue(State.TIMEOUT);
                late.add(entry.getKey());
            }
        }
        if (late.isEmpty()) {
            return;
        }
        step(invitation, ACTION_TIMEOUT, invitation.inviter, invitation.data, late);
        for (String user : involved(invitation)) {
            if (user.equals(invitation.inviter) || late.contains(user)) {
                server.emit(listeners, user, l -> l.onInvitationTimeout(invitation.inviteID, late));
            }
        }
    }

    private static List<String> involved(Invitation invitation) {
        List<String> users = new ArrayList<>();
        users.add(invitation.inviter);
        users.addAll(invitation.invitees.keySet());
        return users;
    }

    /**
     * Records the step as a custom message from actor in the invitation's conversation (the group,
     * or the pair of inviter and invitee), unless only online users are meant.
     */
    private void step(Invitation invitation, int actionType, String actor, String data, List<String> invitees) {
        if (invitation.onlineUserOnly) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("businessID", SIGNALING).put("inviteID", invitation.inviteID).put("inviter", invitation.inviter)
                .put("groupID", invitation.groupID == null ? "" : invitation.groupID).put("inviteeList", new JSONArray(invitees))
                .put("data", data == null ? "" : data).put("timeout", invitation.timeout).put("actionType", actionType);
        } catch (org.json.JSONException ignored) {
            // keys are plain strings
        }
        V2TIMMessage message = server.newMessage(new V2TIMCustomElem(json.toString().getBytes(StandardCharsets.UTF_8), "", new byte[0]));
        if (invitation.groupID != null) {
            server.sendGroup(message, actor, invitation.groupID);
        } else {
            server.sendC2C(message, actor, actor.equals(invitation.inviter) ? invitees.get(0) : invitation.inviter);
        }
    }

    private Invitation invitation(String inviteID, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return null;
        }
        Invitation invitation = invitations.get(inviteID);
        if (invitation == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no invitation " + inviteID);
        }
        return invitation;
    }

    /** Only the inviter cancels, while someone still waits; the waiting invitees hear of it. */
    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        Invitation invitation = invitation(inviteID, callback);
        if (invitation == null) {
            return;
        }
        List<String> waiting = new ArrayList<>();
        for (Map.Entry<String, State> entry : invitation.invitees.entrySet()) {
            if (entry.getValue() == State.WAITING) {
                waiting.add(entry.getKey());
            }
        }
        if (!server.loginUser.equals(invitation.inviter) || invitation.cancelled || waiting.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, "only the inviter cancels an invitation that is still open");
            return;
        }
        invitation.cancelled = true;
        step(invitation, ACTION_CANCEL, invitation.inviter, data, waiting);
        for (String invitee : waiting) {
            server.emit(listeners, invitee, l -> l.onInvitationCancelled(inviteID, invitation.inviter, data));
        }
        IMServer.ok(callback);
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, State.ACCEPTED, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, State.REJECTED, callback);
    }

    /** A waiting invitee answers an open invitation; the inviter and the other invitees hear of it. */
    private void answer(String inviteID, String data, State state, V2TIMCallback callback) {
        Invitation invitation = invitation(inviteID, callback);
        if (invitation == null) {
            return;
        }
        String invitee = server.loginUser;
        if (invitation.cancelled || invitation.invitees.get(invitee) != State.WAITING) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, invitation.cancelled ? "invitation was cancelled"
                : invitee + " has no open invitation " + inviteID);
            return;
        }
        invitation.invitees.put(invitee, state);
        List<String> self = new ArrayList<>();
        self.add(invitee);
        step(invitation, state == State.ACCEPTED ? ACTION_ACCEPT : ACTION_REJECT, invitee, data, self);
        for (String user : involved(invitation)) {
            if (!user.equals(invitee)) {
                if (state == State.ACCEPTED) {
                    server.emit(listeners, user, l -> l.onInviteeAccepted(inviteID, invitee, data));
                } else {
                    server.emit(listeners, user, l -> l.onInviteeRejected(inviteID, invitee, data));
                }
            }
        }
        IMServer.ok(callback);
    }

    /** Changes the data of an invitation the logged-in user takes part in; the others hear of it. */
    public void modifyInvitation(String inviteID, String data, V2TIMCallback callback) {
        Invitation invitation = invitation(inviteID, callback);
        if (invitation == null) {
            return;
        }
        if (!involved(invitation).contains(server.loginUser)) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, server.loginUser + " takes no part in " + inviteID);
            return;
        }
        invitation.data = data;
        for (String user : involved(invitation)) {
            if (!user.equals(server.loginUser)) {
                server.emit(listeners, user, l -> l.onInvitationModified(inviteID, data));
            }
        }
        IMServer.ok(callback);
    }

    /** The signaling step a custom message carries, or null for any other message. */
    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        V2TIMCustomElem custom = msg == null ? null : msg.getCustomElem();
        if (custom == null || custom.data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(custom.data, StandardCharsets.UTF_8));
            if (!SIGNALING.equals(json.optString("businessID"))) {
                return null;
            }
            V2TIMSignalingInfo info = new V2TIMSignalingInfo();
            info.inviteID = json.getString("inviteID");
            info.inviter = json.getString("inviter");
            info.groupID = json.optString("groupID");
            info.inviteeList = new ArrayList<>();
            JSONArray invitees = json.getJSONArray("inviteeList");
            for (int i = 0; i < invitees.length(); i++) {
                info.inviteeList.add(invitees.getString(i));
            }
            info.data = json.optString("data");
            info.timeout = json.optInt("timeout");
            info.actionType = json.optInt("actionType");
            return info;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * Takes in an invitation known from elsewhere (an offline push, a message): one the server
     * does not know yet is opened for the invitees it names, without telling anyone.
     */
    public void addInvitedSignaling(V2TIMSignalingInfo info, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (info == null || info.inviteID == null || info.inviteID.isEmpty() || info.inviter == null) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "invitation without id or inviter");
            return;
        }
        if (!invitations.containsKey(info.inviteID)) {
            Invitation invitation = new Invitation();
            invitation.inviteID = info.inviteID;
            invitation.inviter = info.inviter;
            invitation.groupID = info.groupID == null || info.groupID.isEmpty() ? null : info.groupID;
            invitation.data = info.data;
            invitation.timeout = info.timeout;
            invitation.onlineUserOnly = true;
            for (String invitee : info.inviteeList == null ? new ArrayList<String>() : info.inviteeList) {
                invitation.invitees.put(invitee, State.WAITING);
            }
            invitations.put(info.inviteID, invitation);
        }
        IMServer.ok(callback);
    }
}
