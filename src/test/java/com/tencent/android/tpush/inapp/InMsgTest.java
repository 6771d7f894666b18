/*
 * Drives the in-app message flow end to end through a scripted host. Each test feeds push lines,
 * timed waits and page-bridge calls into one Script, then reads back what the host printed. push()
 * builds the push lines and js() builds the bridge calls. The checks read report lines, the
 * @screen dump, the event-listener answers and MessageManager's per-message state. start() resets
 * the InMsgManager singleton, then runs initSdk with in-app display on, setEventListener and
 * registerPush before every test, so messages can be delivered and their events land on that
 * listener.
 */
package com.tencent.android.tpush.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.android.tpush.message.MessageManager;

import host.Script;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class InMsgTest {
    /**
     * Shared host session; its lines list grows with each run, and the helpers below filter or
     * slice it.
     */
    private Script script;

    @Before
    public void start() throws Exception {
        // Cleared first so state left by a previous test does not carry over into this one.
        InMsgManager.clearInstance();
        script = new Script().run("tpnsPushPlus.initSdk {\"enableShowInMsg\": true}", "tpnsPushPlus.setEventListener {}",
            "tpnsPushPlus.registerPush {}");
    }

    /** A push line of an in-app message; ctrl and content are merged over working defaults. */
    private static String push(long msgId, String content, String ctrl, String elements) throws Exception {
        // The defaults give a payload the tests treat as valid: template 1 and an h5Url per
        // message, so screen lines can be matched by msgId.
        JSONObject dispContent = new JSONObject("{\"templateType\": 1, \"h5Url\": \"https://example.org/" + msgId
            + ".html\", \"width\": 0.8, \"height\": 1.2, \"param\": \"{}\"}");
        JSONObject extra = new JSONObject(content);
        // Keys of content replace the defaults one by one, so push(510, "{\"templateType\": 0}",
        // ...) changes only the template and keeps the URL and size.
        for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            dispContent.put(key, extra.get(key));
        }
        JSONObject inMsg = new JSONObject().put("dispContent", dispContent).put("dispCtrl", new JSONObject(ctrl))
            .put("eleIds", new JSONArray(elements)).put("extras", new JSONObject("{\"title\": \"T\", \"content\": \"C\"}"));
        // The result is one @push line holding msgId, type inapp and the inMsg object; ctrl and
        // elements go in unchanged.
        return "@push " + new JSONObject().put("msgId", msgId).put("type", "inapp").put("inMsg", inMsg);
    }

    /**
     * params is spliced in raw, so it must already be JSON text.
     */
    private static String js(String method, String params) {
        return "@js {\"nativeMethod\": \"" + method + "\", \"params\": " + params + "}";
    }

    /**
     * Returns the rest of each "host -> kind " line, without its prefix, in the order printed.
     */
    private List<String> host(String kind) {
        return script.lines.stream().filter(l -> l.startsWith("host -> " + kind + " "))
            .map(l -> l.substring(("host -> " + kind + " ").length())).collect(Collectors.toList());
    }

    private boolean reported(long msgId, int action) {
        // The prefix match needs msgId as the report's first key with no space after the colon;
        // the action is then looked for anywhere in the same line.
        return host("report").stream().anyMatch(r -> r.startsWith("{\"msgId\":" + msgId + ",") && r.contains("\"pushAction\":" + action));
    }

    private List<String> screen() throws Exception {
        // Only lines printed by this @screen call are returned, so an empty list means the command
        // printed nothing, which the tests read as nothing on screen.
        int before = script.lines.size();
        script.run("@screen");
        return script.lines.subList(before, script.lines.size());
    }

    private String lastEvent() throws Exception {
        // Answers arrive in order, so the last one is the newest event; with no events at all this
        // throws.
        List<JSONObject> events = script.answers("tpnsPushPlus.setEventListener");
        return events.get(events.size() - 1).getString("eventType");
    }

    @Test
    public void shownOverTheActivityPlayedByThePageAndClicked() throws Exception {
        // The 2-second display delay is covered by @wait 3 before the page reports a successful
        // load.
        script.run(push(501, "{}", "{\"delayDisplayTime\": 2}", "[{\"eleId\": \"ok\", \"activity\": \"https://example.org/offer\", \"actionType\": 2}]"),
            "@wait 3", js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"));
        // With Robolectric's default 320-pixel-wide screen, width 0.8 gives 256, and 307 is 1.2 ×
        // 256 = 307.2 truncated.
        assertTrue(screen().get(0).startsWith("@screen -> page https://example.org/501.html on LauncherUI visible=true size=256x307"));
        assertEquals("onNotificationShowedResult", lastEvent());
        // A successful display is expected to report action 128 together with the showed state.
        assertTrue(reported(501, 128));
        assertEquals("showed", MessageManager.getInstance().getState(501));

        // loadInmsgData answers with the night mode and the page's pixel size; the click on ok
        // then opens its https target.
        script.run(js("loadInmsgData", "{}"), js("actionclick", "{\"eleId\": \"ok\", \"closed\": 0}"));
        assertTrue(script.printed("@js -> data {\"nightMode\":0,\"width\":256,\"height\":307}"));
        // actionType 2 starts the URL as an intent with FLAG_ACTIVITY_NEW_TASK (0x10000000).
        assertTrue(script.printed("host -> started intent://example.org/offer#Intent;scheme=https;launchFlags=0x10000000;end"));
        assertEquals("clicked", MessageManager.getInstance().getState(501));
        assertEquals("onNotificationClickedResult", lastEvent());
        assertTrue(reported(501, 16));
        script.run("@wait 1");
        assertTrue(screen().isEmpty());
    }

    @Test
    public void anInvalidPayloadIsReportedAndMarked() throws Exception {
        // templateType 0 overrides the default, so the message is expected to fail verification
        // with action 130 rather than appear.
        script.run(push(510, "{\"templateType\": 0}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 1");
        assertTrue(reported(510, 130));
        assertEquals("verifyError", MessageManager.getInstance().getState(510));
    }

    @Test
    public void theTimeWindowIsCheckedBeforeShowing() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A start ten minutes ahead holds the message: nothing is shown and nothing is reported,
        // so it is neither displayed nor cancelled yet.
        script.run(push(520, "{}", "{\"delayDisplayTime\": 0, \"accStartTime\": " + (now + 600) + "}", "[]"), "@wait 1");
        assertTrue(screen().isEmpty());
        assertTrue(host("report").isEmpty());

        // A window that closed 60 seconds ago cancels the message with action 132.
        script.run(push(521, "{}", "{\"delayDisplayTime\": 0, \"accStartTime\": " + (now - 600) + ", \"accEndTime\": " + (now - 60) + "}", "[]"), "@wait 1");
        assertTrue(screen().isEmpty());
        assertTrue(reported(521, 132));
        assertEquals("cancelled", MessageManager.getInstance().getState(521));
    }

    @Test
    public void theFrequencyGapHoldsBackTheNextMessage() throws Exception {
        String ctrl = "{\"delayDisplayTime\": 0, \"freqTimeGap\": 60}";
        // 530 is shown first; 531 arrives about a second later, well inside the 60-second gap.
        script.run(push(530, "{}", ctrl, "[]"), "@wait 1", js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"),
            push(531, "{}", ctrl, "[]"), "@wait 1");
        // The held-back message reports 133, while the shown one keeps its state.
        assertTrue(reported(531, 133));
        assertEquals("showed", MessageManager.getInstance().getState(530));
    }

    @Test
    public void theSameMessageAgainIsDiscardedWhileItIsShown() throws Exception {
        String again = push(580, "{}", "{\"delayDisplayTime\": 0}", "[]");
        script.run(again, "@wait 1", js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"), again, "@wait 1");
        List<String> shown = screen();
        // Exactly one window, so the repeated push opened no second page.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("580.html on LauncherUI visible=true"));
        assertEquals("showed", MessageManager.getInstance().getState(580));
    }

    @Test
    public void aLoadingMessageIsKeptOrReplacedByTheNextOneByItsGap() throws Exception {
        // 540 never gets onH5Load, so it is still loading when 541 arrives; 541's 30-second gap
        // leaves 540 in place.
        script.run(push(540, "{}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 1",
            push(541, "{}", "{\"delayDisplayTime\": 0, \"freqTimeGap\": 30}", "[]"), "@wait 1");
        assertTrue(screen().get(0).contains("540.html"));

        // 542 has no gap, so it replaces the loading 540: 540 reports 135 and is cancelled, and
        // only 542's page remains.
        script.run(push(542, "{}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 1");
        assertTrue(reported(540, 135));
        assertEquals("cancelled", MessageManager.getInstance().getState(540));
        List<String> shown = screen();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).contains("542.html"));
    }

    @Test
    public void onH5LoadFailuresAndTheLoadTimeOutDropTheMessage() throws Exception {
        // errCode 1 from the page drops the message with action 134 and removes it from the
        // screen.
        script.run(push(550, "{}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 1", js("onH5Load", "{\"errCode\": 1}"), "@wait 1");
        assertTrue(reported(550, 134));
        assertTrue(screen().isEmpty());
        // errCode 0 with a msg other than OK is a different failure: action 131 and the cancelled
        // state.
        script.run(push(551, "{}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 1", js("onH5Load", "{\"errCode\": 0, \"msg\": \"no\"}"), "@wait 1");
        assertTrue(reported(551, 131));
        assertEquals("cancelled", MessageManager.getInstance().getState(551));

        // With no onH5Load at all, the load times out between 19 and 21 seconds after the push,
        // reported with the same 134 as a page error.
        script.run(push(552, "{}", "{\"delayDisplayTime\": 0}", "[]"), "@wait 19");
        assertFalse(reported(552, 134));
        script.run("@wait 2");
        assertTrue(reported(552, 134));
        assertTrue(screen().isEmpty());
    }

    @Test
    public void clickActionsOpenTheirTargetByTypeAndCloseCancels() throws Exception {
        // The four elements cover action types 1 (an activity class), 3 (an intent URI), 4 (an
        // empty target) and 0 (close).
        script.run(push(560, "{}", "{\"delayDisplayTime\": 0}", "[{\"eleId\": \"a\", \"activity\": \"com.uzmap.pkg.LauncherUI\", \"actionType\": 1},"
                + "{\"eleId\": \"i\", \"activity\": \"intent://x#Intent;scheme=demo;component=a/b;end\", \"actionType\": 3},"
                + "{\"eleId\": \"s\", \"activity\": \"\", \"actionType\": 4},"
                + "{\"eleId\": \"close\", \"activity\": \"\", \"actionType\": 0}]"),
            "@wait 1", js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"),
            js("actionclick", "{\"eleId\": \"a\", \"closed\": 1}"), js("actionclick", "{\"eleId\": \"i\", \"closed\": 1}"),
            js("actionclick", "{\"eleId\": \"s\", \"closed\": 1}"));
        // registerPush also starts TpnsPushPlusService, so those starts are dropped to leave only
        // the three click targets, in order.
        List<String> started = host("started").stream().filter(s -> !s.contains("TpnsPushPlusService")).collect(Collectors.toList());
        // Type 1 builds an explicit component from the app package and the given class.
        assertTrue(started.get(0), started.get(0).contains("component=com.dorrobex.app/com.uzmap.pkg.LauncherUI"));
        // Type 3 starts the parsed intent URI with its component part removed.
        assertEquals("intent://x#Intent;scheme=demo;end", started.get(1));
        // Type 4 opens the app's notification settings even though its activity is empty.
        assertTrue(started.get(2), started.get(2).startsWith("intent:#Intent;action=android.settings.APP_NOTIFICATION_SETTINGS;"));

        // Type 0 closes the page: action 64, the cancelled state and a delete event.
        script.run(js("actionclick", "{\"eleId\": \"close\", \"closed\": 0}"), "@wait 1");
        assertTrue(reported(560, 64));
        assertEquals("cancelled", MessageManager.getInstance().getState(560));
        assertEquals("onNotificationDeleteResult", lastEvent());
        assertTrue(screen().isEmpty());
    }

    @Test
    public void aTopMessageSwipesOutSidewaysOrUpButNotDown() throws Exception {
        // marginY 0.2 places the page near the top, where a downward swipe is ignored, and
        // showTime 60 keeps it up meanwhile.
        script.run(push(570, "{\"marginY\": 0.2}", "{\"delayDisplayTime\": 0, \"showTime\": 60}", "[]"), "@wait 1",
            js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"), "@swipe down", "@wait 1");
        assertEquals(1, screen().size());
        // Swiping up dismisses it and reports 64, the same action as a close click.
        script.run("@swipe up", "@wait 1");
        assertTrue(screen().isEmpty());
        assertTrue(reported(570, 64));

        // At marginY 0.8 the directions are reversed: up is ignored and down dismisses.
        script.run(push(571, "{\"marginY\": 0.8}", "{\"delayDisplayTime\": 0, \"showTime\": 60}", "[]"), "@wait 1",
            js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"), "@swipe up", "@wait 1");
        assertEquals(1, screen().size());
        script.run("@swipe down", "@wait 1");
        assertTrue(screen().isEmpty());
        // showTime 3 keeps 572 on screen two seconds after its load and removes it by four.
        script.run(push(572, "{}", "{\"delayDisplayTime\": 0, \"showTime\": 3}", "[]"), "@wait 1",
            js("onH5Load", "{\"errCode\": 0, \"msg\": \"OK\"}"), "@wait 2");
        assertEquals(1, screen().size());
        script.run("@wait 2");
        assertTrue(screen().isEmpty());
    }
}
