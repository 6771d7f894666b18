/*
 * Tests of the conversation calls of the IM SDK, run on Robolectric through a host.Script. Each
 * test first builds a session with inbox, in which peers send one-to-one texts to a user whose
 * conversation listener has that user's ID as its uuid. It then runs a batch of command lines
 * through the run helper and reads the answers back by command head with result, script.answers or
 * events. Conversation IDs are compared as the strings that ids pulls out: "c2c_" plus a user ID
 * for one-to-one chats and "group_" plus a group ID for groups.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImConversationsTest {
    /** me hears from each peer the texts given, in turn; then me is logged in. */
    static Script inbox(String me, String... peerTexts) throws Exception {
        // The listener uuid is the user ID itself, so events(script,
        // "timSDK.addConversationListener", me) later picks out just this user's conversation
        // events.
        Script script = fresh(INIT, login(me), "timSDK.addConversationListener {\"uuid\": \"" + me + "\"}");
        for (String peerText : peerTexts) {
            // Each argument must have the form "sender:text". Only the first two pieces are used,
            // so "a:b:c" sends "b". "a26:" splits into a single piece, and reading pair[1] then
            // throws ArrayIndexOutOfBoundsException.
            String[] pair = peerText.split(":");
            run(script, as(pair[0]), "timSDK.sendC2CTextMessage {\"text\": \"" + pair[1] + "\", \"userID\": \"" + me + "\"}");
        }
        // The Script handed back by the run helper is the one callers keep using, so later
        // commands go on in the same session.
        return run(script, as(me));
    }

    /**
     * Keeps the order of the array. optString gives "" for an entry without a conversationID. A
     * non-object entry yields null from optJSONObject and fails with a NullPointerException.
     */
    static List<String> ids(JSONArray conversations) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < conversations.length(); i++) {
            ids.add(conversations.optJSONObject(i).optString("conversationID"));
        }
        return ids;
    }

    /**
     * Reads the last coded answer under head, which must hold data.conversationList.
     */
    private static List<String> list(Script script, String head) throws Exception {
        return ids(result(script, head).getJSONObject("data").getJSONArray("conversationList"));
    }

    @Test
    public void conversationsAreListedChangedAndDeletedWithTheirEvents() throws Exception {
        // Three peers send one text each, giving the conversations c2c_a26, c2c_b26 and c2c_c26.
        Script script = inbox("u26", "a26:hi", "b26:yo", "c26:hey");
        run(script, "timSDK.getConversationListByConversaionIds {\"conversationIDList\": [\"c2c_a26\", \"c2c_none\"]}",
            "timSDK.getConversation {\"conversationID\": \"c2c_b26\"}",
            "timSDK.setConversationDraft {\"conversationID\": \"c2c_a26\", \"draftText\": \"later\"}",
            "timSDK.setConversationCustomData {\"conversationIDList\": [\"c2c_a26\"], \"customData\": \"x\"}",
            "timSDK.deleteConversation {\"conversationID\": \"c2c_c26\"}",
            "timSDK.deleteConversationList {\"conversationIDList\": [\"c2c_b26\", \"c2c_gone\"], \"clearMessage\": true}",
            "timSDK.getConversationList {\"nextSeq\": 0, \"count\": 10}");
        // Of the two IDs asked for, only c2c_a26 exists, and the answer holds one entry rather
        // than an entry per requested ID.
        assertEquals(1, result(script, "timSDK.getConversationListByConversaionIds").getJSONArray("data").length());
        assertEquals("c2c_b26", result(script, "timSDK.getConversation").getJSONObject("data").getString("conversationID"));
        // The batch delete answers one entry per requested ID, in request order. c2c_b26 existed
        // and gets 0, while c2c_gone never existed and gets 6020.
        JSONArray deleted = result(script, "timSDK.deleteConversationList").getJSONArray("data");
        assertEquals(0, deleted.getJSONObject(0).getInt("resultCode"));
        assertEquals(6020, deleted.getJSONObject(1).getInt("resultCode"));
        JSONArray left = result(script, "timSDK.getConversationList").getJSONObject("data").getJSONArray("conversationList");
        // c2c_c26 went by deleteConversation and c2c_b26 by the batch, so only c2c_a26 is left,
        // still holding the draft set on it.
        assertEquals(List.of("c2c_a26"), ids(left));
        assertEquals("later", left.getJSONObject(0).getString("draftText"));
        // Three onNewConversation come from the three first texts. Two onConversationDeleted come
        // from the single delete and the successful batch entry. The failed c2c_gone entry adds
        // none.
        List<String> types = events(script, "timSDK.addConversationListener", "u26");
        assertEquals(3, types.stream().filter("onNewConversation"::equals).count());
        assertEquals(2, types.stream().filter("onConversationDeleted"::equals).count());

        // A new message brings the deleted c2c_c26 back. After the two-second wait its message is
        // the newest, so it lists ahead of c2c_a26.
        run(script, "@wait 2", as("c26"), "timSDK.sendC2CTextMessage {\"text\": \"again\", \"userID\": \"u26\"}", as("u26"),
            "timSDK.getConversationList {\"nextSeq\": 0, \"count\": 10}");
        assertEquals(List.of("c2c_c26", "c2c_a26"), list(script, "timSDK.getConversationList"));
    }

    @Test
    public void pinnedComeFirstThenTheLatestAndPagesFollowNextSeq() throws Exception {
        // Worked order: the last messages are a26p "4" (sent after the wait), then c26p "3", then
        // b26p "2". Pinning b26p puts it first, so page one with count 2 is [b26p, a26p] and is
        // not finished. Page two, started at the returned nextSeq, holds c26p and is finished.
        Script script = inbox("u26p", "a26p:1", "b26p:2", "c26p:3");
        run(script, "@wait 2", as("a26p"), "timSDK.sendC2CTextMessage {\"text\": \"4\", \"userID\": \"u26p\"}", as("u26p"),
            "timSDK.pinConversation {\"conversationID\": \"c2c_b26p\", \"isPinned\": true}",
            "timSDK.getConversationList {\"nextSeq\": 0, \"count\": 2}");
        JSONObject first = result(script, "timSDK.getConversationList").getJSONObject("data");
        assertEquals(List.of("c2c_b26p", "c2c_a26p"), ids(first.getJSONArray("conversationList")));
        assertEquals(false, first.getBoolean("isFinished"));
        // nextSeq is only known after the first page, so this command line is built from that
        // answer.
        script.run("timSDK.getConversationList {\"nextSeq\": " + first.getLong("nextSeq") + ", \"count\": 2}");
        JSONObject second = result(script, "timSDK.getConversationList").getJSONObject("data");
        assertEquals(List.of("c2c_c26p"), ids(second.getJSONArray("conversationList")));
        assertEquals(true, second.getBoolean("isFinished"));
    }

    @Test
    public void filtersMatchTypeMarkGroupAndUnread() throws Exception {
        Script script = inbox("u26f", "a26f:1", "b26f:2");
        // Setup: a Work group g26f with one note in it, mark type 4 on c2c_a26f and group_g26f,
        // and a conversation group "work" holding group_g26f and c2c_b26f. b26f's conversation is
        // marked read.
        run(script, "timSDK.createGroup {\"groupID\": \"g26f\", \"groupType\": \"Work\", \"memberListMap\": []}",
            "timSDK.sendGroupTextMessage {\"groupID\": \"g26f\", \"text\": \"note\"}",
            "timSDK.markConversation {\"conversationIDList\": [\"c2c_a26f\", \"group_g26f\"], \"markType\": 4, \"enableMark\": true}",
            "timSDK.createConversationGroup {\"groupName\": \"work\", \"conversationIDList\": [\"group_g26f\", \"c2c_b26f\"]}",
            "timSDK.markC2CMessageAsRead {\"userID\": \"b26f\"}",
            "timSDK.getConversationListByFilter {\"filter\": {\"conversationType\": 1, \"markType\": 4, \"nextSeq\": 0, \"count\": 9}}",
            "timSDK.getConversationListByFilter {\"filter\": {\"groupName\": \"work\", \"hasUnreadCount\": true, \"nextSeq\": 0, \"count\": 9}}",
            "timSDK.getConversationListByFilter {\"filter\": {\"conversationType\": 2, \"nextSeq\": 0, \"count\": 9}}");
        // The three filter answers come back in call order, so indexes 0 to 2 match the three
        // filters.
        List<JSONObject> pages = script.answers("timSDK.getConversationListByFilter");
        // conversationType 1 together with markType 4 keeps only c2c_a26f: the group is of the
        // other type, and c2c_b26f carries no mark.
        assertEquals(List.of("c2c_a26f"), ids(pages.get(0).getJSONObject("data").getJSONArray("conversationList")));
        // Group "work" with hasUnreadCount finds nothing. c2c_b26f was marked read, and the test
        // expects the note sent from this session to leave group_g26f without unread messages.
        assertEquals(List.of(), ids(pages.get(1).getJSONObject("data").getJSONArray("conversationList")));
        // conversationType 2 picks out the group conversation alone.
        assertEquals(List.of("group_g26f"), ids(pages.get(2).getJSONObject("data").getJSONArray("conversationList")));
    }

    @Test
    public void unreadCountsAreCountedSubscribedAndCleaned() throws Exception {
        // a27 sends three texts and b27 sends one, so the total unread count starts at 4.
        Script script = inbox("u27", "a27:1", "a27:2", "a27:3", "b27:4");
        run(script, "timSDK.subscribeUnreadMessageCountByFilter {\"filter\": {\"conversationType\": 1}}",
            "timSDK.getTotalUnreadMessageCount {}",
            "timSDK.cleanConversationUnreadMessageCount {\"conversationID\": \"c2c_a27\", \"cleanTimestamp\": 0, \"cleanSequence\": 2}",
            "timSDK.getUnreadMessageCountByFilter {\"filter\": {\"conversationType\": 1}}",
            "timSDK.unsubscribeUnreadMessageCountByFilter {\"filter\": {\"conversationType\": 1}}",
            "timSDK.cleanConversationUnreadMessageCount {\"conversationID\": \"\", \"cleanTimestamp\": 0, \"cleanSequence\": 0}",
            "timSDK.getTotalUnreadMessageCount {}");
        // get(0) is the total read before any cleaning, while result gives the last total.
        assertEquals(4, script.answers("timSDK.getTotalUnreadMessageCount").get(0).getLong("data"));
        // Cleaning c2c_a27 up to sequence 2 leaves one of a27's three messages unread, plus b27's
        // one: 2 for the type-1 filter.
        assertEquals(2, result(script, "timSDK.getUnreadMessageCountByFilter").getLong("data"));
        // An empty conversationID with timestamp and sequence 0 clears every conversation, so the
        // final total is 0.
        assertEquals(0, result(script, "timSDK.getTotalUnreadMessageCount").getLong("data"));
        // Only the clean made while subscribed raised the filtered event. The clean after the
        // unsubscribe raised none, so there is exactly one.
        assertEquals(1, events(script, "timSDK.addConversationListener", "u27").stream()
            .filter("onUnreadMessageCountChangedByFilter"::equals).count());

        // A message sent with isExcludedFromUnreadCount true does not raise the total above 0.
        run(script, as("a27"), "e = timSDK.createTextMessage {\"text\": \"quiet\"}",
            "timSDK.sendMessage {\"id\": \"{{e.data.id}}\", \"receiver\": \"u27\", \"isExcludedFromUnreadCount\": true}", as("u27"),
            "timSDK.getTotalUnreadMessageCount {}");
        assertEquals(0, result(script, "timSDK.getTotalUnreadMessageCount").getLong("data"));
    }

    @Test
    public void conversationGroupsAreCreatedRenamedFilledAndDeleted() throws Exception {
        // Worked sequence: "close" is made with c2c_a28, renamed "dear", given c2c_b28 and
        // stripped of c2c_a28, so the filter finds only c2c_b28.
        Script script = inbox("u28", "a28:1", "b28:2");
        run(script, "timSDK.createConversationGroup {\"groupName\": \"close\", \"conversationIDList\": [\"c2c_a28\"]}",
            "timSDK.createConversationGroup {\"groupName\": \"close\", \"conversationIDList\": []}",
            "timSDK.renameConversationGroup {\"oldName\": \"close\", \"newName\": \"dear\"}",
            "timSDK.addConversationsToGroup {\"groupName\": \"dear\", \"conversationIDList\": [\"c2c_b28\"]}",
            "timSDK.deleteConversationsFromGroup {\"groupName\": \"dear\", \"conversationIDList\": [\"c2c_a28\"]}",
            "timSDK.getConversationListByFilter {\"filter\": {\"groupName\": \"dear\", \"nextSeq\": 0, \"count\": 9}}",
            "timSDK.getConversationGroupList {}", "timSDK.deleteConversationGroup {\"groupName\": \"dear\"}",
            "timSDK.addConversationsToGroup {\"groupName\": \"dear\", \"conversationIDList\": [\"c2c_b28\"]}");
        // Creating a second group with a name already in use is refused with code 6017.
        assertEquals(6017, script.answers("timSDK.createConversationGroup").get(1).getInt("code"));
        assertEquals(List.of("c2c_b28"), list(script, "timSDK.getConversationListByFilter"));
        // The group list holds only the renamed name. "close" no longer appears.
        assertEquals("[dear]", result(script, "timSDK.getConversationGroupList").getString("data"));
        // After "dear" is deleted, adding to it answers 6020.
        assertEquals(6020, result(script, "timSDK.addConversationsToGroup").getInt("code"));
        List<String> types = events(script, "timSDK.addConversationListener", "u28");
        assertTrue(types.containsAll(List.of("onConversationGroupCreated", "onConversationGroupNameChanged", "onConversationsAddedToGroup",
            "onConversationsDeletedFromGroup", "onConversationGroupDeleted")));
    }
}
