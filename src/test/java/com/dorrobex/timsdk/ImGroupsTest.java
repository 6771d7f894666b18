/*
 * Tests that drive the group features of the IM SDK through a scripted host. The helpers group, as
 * and run build and feed script lines. A test starts with one owner creating a group and then
 * switches users with logout and login lines. Assertions read each call's recorded answers and the
 * events sent to listeners registered by uuid, so expected codes, orderings and permission
 * failures are checked step by step.
 */
package com.dorrobex.timsdk;

import static com.dorrobex.timsdk.ImCoreTest.INIT;
import static com.dorrobex.timsdk.ImCoreTest.events;
import static com.dorrobex.timsdk.ImCoreTest.fresh;
import static com.dorrobex.timsdk.ImCoreTest.login;
import static com.dorrobex.timsdk.ImCoreTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Script;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImGroupsTest {
    /** owner creates a group of that type and add option with the members given. */
    static Script group(String owner, String groupID, String type, int addOpt, String... members) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String member : members) {
            // The length check keeps a comma out of the front of the list, so only the second and
            // later entries get the ", " separator.
            list.append(list.length() == 0 ? "" : ", ").append("{\"userID\": \"").append(member).append("\", \"role\": 200}");
        }
        return fresh(INIT, login(owner), "timSDK.createGroup {\"groupID\": \"" + groupID + "\", \"groupType\": \"" + type
            + "\", \"groupName\": \"Name " + groupID + "\", \"addOpt\": " + addOpt + ", \"memberListMap\": [" + list + "]}");
    }

    /**
     * Switches the scripted user: a logout line followed by the login for the given user, joined
     * by a newline that run later splits on.
     */
    static String as(String user) {
        return "timSDK.logout {}\n" + login(user);
    }

    /**
     * Splits every argument at newlines and runs the pieces in argument order, so a two-line step
     * from as becomes two separate script lines. Returns the same script so callers can read its
     * answers.
     */
    static Script run(Script script, String... lines) throws Exception {
        for (String line : lines) {
            script.run(line.split("\n"));
        }
        return script;
    }

    @Test
    public void groupsAreCreatedListedReadSearchedAndChanged() throws Exception {
        // Sets up group g19 of type Public with addOpt 2, owner o19 and member m19.
        Script script = group("o19", "g19", "Public", 2, "m19");
        // A second createGroup for g19 is made on purpose. getGroupsInfo asks for one real and one
        // unknown ID. The lowercase keyword "name g19" must still match the group name "Name g19".
        run(script, "timSDK.createGroup {\"groupID\": \"g19\", \"groupType\": \"Public\", \"memberListMap\": []}",
            "timSDK.getJoinedGroupList {}", "timSDK.getGroupsInfo {\"groupIDList\": [\"g19\", \"none19\"]}",
            "timSDK.searchGroups {\"searchParam\": {\"keywordList\": [\"name g19\"], \"isSearchGroupID\": false, \"isSearchGroupName\": true}}",
            "timSDK.setGroupInfo {\"info\": {\"groupID\": \"g19\", \"notification\": \"meet at 8\", \"isAllMuted\": true}}",
            "timSDK.getGroupsInfo {\"groupIDList\": [\"g19\"]}");
        // Only the repeated create of g19 is expected to fail, with 6017.
        assertEquals(6017, script.answers("timSDK.createGroup").get(1).getInt("code"));
        assertTrue(result(script, "timSDK.getJoinedGroupList").getJSONArray("data").toString().contains("\"groupID\":\"g19\""));
        // Per-ID results come back in request order: 0 for g19 and 6020 for the unknown none19.
        JSONArray infos = script.answers("timSDK.getGroupsInfo").get(0).getJSONArray("data");
        assertEquals(0, infos.getJSONObject(0).getInt("resultCode"));
        assertEquals(6020, infos.getJSONObject(1).getInt("resultCode"));
        assertEquals(1, result(script, "timSDK.searchGroups").getJSONArray("data").length());
        // The group name still being "Name g19" shows that setGroupInfo changes only the fields
        // present in info.
        JSONObject changed = result(script, "timSDK.getGroupsInfo").getJSONArray("data").getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("meet at 8", changed.getString("notification"));
        assertEquals("Name g19", changed.getString("groupName"));
        assertEquals(true, changed.getBoolean("isAllMuted"));
        // m19 joined with role 200, and that role is expected to be refused with 10007 when
        // changing the group name.
        run(script, as("m19"), "timSDK.setGroupInfo {\"info\": {\"groupID\": \"g19\", \"groupName\": \"Mine\"}}");
        assertEquals(10007, result(script, "timSDK.setGroupInfo").getInt("code"));
    }

    @Test
    public void attributesAreReplacedMergedDeletedAndCountedOnline() throws Exception {
        // Work group with addOpt 0; o20 adds its listener before the attribute calls so that their
        // events are recorded.
        Script script = group("o20", "g20", "Work", 0, "m20");
        // Trace: init gives {a:1,b:2}; set merges to {a:1,b:3,c:4}; deleting a leaves {b:3,c:4},
        // which the get with empty keys returns whole. A second init replaces everything with
        // {z:9}, so asking for z and b returns only z.
        run(script, "timSDK.addGroupListener {\"uuid\": \"o20\"}", "timSDK.initGroupAttributes {\"groupID\": \"g20\", \"attributes\": {\"a\": \"1\", \"b\": \"2\"}}",
            "timSDK.setGroupAttributes {\"groupID\": \"g20\", \"attributes\": {\"b\": \"3\", \"c\": \"4\"}}",
            "timSDK.deleteGroupAttributes {\"groupID\": \"g20\", \"keys\": [\"a\"]}",
            "timSDK.getGroupAttributes {\"groupID\": \"g20\", \"keys\": []}",
            "timSDK.initGroupAttributes {\"groupID\": \"g20\", \"attributes\": {\"z\": \"9\"}}",
            "timSDK.getGroupAttributes {\"groupID\": \"g20\", \"keys\": [\"z\", \"b\"]}",
            "timSDK.getGroupOnlineMemberCount {\"groupID\": \"g20\"}");
        assertEquals("{\"b\":\"3\",\"c\":\"4\"}", script.answers("timSDK.getGroupAttributes").get(0).get("data").toString());
        assertEquals("{\"z\":\"9\"}", result(script, "timSDK.getGroupAttributes").get("data").toString());
        // o20 is the only user logged in within this script; m20 never logs in, so the online
        // count is 1.
        assertEquals(1, result(script, "timSDK.getGroupOnlineMemberCount").getInt("data"));
        // event picks the first onGroupAttributeChanged, which comes from the first init, so b is
        // still "2" there.
        assertEquals("2", event(script, "onGroupAttributeChanged").getJSONObject("groupAttributeMap").getString("b"));
    }

    /** The data of the first group event of that type. */
    private static JSONObject event(Script script, String type) throws Exception {
        return script.answers("timSDK.addGroupListener").stream().filter(a -> type.equals(a.optString("type")))
            .findFirst().get().getJSONObject("data");
    }

    @Test
    public void countersAreSetIncreasedAndDecreased() throws Exception {
        // A group with no members besides the owner is enough for counters.
        Script script = group("o21", "g21", "Work", 0);
        // The first setGroupCounters has no counters field. Increasing x from 5 by 3 gives 8.
        // Decreasing y, which was never set, by 2 gives -2, so a missing counter is treated as
        // starting from 0.
        run(script, "timSDK.setGroupCounters {\"groupID\": \"g21\"}",
            "timSDK.setGroupCounters {\"groupID\": \"g21\", \"counters\": {\"x\": 5}}",
            "timSDK.increaseGroupCounter {\"groupID\": \"g21\", \"key\": \"x\", \"value\": 3}",
            "timSDK.decreaseGroupCounter {\"groupID\": \"g21\", \"key\": \"y\", \"value\": 2}",
            "timSDK.getGroupCounters {\"groupID\": \"g21\", \"keys\": []}");
        // The call without counters is expected to answer with this description rather than set
        // anything.
        assertEquals("counters not found", script.answers("timSDK.setGroupCounters").get(0).getString("desc"));
        assertEquals(8, result(script, "timSDK.increaseGroupCounter").getJSONObject("data").getLong("x"));
        assertEquals(-2, result(script, "timSDK.decreaseGroupCounter").getJSONObject("data").getLong("y"));
        // Empty keys return every counter, here x and y with their final values.
        assertEquals("{\"x\":8,\"y\":-2}", result(script, "timSDK.getGroupCounters").get("data").toString());
    }

    @Test
    public void membersAreListedChangedMutedInvitedKickedAndTheOwnerTransfers() throws Exception {
        // Owner o22 with a22 and m22. a22 is raised to role 300 first, and every later step by a22
        // uses that role.
        Script script = group("o22", "g22", "Public", 2, "a22", "m22");
        // The invite names n22, who is new, and m22, who is already a member. The member list uses
        // filter 2. Under a22, one kick names n22 and the owner o22. Transferring ownership is
        // tried first by a22 and then by o22.
        run(script, "timSDK.setGroupMemberRole {\"groupID\": \"g22\", \"userID\": \"a22\", \"role\": 300}",
            "timSDK.setGroupMemberInfo {\"groupID\": \"g22\", \"userID\": \"m22\", \"nameCard\": \"Em\", \"customInfo\": {\"k\": 1}}",
            "timSDK.inviteUserToGroup {\"groupID\": \"g22\", \"userList\": [\"n22\", \"m22\"]}",
            "timSDK.getGroupMemberList {\"groupID\": \"g22\", \"filter\": 2, \"nextSeq\": 0}",
            "timSDK.getGroupMembersInfo {\"groupID\": \"g22\", \"memberList\": [\"m22\"]}",
            "timSDK.searchGroupMembers {\"param\": {\"groupIDList\": [\"g22\"], \"keywordList\": [\"em\"], \"isSearchMemberUserID\": false, "
                + "\"isSearchMemberNickName\": false, \"isSearchMemberRemark\": false, \"isSearchMemberNameCard\": true}}",
            "timSDK.markGroupMemberList {\"groupID\": \"g22\", \"memberIDList\": [\"m22\"], \"markType\": 1, \"enableMark\": true}",
            as("a22"), "timSDK.muteGroupMember {\"groupID\": \"g22\", \"userID\": \"m22\", \"seconds\": 30}",
            "timSDK.kickGroupMember {\"groupID\": \"g22\", \"memberList\": [\"n22\", \"o22\"], \"reason\": \"r\"}",
            "timSDK.setGroupMemberRole {\"groupID\": \"g22\", \"userID\": \"m22\", \"role\": 300}",
            "timSDK.transferGroupOwner {\"groupID\": \"g22\", \"userID\": \"a22\"}",
            as("o22"), "timSDK.transferGroupOwner {\"groupID\": \"g22\", \"userID\": \"a22\"}",
            "timSDK.getGroupMembersInfo {\"groupID\": \"g22\", \"memberList\": [\"o22\", \"a22\"]}");
        JSONArray invited = result(script, "timSDK.inviteUserToGroup").getJSONArray("data");
        // The invite results follow the userList order: 1 for the new n22 and 2 for m22, who was
        // already in the group.
        assertEquals(1, invited.getJSONObject(0).getInt("result"));
        assertEquals(2, invited.getJSONObject(1).getInt("result"));
        // Filter 2 is expected to return only a22, the one member set to role 300.
        JSONArray admins = result(script, "timSDK.getGroupMemberList").getJSONObject("data").getJSONArray("memberInfoList");
        assertEquals(1, admins.length());
        assertEquals("a22", admins.getJSONObject(0).getString("userID"));
        JSONObject member = script.answers("timSDK.getGroupMembersInfo").get(0).getJSONArray("data").getJSONObject(0);
        assertEquals("Em", member.getString("nameCard"));
        // The keyword "em" must find the name card "Em", so the name card search ignores case.
        assertTrue(result(script, "timSDK.searchGroupMembers").toString().contains("\"userID\":\"m22\""));
        assertEquals(0, result(script, "timSDK.muteGroupMember").getInt("code"));
        JSONArray kicked = result(script, "timSDK.kickGroupMember").getJSONArray("data");
        // a22 is expected to remove n22 (result 1) but not the owner o22 (result 0).
        assertEquals(1, kicked.getJSONObject(0).getInt("result"));
        assertEquals(0, kicked.getJSONObject(1).getInt("result"));
        // a22 with role 300 is refused (10007) when giving m22 role 300, and also when
        // transferring ownership.
        assertEquals(10007, result(script, "timSDK.setGroupMemberRole").getInt("code"));
        assertEquals(10007, script.answers("timSDK.transferGroupOwner").get(0).getInt("code"));
        // After o22's transfer, o22 drops to role 200 and a22, the new owner, reports 400.
        JSONArray roles = result(script, "timSDK.getGroupMembersInfo").getJSONArray("data");
        assertEquals(200, roles.getJSONObject(0).getInt("role"));
        assertEquals(400, roles.getJSONObject(1).getInt("role"));
    }

    @Test
    public void applicationsWaitForTheOwnerAndAreMatchedByUserAndGroup() throws Exception {
        // addOpt 1 is the option under which joins are expected to wait as applications for the
        // owner. Only o23 and p23 register listeners; q23 does not.
        Script script = group("o23", "g23", "Public", 1);
        // Accepting an application from x23, who never applied, is expected to fail. The matching
        // accept and refuse name both the applicant and the group.
        run(script, "timSDK.addGroupListener {\"uuid\": \"o23\"}", as("p23"), "timSDK.addGroupListener {\"uuid\": \"p23\"}",
            "timSDK.joinGroup {\"groupID\": \"g23\", \"message\": \"hi\"}", as("q23"), "timSDK.joinGroup {\"groupID\": \"g23\", \"message\": \"me too\"}",
            as("o23"), "timSDK.getGroupApplicationList {}",
            "timSDK.acceptGroupApplication {\"groupID\": \"g23\", \"fromUser\": \"x23\", \"toUser\": \"o23\", \"reason\": \"\"}",
            "timSDK.acceptGroupApplication {\"groupID\": \"g23\", \"fromUser\": \"p23\", \"toUser\": \"o23\", \"reason\": \"ok\"}",
            "timSDK.refuseGroupApplication {\"groupID\": \"g23\", \"fromUser\": \"q23\", \"toUser\": \"o23\", \"reason\": \"no\"}",
            "timSDK.setGroupApplicationRead {}", "timSDK.getGroupApplicationList {}");
        JSONObject list = script.answers("timSDK.getGroupApplicationList").get(0).getJSONObject("data");
        // Both pending joins, from p23 and q23, count as unread before setGroupApplicationRead.
        assertEquals(2, list.getInt("unreadCount"));
        assertEquals("cannot find required application", script.answers("timSDK.acceptGroupApplication").get(0).getString("desc"));
        assertEquals(0, result(script, "timSDK.acceptGroupApplication").getInt("code"));
        assertEquals(0, result(script, "timSDK.refuseGroupApplication").getInt("code"));
        assertEquals(0, result(script, "timSDK.getGroupApplicationList").getJSONObject("data").getInt("unreadCount"));
        // o23 hears two join applications and then p23 entering. q23 was refused and so never
        // enters.
        assertEquals(List.of("onReceiveJoinApplication", "onReceiveJoinApplication", "onMemberEnter"), events(script, "timSDK.addGroupListener", "o23"));
        // p23 learns its application was processed and then sees its own entry.
        assertEquals(List.of("onApplicationProcessed", "onMemberEnter"), events(script, "timSDK.addGroupListener", "p23"));
    }

    @Test
    public void communitiesHaveTopicsCreatedChangedAndDeleted() throws Exception {
        // A Community with isSupportTopic; the topic created under the name t supplies the topic
        // ID used as {{t.data}} in later lines. The owner's setTopicInfo renames the topic and
        // changes its introduction.
        Script script = fresh(INIT, login("o24"), "timSDK.addGroupListener {\"uuid\": \"o24\"}",
            "timSDK.createGroup {\"groupID\": \"c24\", \"groupType\": \"Community\", \"isSupportTopic\": true, "
            + "\"memberListMap\": [{\"userID\": \"m24\", \"role\": 200}]}",
            "t = timSDK.createTopicInCommunity {\"groupID\": \"c24\", \"topicInfo\": {\"topicName\": \"News\", \"introduction\": \"i\", \"allMute\": false}}",
            "timSDK.setTopicInfo {\"groupID\": \"c24\", \"topicInfo\": {\"topicID\": \"{{t.data}}\", \"topicName\": \"Renamed\", \"introduction\": \"new\"}}");
        // m24 holds role 200 and tries to rename the topic. The lookup and the delete each also
        // name the unknown ID "none".
        run(script, as("m24"), "timSDK.setTopicInfo {\"groupID\": \"c24\", \"topicInfo\": {\"topicID\": \"{{t.data}}\", \"topicName\": \"Taken\"}}",
            "timSDK.getTopicInfoList {\"groupID\": \"c24\", \"topicIDList\": [\"{{t.data}}\", \"none\"]}", as("o24"), "timSDK.getJoinedCommunityList {}",
            "timSDK.deleteTopicFromCommunity {\"groupID\": \"c24\", \"topicIDList\": [\"{{t.data}}\", \"none\"]}",
            "timSDK.getJoinedGroupList {}");
        // m24's rename is refused, which is why the topic still shows the owner's "Renamed" and
        // "new" below.
        assertEquals(10007, result(script, "timSDK.setTopicInfo").getInt("code"));
        JSONArray topics = result(script, "timSDK.getTopicInfoList").getJSONArray("data");
        assertEquals("Renamed", topics.getJSONObject(0).getJSONObject("topicInfo").getString("topicName"));
        assertEquals("new", topics.getJSONObject(0).getJSONObject("topicInfo").getString("introduction"));
        // An unknown topic is still reported in order, with 6020 and its requested ID echoed back.
        assertEquals(6020, topics.getJSONObject(1).getInt("errorCode"));
        assertEquals("none", topics.getJSONObject(1).getJSONObject("topicInfo").getString("topicID"));
        assertEquals(1, result(script, "timSDK.getJoinedCommunityList").getJSONArray("data").length());
        JSONArray deleted = result(script, "timSDK.deleteTopicFromCommunity").getJSONArray("data");
        assertEquals(0, deleted.getJSONObject(0).getInt("errorCode"));
        assertEquals(6020, deleted.getJSONObject(1).getInt("errorCode"));
        // The community counts in getJoinedCommunityList but not in getJoinedGroupList, which
        // returns nothing here.
        assertEquals(0, result(script, "timSDK.getJoinedGroupList").getJSONArray("data").length());
        // The onTopicDeleted event lists only the topic that really was deleted, not "none".
        assertEquals("[\"" + deleted.getJSONObject(0).getString("topicID") + "\"]",
            event(script, "onTopicDeleted").getJSONArray("topicIDList").toString());
    }

    @Test
    public void targetedGroupMessagesStayOutOfOtherMembersCloudHistoryAndSearch() throws Exception {
        // The same history query is run once as zt1 and once as yt1, so both views can be
        // compared.
        String history = "timSDK.getHistoryMessageList {\"getType\": 1, \"groupID\": \"gt1\", \"count\": 5, \"lastMsgSeq\": -1}";
        Script script = group("ot1", "gt1", "Work", 0, "yt1", "zt1");
        // tg wraps text t as a targeted message for yt1 only. Then a normal text goes to the whole
        // group; both are sent with an empty receiver and the group ID.
        run(script, "t = timSDK.createTextMessage {\"text\": \"for y\"}",
            "tg = timSDK.createTargetedGroupMessage {\"msgID\": \"{{t.data.id}}\", \"receiverList\": [\"yt1\"]}",
            "timSDK.sendMessage {\"id\": \"{{tg.data.id}}\", \"receiver\": \"\", \"groupID\": \"gt1\"}",
            "a = timSDK.createTextMessage {\"text\": \"for all\"}",
            "timSDK.sendMessage {\"id\": \"{{a.data.id}}\", \"receiver\": \"\", \"groupID\": \"gt1\"}",
            as("zt1"), history, "timSDK.searchCloudMessages {\"searchParam\": {\"keywordList\": [\"for\"]}}", as("yt1"), history);
        List<JSONObject> histories = script.answers("timSDK.getHistoryMessageList");
        // zt1 is not a target, so its history and its cloud search for "for" each hold only the
        // message sent to all.
        assertEquals(1, histories.get(0).getJSONArray("data").length());
        assertEquals(1, result(script, "timSDK.searchCloudMessages").getJSONObject("data").getInt("totalCount"));
        // yt1, the target, sees both messages.
        assertEquals(2, histories.get(1).getJSONArray("data").length());
    }

    @Test
    public void joiningQuittingAndDismissingTellTheMembers() throws Exception {
        // Meeting group with addOpt 2 and no members; j5 joins directly and is not held as an
        // application.
        Script script = group("o5", "g5", "Meeting", 2);
        // As j5: join twice, try to dismiss, then quit. As the owner: try to quit, then dismiss.
        run(script, "timSDK.addGroupListener {\"uuid\": \"o5\"}", as("j5"), "timSDK.joinGroup {\"groupID\": \"g5\", \"message\": \"\"}",
            "timSDK.joinGroup {\"groupID\": \"g5\", \"message\": \"\"}", "timSDK.dismissGroup {\"groupID\": \"g5\"}",
            "timSDK.quitGroup {\"groupID\": \"g5\"}", as("o5"), "timSDK.quitGroup {\"groupID\": \"g5\"}", "timSDK.dismissGroup {\"groupID\": \"g5\"}");
        List<org.json.JSONObject> joins = script.answers("timSDK.joinGroup");
        assertEquals(0, joins.get(0).getInt("code"));
        // The second join by a member is expected to fail with 6017.
        assertEquals(6017, joins.get(1).getInt("code"));
        assertEquals(10007, script.answers("timSDK.dismissGroup").get(0).getInt("code"));
        // The last quitGroup is the owner's, which is refused; j5's earlier quit shows up as
        // onMemberLeave instead.
        assertEquals(10007, result(script, "timSDK.quitGroup").getInt("code"));
        assertEquals(0, result(script, "timSDK.dismissGroup").getInt("code"));
        // o5's listener sees the whole life of the group in order.
        assertEquals(List.of("onMemberEnter", "onMemberLeave", "onGroupDismissed"), events(script, "timSDK.addGroupListener", "o5"));
    }

    @Test
    public void groupTextAndCustomMessagesReachEveryMemberButTheSender() throws Exception {
        Script script = group("o4", "g4", "Work", 0, "m4");
        // Both users register simple message listeners. Sending happens as o4, and then as x4, who
        // is not in g4.
        run(script, "timSDK.addSimpleMsgListener {\"uuid\": \"o4\"}", as("m4"), "timSDK.addSimpleMsgListener {\"uuid\": \"m4\"}", as("o4"),
            "timSDK.sendGroupTextMessage {\"groupID\": \"g4\", \"text\": \"all\"}",
            "timSDK.sendGroupCustomMessage {\"groupID\": \"g4\", \"customdata\": \"c\"}", as("x4"),
            "timSDK.sendGroupTextMessage {\"groupID\": \"g4\", \"text\": \"outsider\"}");
        // m4 receives the text and then the custom message. The outsider's send adds nothing.
        assertEquals(List.of("onRecvGroupTextMessage", "onRecvGroupCustomMessage"), events(script, "timSDK.addSimpleMsgListener", "m4"));
        List<org.json.JSONObject> received = script.answers("timSDK.addSimpleMsgListener");
        // The request's "customdata" field comes back as customData in the last simple-listener
        // answer, which is the custom message's event.
        assertEquals("c", received.get(received.size() - 1).getJSONObject("data").getString("customData"));
        // The sender's own listener gets none of its group messages.
        assertTrue(events(script, "timSDK.addSimpleMsgListener", "o4").isEmpty());
        // The outsider x4 is refused with 6020.
        assertEquals(6020, result(script, "timSDK.sendGroupTextMessage").getInt("code"));
    }
}
