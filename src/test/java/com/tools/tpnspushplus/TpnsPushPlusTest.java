/*
 * Tests the tpnsPushPlus bridge methods as the page would call them: initialization, registration
 * and the per-device data APIs. Each command runs through a Script, and its answer is read back
 * with last(). registered() prepares the initSdk-then-registerPush pair that the account, tag and
 * attribute tests need. data() pulls result.data out of an answer. The notification test checks
 * the system NotificationManager through Robolectric shadows and the badge through shared
 * preferences.
 */
package com.tools.tpnspushplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import host.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TpnsPushPlusTest {
    /**
     * Two commands joined by a newline; registered() splits and runs them in order, with initSdk
     * first because registerPush fails without the access id and key.
     */
    private static final String REGISTERED = "tpnsPushPlus.initSdk {}\ntpnsPushPlus.registerPush {}";

    private static Script registered() throws Exception {
        return new Script().run(REGISTERED.split("\n"));
    }

    private static Object data(JSONObject answer) throws Exception {
        // Reads result.data, which even refused calls fill, as clearTags shows with its operation
        // name.
        return answer.getJSONObject("result").get("data");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void initSdkStoresTheFeatureValuesAndFailsWithoutAnAccessId() throws Exception {
        // The expected id and key are those the default Script host supplies, and enableShowInMsg
        // is stored into XGPushConfig.
        Script script = new Script().run("tpnsPushPlus.initSdk {\"enableShowInMsg\": true}");
        assertEquals("onInit", script.last("tpnsPushPlus.initSdk").getString("eventType"));
        assertEquals(1580000001L, XGPushConfig.getAccessId(app()));
        assertEquals("AEXAMPLEKEY1", XGPushConfig.getAccessKey(app()));
        assertTrue(XGPushConfig.isShowInMsgEnabled(app()));

        // A widget without an access id makes initSdk parse a null string; the Script records the
        // exception as its last line instead of failing the test.
        Script noId = new Script(new File("examples/host/widget-noid")).run("tpnsPushPlus.initSdk {}");
        assertEquals("tpnsPushPlus.initSdk -> exception java.lang.NumberFormatException: Cannot parse null string",
            noId.lines.get(noId.lines.size() - 1));
    }

    @Test
    public void registerGivesTheStoredTokenAndUnregisterEndsTheOperations() throws Exception {
        Script script = registered().run("tpnsPushPlus.getToken {}");
        String token = (String) data(script.last("tpnsPushPlus.registerPush"));
        // The token is 40 characters long, and registering starts TpnsPushPlusService.
        assertEquals(40, token.length());
        assertTrue(script.lines.stream().anyMatch(l -> l.startsWith("host -> started ") && l.contains("TpnsPushPlusService")));
        // getToken puts the stored token under result.token, not under data.
        assertEquals(token, script.last("tpnsPushPlus.getToken").getJSONObject("result").getString("token"));

        // After unregisterPush succeeds, later operations answer ERROR_UNREGISTERED with the
        // operation's name as data.
        script.run("tpnsPushPlus.unregisterPush {}", "tpnsPushPlus.clearTags {}");
        assertTrue(script.last("tpnsPushPlus.unregisterPush").getBoolean("status"));
        JSONObject refused = script.last("tpnsPushPlus.clearTags");
        assertEquals(XGPushManager.ERROR_UNREGISTERED, refused.getInt("code"));
        assertEquals("clearTags", data(refused));
    }

    @Test
    public void registerNeedsTheAccessIdAndKey() throws Exception {
        // Without initSdk there is no access id or key, so registerPush fails with ERROR_ACCESS.
        Script script = new Script().run("tpnsPushPlus.registerPush {}");
        JSONObject answer = script.last("tpnsPushPlus.registerPush");
        assertFalse(answer.getBoolean("status"));
        assertEquals(XGPushManager.ERROR_ACCESS, answer.getInt("code"));
    }

    @Test
    public void accountsAndPhoneNumberAreStored() throws Exception {
        Script script = registered().run(
            "tpnsPushPlus.upsertAccounts {\"accounts\": {\"0\": \"alice\", \"1\": \"a@example.org\"}}",
            "tpnsPushPlus.upsertPhoneNumber {\"phoneNumber\": \"13800000000\"}",
            "tpnsPushPlus.delAccounts {\"accountTypes\": [1]}");
        // Each account answer returns the whole stored map keyed by account type.
        assertEquals("{\"0\":\"alice\",\"1\":\"a@example.org\"}", data(script.last("tpnsPushPlus.upsertAccounts")).toString());
        // A bare number gets the +86 prefix.
        assertEquals("+8613800000000", data(script.last("tpnsPushPlus.upsertPhoneNumber")));
        // Deleting type 1 leaves only type 0.
        assertEquals("{\"0\":\"alice\"}", data(script.last("tpnsPushPlus.delAccounts")).toString());
        script.run("tpnsPushPlus.clearAccounts {}");
        assertEquals("{}", data(script.last("tpnsPushPlus.clearAccounts")).toString());
    }

    @Test
    public void tagsAreAppendedDeletedReplacedQueriedAndPaged() throws Exception {
        Script script = registered().run(
            "tpnsPushPlus.appendTags {\"tags\": [\"a\", \"b\", \"c\"]}",
            "tpnsPushPlus.delTags {\"tags\": [\"b\"]}",
            "tpnsPushPlus.queryTags {}");
        // Tag answers return the remaining list in insertion order.
        assertEquals("[\"a\",\"c\"]", data(script.last("tpnsPushPlus.queryTags")).toString());

        script.run("tpnsPushPlus.clearAndAppendTags {\"tags\": [\"x\", \"y\", \"z\"]}",
            "tpnsPushPlus.queryTags {\"pageIndex\": 1, \"pageSize\": 2}");
        // pageIndex counts from 0: with pageSize 2, page 1 holds only the third tag, and page 2 is
        // empty.
        assertEquals("[\"z\"]", data(script.last("tpnsPushPlus.queryTags")).toString());
        script.run("tpnsPushPlus.queryTags {\"pageIndex\": 2, \"pageSize\": 2}");
        assertEquals("[]", data(script.last("tpnsPushPlus.queryTags")).toString());
        script.run("tpnsPushPlus.queryTags {\"pageSize\": 0}");
        // A pageSize of 0 is rejected with ERROR_INPUT.
        assertEquals(XGPushManager.ERROR_INPUT, script.last("tpnsPushPlus.queryTags").getInt("code"));

        script.run("tpnsPushPlus.clearTags {}");
        assertEquals("[]", data(script.last("tpnsPushPlus.clearTags")).toString());
    }

    @Test
    public void attributesAreUpsertedDeletedReplacedAndCleared() throws Exception {
        Script script = registered().run(
            "tpnsPushPlus.upsertAttributes {\"attributes\": {\"level\": 3, \"city\": \"Oslo\"}}",
            "tpnsPushPlus.delAttributes {\"attributeKeys\": [\"city\"]}");
        // Values are stored as strings, so 3 comes back as "3", and the expected key order puts
        // city before level.
        assertEquals("{\"city\":\"Oslo\",\"level\":\"3\"}", data(script.last("tpnsPushPlus.upsertAttributes")).toString());
        assertEquals("{\"level\":\"3\"}", data(script.last("tpnsPushPlus.delAttributes")).toString());
        // clearAndAppend drops level and keeps only the new attribute.
        script.run("tpnsPushPlus.clearAndAppendAttributes {\"attributes\": {\"vip\": \"yes\"}}");
        assertEquals("{\"vip\":\"yes\"}", data(script.last("tpnsPushPlus.clearAndAppendAttributes")).toString());
        script.run("tpnsPushPlus.clearAttributes {}");
        assertEquals("{}", data(script.last("tpnsPushPlus.clearAttributes")).toString());
    }

    @Test
    public void localNotificationsChannelsAndBadge() throws Exception {
        // These local calls run without initSdk or registerPush.
        Script script = new Script().run(
            "tpnsPushPlus.createNotificationChannel {\"channelId\": \"news\", \"channelName\": \"News\", \"params\": {\"enableSound\": false}}",
            "tpnsPushPlus.addLocalNotifications {\"title\": \"Hi\", \"body\": \"Text\", \"params\": {\"room\": \"42\", \"who\": \"bob\"}}",
            "tpnsPushPlus.setBadge {\"badgeNumber\": 4}",
            "tpnsPushPlus.setBadge {}");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", manager.getNotificationChannel("news").getName());
        // enableSound false leaves the channel with no sound.
        assertEquals(null, manager.getNotificationChannel("news").getSound());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hi", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap intent opens LauncherUI with every params entry as a string extra.
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("com.uzmap.pkg.LauncherUI", intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("room"));
        assertEquals("bob", intent.getStringExtra("who"));
        // The badge is written to the tpush.config preferences; setBadge with no badgeNumber
        // leaves the earlier 4 in place.
        assertEquals(4, app().getSharedPreferences("tpush.config", Context.MODE_PRIVATE).getInt("badge", -1));

        script.run("tpnsPushPlus.clearLocalNotifications {}");
        assertEquals(0, manager.getActiveNotifications().length);
        // A notification with empty params is added and then removed by cancelAllNotifiactions.
        script.run("tpnsPushPlus.addLocalNotifications {\"params\": {}}", "tpnsPushPlus.cancelAllNotifiactions {}");
        assertEquals(0, manager.getActiveNotifications().length);
        assertNotNull(script);
    }
}
