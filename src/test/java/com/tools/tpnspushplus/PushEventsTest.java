/*
 * Checks how native push callbacks reach the page's event listener through a scripted host, and
 * how the app delegate tracks the top activity and foreground time. It also checks that
 * TpnsPushPlusService is declared and sticky, and which receiver results become broadcasts.
 * events() turns the listener answers into their eventType values in arrival order, which the
 * tests compare with exact expected sequences. receiverRules calls the receiver directly and
 * inspects the application's broadcast intents through Robolectric shadows.
 */
package com.tools.tpnspushplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.common.AppInfos;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;

import host.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushEventsTest {
    /**
     * Collects every listener answer of the script as eventType strings in order, including
     * answers to earlier setEventListener calls.
     */
    private static List<String> events(Script script) throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONObject event : script.answers("tpnsPushPlus.setEventListener")) {
            events.add(event.getString("eventType"));
        }
        return events;
    }

    @Test
    public void aClosedPageHearsNoMoreEvents() throws Exception {
        // The first listener's page is closed before registration, and only one onRegisterResult
        // arrives in total, so the closed page got none.
        Script script = new Script().run("tpnsPushPlus.initSdk {}", "tpnsPushPlus.setEventListener {}", "@close",
            "tpnsPushPlus.setEventListener {}", "tpnsPushPlus.registerPush {}");
        assertEquals(List.of("onRegisterResult"), events(script));
    }

    @Test
    public void everyReceiverCallbackReachesTheEventListener() throws Exception {
        // Each command or simulated push is expected to add exactly one event, in the order of the
        // list below.
        Script script = new Script().run("tpnsPushPlus.initSdk {}", "tpnsPushPlus.setEventListener {}",
            "tpnsPushPlus.registerPush {}", "tpnsPushPlus.appendTags {\"tags\": [\"news\"]}",
            "tpnsPushPlus.upsertAccounts {\"accounts\": {\"0\": \"alice\"}}",
            "@push {\"type\": \"text\", \"title\": \"Hi\", \"content\": \"Plain\", \"custom_content\": {\"k\": \"v\"}}",
            "@push {\"type\": \"notification\", \"title\": \"Sale\", \"content\": \"Today\"}",
            "@tap-notification",
            "@push {\"type\": \"notification\", \"title\": \"Later\", \"content\": \"Tomorrow\"}",
            "@dismiss-notification",
            "tpnsPushPlus.unregisterPush {}");
        assertEquals(List.of("onRegisterResult", "onSetTagResult", "onSetAccountResult", "onTextMessage",
            "onNotificationShowedResult", "onNotificationClickedResult", "onNotificationShowedResult",
            "onNotificationDeleteResult", "onUnregisterResult"), events(script));
        // Answer indices follow that event list: 0 register, 3 text, 5 click, 7 delete, 8
        // unregister.
        List<JSONObject> answers = script.answers("tpnsPushPlus.setEventListener");
        String token = script.last("tpnsPushPlus.registerPush").getJSONObject("result").getString("data");
        // The registration event carries the same token as the registerPush answer.
        assertEquals(token, answers.get(0).getJSONObject("result").getString("token"));
        JSONObject text = answers.get(3).getJSONObject("result");
        assertEquals("Hi", text.getString("title"));
        assertEquals("Plain", text.getString("content"));
        // custom_content comes back as compact JSON text, not as a nested object.
        assertEquals("{\"k\":\"v\"}", text.getString("customContent"));
        assertEquals("Sale", answers.get(5).getJSONObject("result").getString("title"));
        assertEquals(2, answers.get(7).getInt("code"));
        assertEquals(0, answers.get(8).getJSONObject("result").length());
        // Tapping the notification started an activity, matched by LauncherUI in the started
        // intent.
        assertTrue(script.lines.stream().anyMatch(l -> l.startsWith("host -> started ") && l.contains("LauncherUI")));
    }

    @Test
    public void theDelegateReportsTheActivityLifeAndTheServiceStarts() throws Exception {
        Script script = new Script();
        // Building a Script is expected to leave its activity registered as the current top
        // activity.
        assertSame(script.host.activity(), MtaActivityLifeCycle.getCurrentTopActivity());
        script.run("@pause");
        // @pause clears the top activity, and the app then counts as background.
        assertNull(MtaActivityLifeCycle.getCurrentTopActivity());
        assertFalse(AppInfos.isAppOnForeground(script.host.activity()));
        long before = System.currentTimeMillis();
        script.run("@resume");
        assertTrue(AppInfos.isAppOnForeground(script.host.activity()));
        // @resume marks the app foreground and stamps a foreground time no earlier than just
        // before the call.
        assertTrue(MtaActivityLifeCycle.getAppOnForegroundTime() >= before);

        Application app = RuntimeEnvironment.getApplication();
        // getServiceInfo throws if the manifest does not declare the service, so a non-null result
        // proves the declaration.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, TpnsPushPlusService.class), 0));
        TpnsPushPlusService service = Robolectric.buildService(TpnsPushPlusService.class).create().get();
        // START_STICKY asks the system to restart the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
    }

    @Test
    public void receiverRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TpnsPushPlusXGMessageReceiver receiver = new TpnsPushPlusXGMessageReceiver();
        // A register result built this way produces no broadcast.
        receiver.onRegisterResult(app, 0, new XGPushRegisterResult(null, 1));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A clicked result with action 1 is not broadcast either.
        receiver.onNotificationClickedResult(app, new XGPushClickedResult(new JSONObject(), 1));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A non-zero code 7 is broadcast with status false and the code kept.
        receiver.onSetTagResult(app, 7, "op");
        Intent failed = shadowOf(app).getBroadcastIntents().get(0);
        assertFalse(failed.getBooleanExtra("status", true));
        assertEquals(7, failed.getIntExtra("code", 0));

        // A query result is the second broadcast, carrying JSON with the tag text as data and the
        // operation name.
        receiver.onQueryTagsResult(app, 0, "[\"a\"]", "queryTags");
        JSONObject query = new JSONObject(shadowOf(app).getBroadcastIntents().get(1).getStringExtra("result"));
        assertEquals("[\"a\"]", query.getString("data"));
        assertEquals("queryTags", query.getString("operateName"));
    }
}
