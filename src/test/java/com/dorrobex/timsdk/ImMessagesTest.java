/*
 * Tests that drive the message features of the IM SDK through a scripted host: building each
 * message kind, sending, downloading, history, revoking and modifying, read state, deleting, local
 * inserts, searching, receipts and extensions. sendText creates and sends one text and returns its
 * message ID, so a test can address that message in later calls. Tests switch users with logout
 * and login lines. They check both the answers to calls and the events recorded for advanced
 * message listeners, read through events and texts.
 */
package com.dorrobex.timsdk;

import static com.dorrobex.timsdk.ImCoreTest.INIT;
import static com.dorrobex.timsdk.ImCoreTest.fresh;
import static com.dorrobex.timsdk.ImCoreTest.login;
import static com.dorrobex.timsdk.ImCoreTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Script;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {
    /**
     * One PNG file serves as the source for every media kind, including sound, video, video
     * snapshot and file.
     */
    private static final String PNG = "examples/host/widget/res/photo.png";

    /**
     * Counter behind sendText's script names. It is static and never reset, so names stay unique
     * across all tests run in this class.
     */
    private static int sent;

    /** Sends a text from the logged-in user to receiver and gives the SDK's id of it. */
    static String sendText(Script script, String text, String receiver, String extra) throws Exception {
        String name = "m" + (++sent);
        script.run(name + " = timSDK.createTextMessage {\"text\": \"" + text + "\"}",
            "timSDK.sendMessage {\"id\": \"{{" + name + ".data.id}}\", \"receiver\": \"" + receiver + "\"" + extra + "}");
        return result(script, "timSDK.sendMessage").getJSONObject("data").getString("msgID");
    }

    /**
     * Collects every advanced-listener answer of the given type, whichever listener got it.
     * Callers filter by listenerUuid where several listeners are involved.
     */
    private static List<JSONObject> events(Script script, String type) throws Exception {
        return script.answers("timSDK.addAdvancedMsgListener").stream().filter(a -> type.equals(a.optString("type")))
            .collect(Collectors.toList());
    }

    /**
     * Reads textElem.text from each message in array order. optString gives an empty string for a
     * message whose textElem has no text.
     */
    private static List<String> texts(JSONArray messages) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            texts.add(messages.optJSONObject(i).optJSONObject("textElem").optString("text"));
        }
        return texts;
    }

    @Test
    public void messagesOfEveryKindAreBuiltAndKeptById() throws Exception {
        // A single user builds every message kind. A targeted and an at-signed message are built
        // on top of text t, and a targeted message is also requested for an ID that was never
        // created.
        Script script = fresh(INIT, login("b7"),
            "timSDK.createTextAtMessage {\"text\": \"@x\", \"atUserList\": [\"x\"]}",
            "timSDK.createCustomMessage {\"data\": \"d\", \"desc\": \"about\"}",
            "timSDK.createImageMessage {\"imagePath\": \"" + PNG + "\"}",
            "timSDK.createSoundMessage {\"soundPath\": \"" + PNG + "\", \"duration\": 3}",
            "timSDK.createVideoMessage {\"videoFilePath\": \"" + PNG + "\", \"duration\": 4, \"snapshotPath\": \"" + PNG + "\"}",
            "timSDK.createFileMessage {\"filePath\": \"" + PNG + "\", \"fileName\": \"photo.png\"}",
            "timSDK.createLocationMessage {\"desc\": \"here\", \"longitude\": 1.5, \"latitude\": 2.5}",
            "timSDK.createFaceMessage {\"index\": 2, \"data\": \"smile\"}",
            "t = timSDK.createTextMessage {\"text\": \"base\"}",
            "timSDK.createTargetedGroupMessage {\"msgID\": \"{{t.data.id}}\", \"receiverList\": [\"y\"]}",
            "timSDK.createAtSignedGroupMessage {\"msgID\": \"{{t.data.id}}\", \"atUserList\": [\"z\"]}",
            "timSDK.createTargetedGroupMessage {\"msgID\": \"unknown\", \"receiverList\": []}");
        String[] heads = {"createTextAtMessage", "createCustomMessage", "createImageMessage", "createSoundMessage",
            "createVideoMessage", "createFileMessage", "createLocationMessage", "createFaceMessage"};
        // The kinds in heads are expected to report elemType 1 to 8 in that order. heads[i] labels
        // the failed assertion with the method concerned.
        for (int i = 0; i < heads.length; i++) {
            JSONObject info = result(script, "timSDK." + heads[i]).getJSONObject("data").getJSONObject("messageInfo");
            assertEquals(heads[i], i + 1, info.getInt("elemType"));
        }
        JSONObject image = result(script, "timSDK.createImageMessage").getJSONObject("data").getJSONObject("messageInfo");
        // The image's width of 4 is the width recorded for the PNG on message creation.
        assertEquals(4, image.getJSONObject("imageElem").getJSONArray("imageList").getJSONObject(0).getInt("width"));
        assertEquals("[\"x\"]", result(script, "timSDK.createTextAtMessage").getJSONObject("data")
            .getJSONObject("messageInfo").getJSONArray("groupAtUserList").toString());
        assertEquals("[\"z\"]", result(script, "timSDK.createAtSignedGroupMessage").getJSONObject("data")
            .getJSONObject("messageInfo").getJSONArray("groupAtUserList").toString());
        // result reads the later createTargetedGroupMessage, the one naming "unknown".
        JSONObject unknown = result(script, "timSDK.createTargetedGroupMessage");
        assertEquals("id doesn't exist", unknown.getString("desc"));
        JSONObject made = result(script, "timSDK.createTextMessage").getJSONObject("data");
        // The id returned beside messageInfo is the same id found inside it, which is what later
        // calls use as {{x.data.id}}.
        assertEquals(made.getString("id"), made.getJSONObject("messageInfo").getString("id"));
    }

    @Test
    public void sentMessagesReachTheReceiverAndReportUploadProgress() throws Exception {
        // r8 registers its listener and logs out before s8 logs in. The messages reach r8's
        // listener even though r8 is offline.
        Script script = fresh(INIT, login("r8"), "timSDK.addAdvancedMsgListener {\"uuid\": \"r8\"}", "timSDK.logout {}",
            login("s8"), "timSDK.addAdvancedMsgListener {\"uuid\": \"s8\"}");
        // The literal string "null" given for cloudCustomData comes back as empty, while
        // localCustomData is kept as "mine".
        sendText(script, "plain", "r8", ", \"groupID\": \"null\", \"cloudCustomData\": \"null\", \"localCustomData\": \"mine\"");
        JSONObject data = result(script, "timSDK.sendMessage").getJSONObject("data");
        assertEquals("", data.getString("cloudCustomData"));
        assertEquals("mine", data.getString("localCustomData"));
        assertEquals("r8", data.getString("userID"));
        // Sends an image, a reply whose replyMessage is {"messageID":"x"}, and a send of the
        // unknown ID "gone".
        script.run("i = timSDK.createImageMessage {\"imagePath\": \"" + PNG + "\"}",
            "timSDK.sendMessage {\"id\": \"{{i.data.id}}\", \"receiver\": \"r8\"}",
            "p = timSDK.createTextMessage {\"text\": \"reply\"}",
            "timSDK.sendReplyMessage {\"id\": \"{{p.data.id}}\", \"receiver\": \"r8\", \"replyMessage\": {\"messageID\": \"x\"}}",
            "timSDK.sendMessage {\"id\": \"gone\", \"receiver\": \"r8\"}");
        // Upload progress is taken only from s8's listener. The image upload reports 0 to 100 in
        // steps of 25.
        List<Integer> progress = events(script, "onSendMessageProgress").stream().filter(e -> "s8".equals(e.optString("listenerUuid")))
            .map(e -> e.optJSONObject("data").optInt("progress")).collect(Collectors.toList());
        assertEquals(List.of(0, 25, 50, 75, 100), progress);
        // The reply's replyMessage object ends up serialized as the message's cloudCustomData.
        assertEquals("{\"messageID\":\"x\"}", result(script, "timSDK.sendReplyMessage").getJSONObject("data").getString("cloudCustomData"));
        assertEquals("msg not found", result(script, "timSDK.sendMessage").getString("desc"));
        List<JSONObject> received = events(script, "onRecvNewMessage");
        // Three messages arrived: the text, the image and the reply. The failed send of "gone"
        // adds none.
        assertEquals(3, received.size());
        assertEquals("r8", received.get(0).getString("listenerUuid"));
        assertEquals("s8", received.get(0).getJSONObject("data").getString("sender"));
    }

    @Test
    public void mediaDownloadsWithProgressOnlineUrlsAndMergedMessages() throws Exception {
        // s9 sends an image, two texts and a merger of the two texts, all to r9. Then r9 logs in
        // and adds its listener.
        Script script = fresh(INIT, login("s9"), "i = timSDK.createImageMessage {\"imagePath\": \"" + PNG + "\"}");
        script.run("sentImage = timSDK.sendMessage {\"id\": \"{{i.data.id}}\", \"receiver\": \"r9\"}");
        String first = sendText(script, "one", "r9", "");
        String second = sendText(script, "two", "r9", "");
        script.run("mg = timSDK.createMergerMessage {\"msgIDList\": [\"" + first + "\", \"" + second + "\"], \"title\": \"T\", \"abstractList\": [\"a\"]}",
            "merged = timSDK.sendMessage {\"id\": \"{{mg.data.id}}\", \"receiver\": \"r9\"}",
            "timSDK.logout {}", login("r9"), "timSDK.addAdvancedMsgListener {\"uuid\": \"r9\"}",
            "timSDK.downloadMessage {\"msgID\": \"none\", \"imageType\": 2}");
        // The image's msgID comes from the first sendMessage answer, the image send named
        // sentImage.
        String image = script.answers("timSDK.sendMessage").get(0).getJSONObject("data").getString("msgID");
        script.run("@clear-files");
        // The same image is asked for twice in a row, and the second request finds the first still
        // running.
        script.run("timSDK.downloadMessage {\"msgID\": \"" + image + "\", \"imageType\": 2}",
            "timSDK.downloadMessage {\"msgID\": \"" + image + "\", \"imageType\": 2}");
        assertEquals("message is downloading", result(script, "timSDK.downloadMessage").getString("desc"));
        // The @wait step gives the running download time to send its progress events before they
        // are read.
        script.run("@wait 1");
        // Only progress events of type 2, the requested imageType, are kept. There must be several
        // of them, with the last one finished and the one before at currentSize 73.
        List<JSONObject> progress = events(script, "onDownloadMessageProgress").stream()
            .filter(e -> e.optJSONObject("data").optInt("type") == 2).collect(Collectors.toList());
        JSONObject last = progress.get(progress.size() - 1).getJSONObject("data");
        assertTrue(progress.size() > 1);
        assertTrue(last.getBoolean("isFinish"));
        assertEquals(73, progress.get(progress.size() - 2).getJSONObject("data").getLong("currentSize"));

        script.run("timSDK.getMessageOnlineUrl {\"msgID\": \"{{sentImage.data.msgID}}\"}",
            "timSDK.downloadMergerMessage {\"msgID\": \"{{merged.data.msgID}}\"}");
        // The online URL of the image message refers back to the PNG it was made from.
        assertTrue(result(script, "timSDK.getMessageOnlineUrl").toString().contains("photo.png"));
        // s9 logs in again to send a video whose file and snapshot are both the PNG, so both URLs
        // end with photo.png.
        script.run("timSDK.logout {}", login("s9"),
            "v = timSDK.createVideoMessage {\"videoFilePath\": \"" + PNG + "\", \"type\": \"mp4\", \"duration\": 1, \"snapshotPath\": \"" + PNG + "\"}",
            "sentVideo = timSDK.sendMessage {\"id\": \"{{v.data.id}}\", \"receiver\": \"r9\"}",
            "timSDK.getMessageOnlineUrl {\"msgID\": \"{{sentVideo.data.msgID}}\"}");
        JSONObject video = result(script, "timSDK.getMessageOnlineUrl").getJSONObject("data").getJSONObject("videoElem");
        assertTrue(video.getString("videoUrl").endsWith("photo.png"));
        assertTrue(video.getString("snapshotUrl").endsWith("photo.png"));
        // The merged message unpacks to its texts in the order given in msgIDList.
        assertEquals(List.of("one", "two"), texts(result(script, "timSDK.downloadMergerMessage").getJSONArray("data")));
        script.run("timSDK.downloadMergerMessage {\"msgID\": \"" + first + "\"}");
        assertEquals("this message is not mergeElem", result(script, "timSDK.downloadMergerMessage").getString("desc"));
        script.run("timSDK.downloadMergerMessage {\"msgID\": \"none\"}");
        assertEquals("message not found", result(script, "timSDK.downloadMergerMessage").getString("desc"));
    }

    @Test
    public void aDownloadWithNoListenerAndACachedVideoStillFinish() throws Exception {
        // The video is sent by s9c to r9c; r9c then logs in and runs @clear-files before any
        // download.
        Script script = fresh(INIT, login("s9c"),
            "v = timSDK.createVideoMessage {\"videoFilePath\": \"" + PNG + "\", \"type\": \"mp4\", \"duration\": 1, \"snapshotPath\": \"" + PNG + "\"}",
            "timSDK.sendMessage {\"id\": \"{{v.data.id}}\", \"receiver\": \"r9c\"}", "timSDK.logout {}", login("r9c"), "@clear-files");
        String download = "timSDK.downloadMessage {\"msgID\": \"" + result(script, "timSDK.sendMessage").getJSONObject("data").getString("msgID") + "\"}";
        // The first download runs with no listener registered. After the wait, a listener is added
        // and two more downloads run.
        script.run(download, "@wait 1", "timSDK.addAdvancedMsgListener {\"uuid\": \"r9c\"}", download, download);
        List<JSONObject> answers = script.answers("timSDK.downloadMessage");
        assertEquals(3, answers.size());
        // optInt's default of -1 makes an answer without a code fail the check, as a non-zero code
        // would.
        assertTrue(answers.toString(), answers.stream().allMatch(a -> a.optInt("code", -1) == 0));
        List<JSONObject> progress = events(script, "onDownloadMessageProgress");
        // Only the two downloads after the listener was added produce events, one each. The first
        // of these is already finished.
        assertEquals(2, progress.size());
        assertTrue(progress.get(0).getJSONObject("data").getBoolean("isFinish"));
    }

    @Test
    public void receiveOptionsKeepMessagesFromReachingTheListener() throws Exception {
        // r10 sets a receive option for s10 only, reads it back for s10 and t10, and sets a group
        // option for g10, which was never created. Then s10 logs in to send.
        Script script = fresh(INIT, login("r10"), "timSDK.addAdvancedMsgListener {\"uuid\": \"r10\"}",
            "timSDK.setC2CReceiveMessageOpt {\"userIDList\": [\"s10\"], \"opt\": 1}",
            "timSDK.getC2CReceiveMessageOpt {\"userIDList\": [\"s10\", \"t10\"]}",
            "timSDK.setGroupReceiveMessageOpt {\"groupID\": \"g10\", \"opt\": 2}", "timSDK.logout {}", login("s10"));
        JSONArray opts = result(script, "timSDK.getC2CReceiveMessageOpt").getJSONArray("data");
        assertEquals(1, opts.getJSONObject(0).getInt("c2CReceiveMessageOpt"));
        // t10 has no option of its own and is reported with its userID and opt 0.
        assertEquals("t10", opts.getJSONObject(1).getString("userID"));
        assertEquals(0, opts.getJSONObject(1).getInt("c2CReceiveMessageOpt"));
        assertEquals(0, result(script, "timSDK.setGroupReceiveMessageOpt").getInt("code"));
        sendText(script, "muted", "r10", "");
        // With opt 1 set for s10, its text to r10 produces no onRecvNewMessage.
        assertTrue(events(script, "onRecvNewMessage").isEmpty());
    }

    @Test
    public void historyPagesBackFromTheLastMessageAndFindsById() throws Exception {
        // a11 sends h1, h2 and h3 to b11 in that order. The queries then page from the newest
        // message and from given IDs.
        Script script = fresh(INIT, login("a11"));
        String firstID = sendText(script, "h1", "b11", "");
        sendText(script, "h2", "b11", "");
        String thirdID = sendText(script, "h3", "b11", "");
        script.run("timSDK.getC2CHistoryMessageList {\"userID\": \"b11\", \"count\": 1, \"lastMsgID\": \"" + thirdID + "\"}",
            "timSDK.getHistoryMessageList {\"getType\": 1, \"userID\": \"b11\", \"count\": 2, \"lastMsgSeq\": -1}",
            "timSDK.getHistoryMessageList {\"getType\": 2, \"userID\": \"b11\", \"count\": 5, \"lastMsgID\": \"" + firstID + "\"}",
            "timSDK.findMessages {\"messageIDList\": [\"" + thirdID + "\", \"missing\"]}",
            "timSDK.getC2CHistoryMessageList {\"userID\": \"b11\", \"count\": 1, \"lastMsgID\": \"missing\"}");
        // Counting 1 back from h3 gives h2, so the anchor message itself is left out.
        assertEquals(List.of("h2"), texts(script.answers("timSDK.getC2CHistoryMessageList").get(0).getJSONArray("data")));
        // getType 1 with lastMsgSeq -1 starts from the newest message and goes back, newest first:
        // h3 then h2.
        assertEquals(List.of("h3", "h2"), texts(script.answers("timSDK.getHistoryMessageList").get(0).getJSONArray("data")));
        // getType 2 from h1 goes forward to newer messages, oldest first and without h1: h2 then
        // h3.
        assertEquals(List.of("h2", "h3"), texts(script.answers("timSDK.getHistoryMessageList").get(1).getJSONArray("data")));
        // findMessages returns only the IDs it finds, with nothing in place of "missing".
        assertEquals(List.of("h3"), texts(result(script, "timSDK.findMessages").getJSONArray("data")));
        assertEquals("message not found", result(script, "timSDK.getC2CHistoryMessageList").getString("desc"));
    }

    @Test
    public void onlyTheSenderRevokesOrModifiesAndTheOtherSideHears() throws Exception {
        // b12 registers a listener and logs out; a12 sends and modifies, and b12 then logs in and
        // tries to revoke first.
        Script script = fresh(INIT, login("b12"), "timSDK.addAdvancedMsgListener {\"uuid\": \"b12\"}", "timSDK.logout {}", login("a12"));
        String msgID = sendText(script, "draft", "b12", "");
        script.run("timSDK.modifyMessage {\"message\": {\"msgID\": \"" + msgID + "\", \"cloudCustomData\": \"c\", \"localCustomInt\": 7, "
            + "\"textElem\": {\"text\": \"final\"}}}", "timSDK.logout {}", login("b12"),
            "timSDK.revokeMessage {\"lastMsgID\": \"" + msgID + "\"}");
        // The modification reaches b12's listener with the new text, cloud data and local int.
        JSONObject modified = events(script, "onRecvMessageModified").get(0).getJSONObject("data");
        assertEquals("final", modified.getJSONObject("textElem").getString("text"));
        assertEquals("c", modified.getString("cloudCustomData"));
        assertEquals(7, modified.getInt("localCustomInt"));
        // b12, who did not send the message, tries to change it.
        script.run("timSDK.modifyMessage {\"message\": {\"msgID\": \"" + msgID + "\", \"cloudCustomData\": \"x\", \"localCustomInt\": 0, \"localCustomData\": \"x\", "
            + "\"textElem\": {\"text\": \"forged\"}}}", "timSDK.findMessages {\"messageIDList\": [\"" + msgID + "\"]}");
        List<JSONObject> answers = script.answers("timSDK.modifyMessage");
        // Unlike most calls, modifyMessage puts its code inside data: 0 for the sender and 10007
        // for b12.
        assertEquals(2, answers.size());
        assertEquals(0, answers.get(0).getJSONObject("data").getInt("code"));
        assertEquals(10007, answers.get(1).getJSONObject("data").getInt("code"));
        // The refused change leaves the text as "final".
        assertEquals(List.of("final"), texts(result(script, "timSDK.findMessages").getJSONArray("data")));
        // This is b12's revoke, which ran earlier; a12's revoke below then succeeds.
        assertEquals(10007, result(script, "timSDK.revokeMessage").getInt("code"));
        script.run("timSDK.logout {}", login("a12"), "timSDK.revokeMessage {\"lastMsgID\": \"" + msgID + "\"}");
        assertEquals(0, result(script, "timSDK.revokeMessage").getInt("code"));
        // The revoke event carries the message ID as a plain string in data.
        assertEquals(msgID, events(script, "onRecvMessageRevoked").get(0).getString("data"));
    }

    @Test
    public void markingReadTellsThePeer() throws Exception {
        Script script = fresh(INIT, login("a13"), "timSDK.addAdvancedMsgListener {\"uuid\": \"a13\"}");
        String msgID = sendText(script, "read me", "b13", "");
        // b13 marks the chat with a13 as read; the group and all-read marks follow, and g13 was
        // never created.
        script.run("timSDK.logout {}", login("b13"), "timSDK.markC2CMessageAsRead {\"userID\": \"a13\"}",
            "timSDK.markGroupMessageAsRead {\"groupID\": \"g13\"}", "timSDK.markAllMessageAsRead {}",
            "timSDK.findMessages {\"messageIDList\": [\"" + msgID + "\"]}");
        // Exactly one C2C read receipt reaches a13's listener.
        assertEquals(1, events(script, "onRecvC2CReadReceipt").size());
        assertTrue(result(script, "timSDK.findMessages").getJSONArray("data").getJSONObject(0).getBoolean("isRead"));
        script.run("timSDK.logout {}", login("a13"), "timSDK.findMessages {\"messageIDList\": [\"" + msgID + "\"]}");
        // After logging back in, a13 sees its own message as read by the peer.
        assertTrue(result(script, "timSDK.findMessages").getJSONArray("data").getJSONObject(0).getBoolean("isPeerRead"));
    }

    @Test
    public void deletesAndClearsChangeOnlyTheirUsersStore() throws Exception {
        // a14 sends d1 and d2 to b14, deletes d1 locally, deletes d2 with deleteMessages, and b14
        // then checks.
        Script script = fresh(INIT, login("a14"));
        String one = sendText(script, "d1", "b14", "");
        String two = sendText(script, "d2", "b14", "");
        script.run("timSDK.deleteMessageFromLocalStorage {\"msgID\": \"" + one + "\"}",
            "timSDK.findMessages {\"messageIDList\": [\"" + one + "\", \"" + two + "\"]}");
        assertEquals(List.of("d2"), texts(result(script, "timSDK.findMessages").getJSONArray("data")));
        script.run("timSDK.deleteMessages {\"msgIDs\": [\"" + two + "\"]}", "timSDK.logout {}", login("b14"),
            "timSDK.findMessages {\"messageIDList\": [\"" + one + "\", \"" + two + "\"]}");
        // Neither delete by a14 touches b14's copies, so b14 still finds both.
        assertEquals(List.of("d1", "d2"), texts(result(script, "timSDK.findMessages").getJSONArray("data")));
        script.run("timSDK.clearC2CHistoryMessage {\"userID\": \"a14\"}", "timSDK.clearGroupHistoryMessage {\"groupID\": \"g14\"}",
            "timSDK.findMessages {\"messageIDList\": [\"" + one + "\", \"" + two + "\"]}");
        // Clearing the C2C history with a14 removes both messages from b14's store.
        assertEquals(0, result(script, "timSDK.findMessages").getJSONArray("data").length());
    }

    @Test
    public void localInsertsStayOnTheInsertersDevice() throws Exception {
        // a15 inserts a C2C note shown as from b15 and a group tip, and then reads its history
        // with b15 with getType 3.
        Script script = fresh(INIT, login("a15"), "timSDK.insertC2CMessageToLocalStorage {\"data\": \"note\", \"userID\": \"b15\", \"sender\": \"b15\"}",
            "timSDK.insertGroupMessageToLocalStorage {\"data\": \"tip\", \"groupID\": \"g15\", \"sender\": \"a15\"}",
            "timSDK.getHistoryMessageList {\"getType\": 3, \"userID\": \"b15\", \"count\": 5, \"lastMsgSeq\": -1}");
        JSONObject inserted = result(script, "timSDK.insertC2CMessageToLocalStorage").getJSONObject("data");
        // The inserted message keeps b15 as its sender and reports status 5.
        assertEquals(5, inserted.getInt("status"));
        assertEquals("b15", inserted.getString("sender"));
        assertEquals(1, result(script, "timSDK.getHistoryMessageList").getJSONArray("data").length());
        assertEquals(0, result(script, "timSDK.insertGroupMessageToLocalStorage").getInt("code"));
        // b15's own history with a15 is empty, so the insert stayed with a15.
        script.run("timSDK.logout {}", login("b15"), "timSDK.getHistoryMessageList {\"getType\": 1, \"userID\": \"a15\", \"count\": 5, \"lastMsgSeq\": -1}");
        assertEquals(0, result(script, "timSDK.getHistoryMessageList").getJSONArray("data").length());
    }

    @Test
    public void searchMatchesKeywordsSendersAndTypesLocallyOrInTheCloud() throws Exception {
        // a16 sends "red apple" and "green apple" to b16 and "red car" to c16, then deletes "red
        // apple" locally.
        Script script = fresh(INIT, login("a16"));
        String gone = sendText(script, "red apple", "b16", "");
        sendText(script, "green apple", "b16", "");
        sendText(script, "red car", "c16", "");
        // Only "red apple" holds both "apple" and "red", which is why matchType 1 finds one
        // message.
        script.run("timSDK.deleteMessageFromLocalStorage {\"msgID\": \"" + gone + "\"}",
            "timSDK.searchLocalMessages {\"searchParam\": {\"keywordList\": [\"apple\", \"red\"], \"keywordListMatchType\": 1}}",
            "timSDK.searchCloudMessages {\"searchParam\": {\"keywordList\": [\"apple\", \"red\"], \"keywordListMatchType\": 1}}",
            "timSDK.searchCloudMessages {\"searchParam\": {\"keywordList\": [\"red\", \"green\"], \"keywordListMatchType\": 0, \"conversationID\": \"c2c_b16\", \"pageIndex\": 1, \"pageSize\": 1}}",
            "timSDK.searchLocalMessages {\"searchParam\": {\"userIDList\": [\"b16\"]}}",
            "timSDK.searchLocalMessages {\"searchParam\": {\"messageTypeList\": [2]}}");
        List<JSONObject> local = script.answers("timSDK.searchLocalMessages");
        List<JSONObject> cloud = script.answers("timSDK.searchCloudMessages");
        // The local search finds nothing because "red apple" was deleted locally, while the cloud
        // still holds it.
        assertEquals(0, local.get(0).getJSONObject("data").getInt("totalCount"));
        assertEquals(1, cloud.get(0).getJSONObject("data").getInt("totalCount"));
        // With matchType 0, "red" or "green" matches both b16 messages, and page 1 of size 1 shows
        // "green apple".
        JSONObject page = cloud.get(1).getJSONObject("data").getJSONArray("messageSearchResultItems").getJSONObject(0);
        assertEquals(2, page.getInt("messageCount"));
        assertEquals(List.of("green apple"), texts(page.getJSONArray("messageList")));
        // Every message here was sent by a16, and the search with userIDList b16 is expected to
        // find none.
        assertEquals(0, local.get(1).getJSONObject("data").getInt("totalCount"));
        // Type 2 was the elemType of the custom message in the first test, and only texts were
        // sent here.
        assertEquals(0, local.get(2).getJSONObject("data").getInt("totalCount"));
    }

    @Test
    public void readReceiptsGoToTheSender() throws Exception {
        Script script = fresh(INIT, login("a17"), "timSDK.addAdvancedMsgListener {\"uuid\": \"a17\"}");
        // needReadReceipt is passed through the extra fragment of sendText.
        String msgID = sendText(script, "ack?", "b17", ", \"needReadReceipt\": true");
        // b17 sends the receipt and then reads the receipt state of the same message.
        script.run("timSDK.logout {}", login("b17"), "timSDK.sendMessageReadReceipts {\"messageIDList\": [\"" + msgID + "\"]}",
            "timSDK.getMessageReadReceipts {\"messageIDList\": [\"" + msgID + "\"]}");
        JSONObject receipt = events(script, "onRecvMessageReadReceipts").get(0).getJSONArray("data").getJSONObject(0);
        assertEquals(msgID, receipt.getString("msgID"));
        assertEquals(1, result(script, "timSDK.getMessageReadReceipts").getJSONArray("data").getJSONObject(0).getInt("readCount"));
        script.run("timSDK.getGroupMessageReadMemberList {\"messageID\": \"" + msgID + "\", \"filter\": 0, \"count\": 5}");
        // Asking for group read members of a C2C message is expected to fail with a non-zero code.
        assertFalse(result(script, "timSDK.getGroupMessageReadMemberList").getInt("code") == 0);
    }

    @Test
    public void extensionsAreSetReadAndDeletedOnSupportingMessages() throws Exception {
        Script script = fresh(INIT, login("a18"), "timSDK.addAdvancedMsgListener {\"uuid\": \"a18\"}");
        // Only the first message supports extensions; the plain one is used to check the refusal.
        String msgID = sendText(script, "poll", "b18", ", \"isSupportMessageExtension\": true");
        String plain = sendText(script, "plain", "b18", "");
        script.run("timSDK.setMessageExtensions {\"msgID\": \"" + msgID + "\", \"extensions\": [{\"extensionKey\": \"k\", \"extensionValue\": \"v\"}]}",
            "timSDK.getMessageExtensions {\"msgID\": \"" + msgID + "\"}",
            "timSDK.deleteMessageExtensions {\"msgID\": \"" + msgID + "\", \"keys\": [\"k\", \"none\"]}",
            "timSDK.getMessageExtensions {\"msgID\": \"" + msgID + "\"}",
            "timSDK.setMessageExtensions {\"msgID\": \"" + plain + "\", \"extensions\": [{\"extensionKey\": \"k\", \"extensionValue\": \"v\"}]}");
        assertEquals("[{\"extensionKey\":\"k\",\"extensionValue\":\"v\"}]", script.answers("timSDK.getMessageExtensions").get(0).getJSONArray("data").toString());
        JSONArray deleted = result(script, "timSDK.deleteMessageExtensions").getJSONArray("data");
        // Deleting "k" succeeds and deleting "none", which was never set, fails, while the whole
        // call still answers.
        assertEquals(0, deleted.getJSONObject(0).getInt("resultCode"));
        assertTrue(deleted.getJSONObject(1).getInt("resultCode") != 0);
        assertEquals(0, result(script, "timSDK.getMessageExtensions").getJSONArray("data").length());
        assertEquals("error msg info", result(script, "timSDK.setMessageExtensions").getString("desc"));
        // The refused set on the plain message adds no changed event, so only one is recorded.
        assertEquals(1, events(script, "onRecvMessageExtensionsChanged").size());
        // The deleted event lists both requested keys, including the "none" that did not exist.
        assertEquals("[\"k\",\"none\"]", events(script, "onRecvMessageExtensionsDeleted").get(0).getJSONObject("data")
            .getJSONArray("extensionKeys").toString());
    }
}
