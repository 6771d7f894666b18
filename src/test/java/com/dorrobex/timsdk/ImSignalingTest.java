/*
 * Drives the signaling API through scripted steps, each a call name with JSON arguments, and
 * checks the answer codes and the listener events each user receives. Helpers from the core and
 * group tests start a fresh script, add steps, and read answers back by call name. Later steps
 * paste in invitation IDs taken from the invite answers, so the calls must run in the order
 * written. Each listener is registered with a uuid equal to its user ID, and events are looked up
 * per user by that uuid.
 */
package com.dorrobex.timsdk;

import static com.dorrobex.timsdk.ImCoreTest.INIT;
import static com.dorrobex.timsdk.ImCoreTest.events;
import static com.dorrobex.timsdk.ImCoreTest.fresh;
import static com.dorrobex.timsdk.ImCoreTest.login;
import static com.dorrobex.timsdk.ImCoreTest.result;
import static com.dorrobex.timsdk.ImGroupsTest.as;
import static com.dorrobex.timsdk.ImGroupsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImSignalingTest {
    /** invitee listens; inviter listens and invites them with that time-out. */
    static Script invited(String inviter, String invitee, int timeout) throws Exception {
        // The invitee logs in and registers its listener before the inviter's steps run, so the
        // invitation's arrival can be seen among the invitee's events.
        Script script = fresh(INIT, login(invitee), "timSDK.addSignalingListener {\"uuid\": \"" + invitee + "\"}");
        return run(script, as(inviter), "timSDK.addSignalingListener {\"uuid\": \"" + inviter + "\"}",
            "inv = timSDK.invite {\"invitee\": \"" + invitee + "\", \"data\": \"d\", \"onlineUserOnly\": false, \"timeout\": " + timeout + "}");
    }

    @Test
    public void invitationsAreAnsweredCancelledModifiedAndReadFromTheirMessages() throws Exception {
        Script script = invited("a25", "b25", 0);
        // The invite answer's data field carries the new invitation ID, which every later step
        // needs as inviteID.
        String id = result(script, "timSDK.invite").getString("data");
        assertTrue(id.startsWith("invite-"));
        // The name h binds the history answer, so the getSignalingInfo step can take its first
        // message ID through the {{h.data.0.msgID}} placeholder. The info asserted below is
        // therefore read back from the invitation's own message.
        run(script, "timSDK.modifyInvitation {\"inviteID\": \"" + id + "\", \"data\": \"new\"}",
            "timSDK.getC2CHistoryMessageList {\"userID\": \"b25\", \"count\": 1, \"lastMsgID\": \"none\"}",
            "h = timSDK.getHistoryMessageList {\"getType\": 1, \"userID\": \"b25\", \"count\": 1, \"lastMsgSeq\": -1}",
            "timSDK.getSignalingInfo {\"msgID\": \"{{h.data.0.msgID}}\"}",
            as("b25"), "timSDK.reject {\"inviteID\": \"" + id + "\", \"data\": \"busy\"}",
            "timSDK.accept {\"inviteID\": \"" + id + "\", \"data\": \"\"}",
            "timSDK.addInvitedSignaling {\"info\": {\"inviteID\": \"elsewhere-1\", \"groupID\": \"\", \"inviter\": \"a25\", \"inviteeList\": [\"b25\"], "
                + "\"data\": \"x\", \"timeout\": 0, \"actionType\": 1}}",
            "timSDK.accept {\"inviteID\": \"elsewhere-1\", \"data\": \"\"}");
        JSONObject info = result(script, "timSDK.getSignalingInfo").getJSONObject("data");
        assertEquals(id, info.getString("inviteID"));
        assertEquals(1, info.getInt("actionType"));
        assertEquals("[\"b25\"]", info.getJSONArray("inviteeList").toString());
        // The first accept is read with answers(...).get(0) and the last with result. Accepting
        // after the reject is expected to give 10007, while accepting the invitation registered
        // through addInvitedSignaling gives 0.
        assertEquals(List.of(0, 10007, 0, 0), List.of(result(script, "timSDK.reject").getInt("code"),
            script.answers("timSDK.accept").get(0).getInt("code"), result(script, "timSDK.addInvitedSignaling").getInt("code"),
            result(script, "timSDK.accept").getInt("code")));
        // b25 hears the invitation and its change. a25 hears one acceptance, though two accepts
        // were sent and the first was refused.
        assertEquals(List.of("onReceiveNewInvitation", "onInvitationModified"), events(script, "timSDK.addSignalingListener", "b25"));
        assertEquals(List.of("onInviteeRejected", "onInviteeAccepted"), events(script, "timSDK.addSignalingListener", "a25"));
    }

    @Test
    public void onlyTheInviterCancelsAndACancelledInvitationCannotBeAccepted() throws Exception {
        Script script = invited("a25c", "b25c", 0);
        String id = result(script, "timSDK.invite").getString("data");
        // The invitee's cancel runs first and must fail with 10007, which leaves the invitation
        // open for the inviter's own cancel; only after that is the accept refused.
        run(script, as("b25c"), "timSDK.cancel {\"inviteID\": \"" + id + "\", \"data\": \"\"}", as("a25c"),
            "timSDK.cancel {\"inviteID\": \"" + id + "\", \"data\": \"bye\"}", as("b25c"),
            "timSDK.accept {\"inviteID\": \"" + id + "\", \"data\": \"\"}");
        assertEquals(10007, script.answers("timSDK.cancel").get(0).getInt("code"));
        assertEquals(0, result(script, "timSDK.cancel").getInt("code"));
        assertEquals("invitation was cancelled", result(script, "timSDK.accept").getString("desc"));
        assertEquals(List.of("onReceiveNewInvitation", "onInvitationCancelled"), events(script, "timSDK.addSignalingListener", "b25c"));
    }

    @Test
    public void groupInvitationsTimeOutAndCannotBeAcceptedAfter() throws Exception {
        Script script = fresh(INIT, login("b25g"), "timSDK.addSignalingListener {\"uuid\": \"b25g\"}");
        // x25 is not among the members created here, and inviting it is expected to fail with
        // 6017. The wait of 6 outlasts the timeout of 5 given to member b25g.
        run(script, as("a25g"), "timSDK.createGroup {\"groupID\": \"g25\", \"groupType\": \"Work\", \"memberListMap\": [{\"userID\": \"b25g\", \"role\": 200}]}",
            "timSDK.inviteInGroup {\"groupID\": \"g25\", \"inviteeList\": [\"x25\"], \"data\": \"\", \"timeout\": 5}",
            "timSDK.inviteInGroup {\"groupID\": \"g25\", \"inviteeList\": [\"b25g\"], \"data\": \"\", \"onlineUserOnly\": true, \"timeout\": 5}",
            "@wait 6", as("b25g"));
        List<JSONObject> invites = script.answers("timSDK.inviteInGroup");
        assertEquals(6017, invites.get(0).getInt("code"));
        String id = invites.get(1).getString("data");
        // Accepting after the timeout gives 10007, the same code as accepting a rejected
        // invitation.
        script.run("timSDK.accept {\"inviteID\": \"" + id + "\", \"data\": \"\"}");
        assertEquals(10007, result(script, "timSDK.accept").getInt("code"));
        assertEquals(List.of("onReceiveNewInvitation", "onInvitationTimeout"), events(script, "timSDK.addSignalingListener", "b25g"));
    }

    @Test
    public void offlinePushSettingsAndAppStateNeedASessionAndValidValues() throws Exception {
        // doBackground before INIT is expected to fail with 6013. After login, a businessID of 0
        // fails with 6017, while 7 succeeds.
        Script script = fresh("timSDK.doBackground {\"unreadCount\": 1}", INIT, login("u33"),
            "timSDK.setOfflinePushConfig {\"businessID\": 0, \"token\": \"t\"}",
            "timSDK.setOfflinePushConfig {\"businessID\": 7, \"token\": \"t\", \"isTPNSToken\": true}",
            "timSDK.doBackground {\"unreadCount\": 3}", "timSDK.doForeground {}");
        assertEquals(6013, script.answers("timSDK.doBackground").get(0).getInt("code"));
        assertEquals(6017, script.answers("timSDK.setOfflinePushConfig").get(0).getInt("code"));
        assertEquals(0, result(script, "timSDK.setOfflinePushConfig").getInt("code"));
        assertEquals(0, result(script, "timSDK.doBackground").getInt("code"));
        assertEquals(0, result(script, "timSDK.doForeground").getInt("code"));
    }
}
