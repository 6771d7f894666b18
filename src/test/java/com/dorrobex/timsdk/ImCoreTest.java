/*
 * Tests of the core IM SDK calls (init, listeners, login, alerts, simple messages, profiles and
 * the log file), plus the shared helpers the other test classes import statically. fresh gives a
 * script that starts uninitialised, and INIT and login build command lines. The answers under a
 * command head are of two kinds: call replies, which carry a "code", and listener events, which
 * carry a "listenerUuid". result reads the newest reply, and the two events methods read the event
 * types in order.
 */
package com.dorrobex.timsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ImCoreTest {
    /**
     * The listener uuid "sdk" is where the connection and self-info events of an INIT-ed session
     * are looked up.
     */
    static final String INIT = "timSDK.initSDK {\"sdkAppID\": 1400000001, \"uuid\": \"sdk\"}";

    /** A host whose IM SDK starts uninitialised and logged out. */
    static Script fresh(String... lines) throws Exception {
        // Lines run in the order given, and run returns the Script itself, which is what lets
        // calls chain.
        return new Script().run("timSDK.unInitSDK {}").run(lines);
    }

    static String login(String user) {
        // The user ID goes between the JSON quotes as is, and the userSig is always "sig".
        // login("") is how a test sends an empty user.
        return "timSDK.login {\"userID\": \"" + user + "\", \"userSig\": \"sig\"}";
    }

    /** The event types that listeners sent under head, in order. */
    static List<String> events(Script script, String head) throws Exception {
        // Takes every listener event under head, whichever listener sent it. Call replies carry no
        // listenerUuid and are skipped.
        return script.answers(head).stream().filter(a -> a.has("listenerUuid")).map(a -> a.optString("type"))
            .collect(Collectors.toList());
    }

    /** The event types that the listener of that uuid sent, in order. */
    static List<String> events(Script script, String head, String uuid) throws Exception {
        // optString yields "" for replies without a listenerUuid, so they never match a non-empty
        // uuid. A null uuid throws a NullPointerException.
        return script.answers(head).stream().filter(a -> uuid.equals(a.optString("listenerUuid")))
            .map(a -> a.optString("type")).collect(Collectors.toList());
    }

    static JSONObject result(Script script, String head) throws Exception {
        // Only replies to calls carry a code, so listener events under the same head are skipped.
        List<JSONObject> answers = script.answers(head).stream().filter(a -> a.has("code")).collect(Collectors.toList());
        // The newest reply wins. If head was never answered, the list is empty and get(-1) throws
        // IndexOutOfBoundsException.
        return answers.get(answers.size() - 1);
    }

    @Test
    public void initConnectsVersionTimeAndABadAppIdFails() throws Exception {
        Script script = fresh("timSDK.initSDK {\"sdkAppID\": 0, \"uuid\": \"bad\"}", INIT, "timSDK.getVersion {}",
            "timSDK.getServerTime {}");
        // sdkAppID 0 is refused with code -1, and the valid INIT that follows still connects.
        assertEquals(-1, script.answers("timSDK.initSDK").get(0).getInt("code"));
        assertEquals(List.of("onConnecting", "onConnectSuccess"), events(script, "timSDK.initSDK", "sdk"));
        assertEquals("7.0.0-stand-in", result(script, "timSDK.getVersion").getString("data"));
        long serverTime = result(script, "timSDK.getServerTime").getLong("data");
        // Server time is in seconds, and it must be within one day (86400 s) of the device clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - serverTime) < 86400);
        script.run("@wait 5", "timSDK.getServerTime {}");
        // "@wait 5" moves server time ahead by exactly five seconds.
        assertEquals(serverTime + 5, result(script, "timSDK.getServerTime").getLong("data"));

        script.run("timSDK.removeIMSDKListener {\"uuid\": \"sdk\"}", "timSDK.unInitSDK {}",
            "timSDK.initSDK {\"sdkAppID\": 1400000001, \"uuid\": \"sdk2\"}");
        // After "sdk" is removed and the SDK re-initialised, "sdk" still has just its first two
        // events and the new listener "sdk2" gets its own pair.
        assertEquals(List.of("onConnecting", "onConnectSuccess"), events(script, "timSDK.initSDK", "sdk"));
        assertEquals(List.of("onConnecting", "onConnectSuccess"), events(script, "timSDK.initSDK", "sdk2"));
    }

    @Test
    public void removingAListenerNeverAddedIsAnsweredWithSuccess() throws Exception {
        Script script = fresh(INIT);
        // Every one of the seven listener kinds answers code 0 for a uuid never added. The kind is
        // passed as the assertion message so a failure names it.
        for (String kind : List.of("IMSDK", "SimpleMsg", "Group", "AdvancedMsg", "Signaling", "Conversation", "Friend")) {
            script.run("timSDK.remove" + kind + "Listener {\"uuid\": \"never\"}");
            assertEquals(kind, 0, result(script, "timSDK.remove" + kind + "Listener").getInt("code"));
        }
    }

    @Test
    public void loginNeedsInitAndAUserAndLogoutEndsTheSession() throws Exception {
        Script script = fresh(login("ann"));
        // Login before init answers 6013, and an empty user after init answers 6017.
        assertEquals(6013, result(script, "timSDK.login").getInt("code"));
        script.run(INIT, login(""));
        assertEquals(6017, result(script, "timSDK.login").getInt("code"));
        script.run(login("ann"), "timSDK.getLoginUser {}", "timSDK.getLoginStatus {}");
        assertEquals("ann", result(script, "timSDK.getLoginUser").getString("data"));
        // Status 1 while logged in and 3 after logout; after logout the login-user reply has no
        // data at all.
        assertEquals(1, result(script, "timSDK.getLoginStatus").getInt("data"));
        script.run("timSDK.logout {}", "timSDK.getLoginUser {}", "timSDK.getLoginStatus {}");
        assertFalse(result(script, "timSDK.getLoginUser").has("data"));
        assertEquals(3, result(script, "timSDK.getLoginStatus").getInt("data"));
    }

    @Test
    public void theAlertAnswersWhenItsButtonIsPressed() throws Exception {
        Script script = fresh("timSDK.showAlert {\"msg\": \"Go?\"}", "timSDK.showAlert {\"msg\": \"Again\"}");
        // No alert is answered while its dialog is up.
        assertTrue(script.answers("timSDK.showAlert").isEmpty());
        script.run("@tap-dialog");
        // One tap answers only the first alert, with buttonIndex 1. The second stays unanswered,
        // so the list has one element.
        assertEquals(List.of("{\"buttonIndex\":1}"), script.answers("timSDK.showAlert").stream().map(Object::toString)
            .collect(Collectors.toList()));
    }

    @Test
    public void simpleC2CMessagesReachTheReceiversListener() throws Exception {
        // bea adds listener s1 and logs out, then cid sends her a text and a custom message and
        // sends a note to itself. s1 gets the two messages for bea and not cid's note.
        Script script = fresh(INIT, login("bea"), "timSDK.addSimpleMsgListener {\"uuid\": \"s1\"}", "timSDK.logout {}",
            login("cid"), "timSDK.sendC2CTextMessage {\"text\": \"hi bea\", \"userID\": \"bea\"}",
            "timSDK.sendC2CCustomMessage {\"customdata\": \"ping\", \"userID\": \"bea\"}",
            "timSDK.sendC2CTextMessage {\"text\": \"note\", \"userID\": \"cid\"}");
        List<JSONObject> received = script.answers("timSDK.addSimpleMsgListener");
        assertEquals(2, received.size());
        assertEquals("hi bea", received.get(0).getJSONObject("data").getString("text"));
        assertEquals("cid", received.get(0).getJSONObject("data").getJSONObject("sender").getString("userID"));
        assertEquals("onRecvC2CCustomMessage", received.get(1).getString("type"));
        assertEquals("ping", received.get(1).getJSONObject("data").getString("customData"));
        assertEquals("cid", result(script, "timSDK.sendC2CTextMessage").getJSONObject("data").getString("sender"));

        script.run("timSDK.addSimpleMsgListener {\"uuid\": \"s2\"}", "timSDK.sendC2CTextMessage {\"text\": \"to me\", \"userID\": \"cid\"}",
            "timSDK.removeSimpleMsgListener {\"uuid\": \"s2\"}", "timSDK.sendC2CTextMessage {\"text\": \"unheard\", \"userID\": \"cid\"}");
        // subList(2, …) drops s1's two events, leaving those of s2, added by cid. Exactly one is
        // left: the text sent while s2 was registered. Nothing comes after it is removed.
        List<JSONObject> mine = script.answers("timSDK.addSimpleMsgListener").subList(2, script.answers("timSDK.addSimpleMsgListener").size());
        assertEquals(1, mine.size());
        assertEquals("to me", mine.get(0).getJSONObject("data").getString("text"));
    }

    @Test
    public void profilesAndStatusWithTheirEvents() throws Exception {
        Script script = fresh(INIT, login("dan"), "timSDK.addIMSDKListener {\"uuid\": \"dan-sdk\"}",
            "timSDK.subscribeUserStatus {\"userIDList\": [\"eve\"]}", "timSDK.logout {}",
            login("eve"), "timSDK.setSelfInfo {\"nickName\": \"Eve\", \"gender\": 2, \"customInfo\": {\"k\": \"v\"}}",
            "timSDK.setSelfStatus {\"status\": \"away\"}", "timSDK.getUsersInfo {\"userIDList\": [\"eve\", \"nobody-here\"]}",
            "timSDK.getUserStatus {\"userIDList\": [\"eve\", \"dan\"]}");
        JSONObject eve = result(script, "timSDK.getUsersInfo").getJSONArray("data").getJSONObject(0);
        assertEquals("Eve", eve.getString("nickName"));
        assertEquals(2, eve.getInt("gender"));
        // The unknown user ID "nobody-here" is left out, so only eve's profile comes back.
        assertEquals(1, result(script, "timSDK.getUsersInfo").getJSONArray("data").length());
        // dan is logged out here and shows statusType 2 with an empty customStatus. eve shows
        // statusType 1 with her custom status "away".
        assertEquals("[{\"customStatus\":\"away\",\"statusType\":1,\"userID\":\"eve\"},{\"customStatus\":\"\",\"statusType\":2,\"userID\":\"dan\"}]",
            result(script, "timSDK.getUserStatus").getJSONArray("data").toString());
        assertEquals(List.of("onUserStatusChanged", "onUserStatusChanged"), events(script, "timSDK.addIMSDKListener"));
        // eve's setSelfInfo raised onSelfInfoUpdated on the "sdk" listener registered by INIT.
        assertEquals(List.of("onConnecting", "onConnectSuccess", "onSelfInfoUpdated"), events(script, "timSDK.initSDK", "sdk"));

        script.run("timSDK.logout {}", login("dan"), "timSDK.unsubscribeUserStatus {\"userIDList\": [\"eve\"]}", "timSDK.logout {}", login("eve"));
        // eve's log-out before the unsubscribe was still heard; her log-in after it is not
        assertEquals(3, events(script, "timSDK.addIMSDKListener").size());
    }

    @Test
    public void everyAnswerLeavesItsTraceInTheLogFile() throws Exception {
        // The returned script is not needed, because only the log file written by the answers is
        // checked.
        fresh(INIT, "timSDK.getVersion {}");
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "imsdk/log/tencent_im_apicloud_sdk.log");
        // Uses the platform default charset. Passing the whole text as the assertion message shows
        // the log when a check fails.
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("methodName=getVersion"));
        assertTrue(text, text.contains("\"type\":\"onConnectSuccess\""));
    }
}
