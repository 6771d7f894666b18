/*
 * Tests of the friend calls of the IM SDK: friend list and info, search, relation checks,
 * applications, black list and friend groups. Each test starts from asked, in which a target sets
 * its allow type and registers a friend listener, and then an asker with its own listener sends
 * one friend request carrying remark "R" and group "G". The test then runs more command lines
 * through the run helper and checks the replies with result or script.answers, and the listener
 * event types per uuid with events.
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImFriendsTest {
    /** target sets the allow type; asker adds target (add type 2) with a remark. */
    static Script asked(String target, int allowType, String asker) throws Exception {
        // Both listeners use the user ID as uuid, so events(script, "timSDK.addFriendListener",
        // user) splits their events apart.
        Script script = fresh(INIT, login(target), "timSDK.setSelfInfo {\"allowType\": " + allowType + ", \"customInfo\": {}}",
            "timSDK.addFriendListener {\"uuid\": \"" + target + "\"}");
        return run(script, as(asker), "timSDK.addFriendListener {\"uuid\": \"" + asker + "\"}",
            "timSDK.addFriend {\"userID\": \"" + target + "\", \"remark\": \"R\", \"friendGroup\": \"G\", \"addWording\": \"w\", \"addType\": 2}");
    }

    @Test
    public void friendsAreListedReadChangedSearchedAddedCheckedAndDeleted() throws Exception {
        // With allow type 0 the request is taken at once: addFriend answers resultCode 0 and the
        // pair are friends right away.
        Script script = asked("t29", 0, "a29");
        run(script, "timSDK.getFriendList {}", "timSDK.getFriendsInfo {\"userIDList\": [\"t29\", \"x29\"]}",
            "timSDK.setFriendInfo {\"userID\": \"t29\", \"friendRemark\": \"Tee\", \"friendCustomInfo\": {\"k\": \"v\", \"n\": 3}}",
            "timSDK.searchFriends {\"searchParam\": {\"keywordList\": [\"tee\"], \"isSearchUserID\": false, \"isSearchNickName\": false, \"isSearchRemark\": true}}",
            "timSDK.checkFriend {\"userIDList\": [\"t29\", \"x29\"], \"checkType\": 2}",
            "timSDK.deleteFromFriendList {\"userIDList\": [\"t29\"], \"deleteType\": 1}",
            "timSDK.checkFriend {\"userIDList\": [\"t29\"], \"checkType\": 2}",
            "timSDK.checkFriend {\"userIDList\": [\"t29\"], \"checkType\": 1}");
        assertEquals(0, result(script, "timSDK.addFriend").getJSONObject("data").getInt("resultCode"));
        JSONObject friend = result(script, "timSDK.getFriendList").getJSONArray("data").getJSONObject(0);
        // The remark and group given in the request become the friend's remark and friend groups.
        assertEquals("R", friend.getString("friendRemark"));
        assertEquals("[\"G\"]", friend.getJSONArray("friendGroups").toString());
        JSONArray info = result(script, "timSDK.getFriendsInfo").getJSONArray("data");
        // The friend t29 shows relation 3, while the unknown x29 shows relation 0.
        assertEquals(3, info.getJSONObject(0).getInt("relation"));
        assertEquals(0, info.getJSONObject(1).getInt("relation"));
        // The keyword "tee" matches the remark "Tee" set just before, so the remark search ignores
        // case here.
        assertEquals(1, result(script, "timSDK.searchFriends").getJSONArray("data").length());
        List<JSONObject> checks = script.answers("timSDK.checkFriend");
        // checkFriend answers one entry per user ID, in request order. With check type 2, t29
        // gives 3 before the delete and 2 after it, while x29 gives 0. With check type 1 after the
        // delete, t29 gives 0.
        assertEquals(3, checks.get(0).getJSONArray("data").getJSONObject(0).getInt("resultType"));
        assertEquals(0, checks.get(0).getJSONArray("data").getJSONObject(1).getInt("resultType"));
        assertEquals(2, checks.get(1).getJSONArray("data").getJSONObject(0).getInt("resultType"));
        assertEquals(0, checks.get(2).getJSONArray("data").getJSONObject(0).getInt("resultType"));
        // The remark change and the delete are sent only to a29's listener. t29's listener hears
        // only the add.
        assertEquals(List.of("onFriendListAdded", "onFriendInfoChanged", "onFriendListDeleted"), events(script, "timSDK.addFriendListener", "a29"));
        assertEquals(List.of("onFriendListAdded"), events(script, "timSDK.addFriendListener", "t29"));
        // findFirst().get() throws NoSuchElementException if no onFriendInfoChanged event was
        // sent.
        JSONObject changed = script.answers("timSDK.addFriendListener").stream()
            .filter(a -> "onFriendInfoChanged".equals(a.optString("type"))).findFirst().get().getJSONObject("data");
        // The number 3 in friendCustomInfo comes back in the event as the string "3".
        assertEquals("3", changed.getJSONArray("infoList").getJSONObject(0).getJSONObject("friendCustomInfo").getString("n"));
    }

    @Test
    public void applicationsAreAcceptedRefusedAndDeletedByUserID() throws Exception {
        // With allow type 1, a30, b30 and c30 each leave an application for t30 instead of
        // becoming friends.
        Script script = asked("t30", 1, "a30");
        run(script, as("b30"), "timSDK.addFriend {\"userID\": \"t30\", \"addType\": 2}", as("c30"), "timSDK.addFriend {\"userID\": \"t30\", \"addType\": 2}",
            as("t30"), "timSDK.getFriendApplicationList {}", "timSDK.setFriendApplicationRead {}",
            "timSDK.acceptFriendApplication {\"userID\": \"nobody30\", \"responseType\": 0}",
            "timSDK.acceptFriendApplication {\"userID\": \"a30\", \"responseType\": 0}",
            "timSDK.refuseFriendApplication {\"userID\": \"b30\"}", "timSDK.deleteFriendApplication {\"userID\": \"c30\"}",
            "timSDK.getFriendApplicationList {}", "timSDK.checkFriend {\"userIDList\": [\"a30\"], \"checkType\": 2}");
        // get(0) is a30's request from asked, which answers resultCode 30001 under allow type 1.
        assertEquals(30001, script.answers("timSDK.addFriend").get(0).getJSONObject("data").getInt("resultCode"));
        JSONObject applications = script.answers("timSDK.getFriendApplicationList").get(0).getJSONObject("data");
        // Read before setFriendApplicationRead, so all three applications count as unread.
        assertEquals(3, applications.getInt("unreadCount"));
        // get(0) is the accept for nobody30, who never applied, and it fails with this desc.
        assertEquals("application get error", script.answers("timSDK.acceptFriendApplication").get(0).getString("desc"));
        assertEquals(0, result(script, "timSDK.acceptFriendApplication").getInt("code"));
        assertEquals(0, result(script, "timSDK.refuseFriendApplication").getInt("code"));
        assertEquals(0, result(script, "timSDK.deleteFriendApplication").getInt("code"));
        // Accepting a30, refusing b30 and deleting c30 leave no application in the list.
        assertEquals(0, result(script, "timSDK.getFriendApplicationList").getJSONObject("data").getJSONArray("friendApplicationList").length());
        assertEquals(2, result(script, "timSDK.checkFriend").getJSONArray("data").getJSONObject(0).getInt("resultType"));
        assertTrue(events(script, "timSDK.addFriendListener", "t30").containsAll(List.of("onFriendApplicationListAdded",
            "onFriendApplicationListRead", "onFriendApplicationListDeleted")));
        run(script, as("a30"), "timSDK.getFriendList {}");
        // The accepted friend keeps the remark "R" from a30's original request.
        assertEquals("R", result(script, "timSDK.getFriendList").getJSONArray("data").getJSONObject(0).getString("friendRemark"));
    }

    @Test
    public void blackListingRemovesTheFriendAndRefusesTheirRequests() throws Exception {
        Script script = asked("t31", 0, "a31");
        // a31 is a friend first, since allow type is 0. Blacklisting a31 also removes the
        // friendship, which the empty friend list and onFriendListDeleted show.
        run(script, as("t31"), "timSDK.addToBlackList {\"userIDList\": [\"a31\"]}", "timSDK.getBlackList {}", "timSDK.getFriendList {}",
            as("a31"), "timSDK.addFriend {\"userID\": \"t31\", \"addType\": 1}", as("t31"),
            "timSDK.deleteFromBlackList {\"userIDList\": [\"a31\", \"z31\"]}", "timSDK.getBlackList {}");
        assertEquals(1, script.answers("timSDK.getBlackList").get(0).getJSONArray("data").length());
        assertEquals(0, result(script, "timSDK.getFriendList").getJSONArray("data").length());
        // A request from a blacklisted user answers resultCode 10007.
        assertEquals(10007, result(script, "timSDK.addFriend").getJSONObject("data").getInt("resultCode"));
        JSONArray removed = result(script, "timSDK.deleteFromBlackList").getJSONArray("data");
        assertEquals(0, removed.getJSONObject(0).getInt("resultCode"));
        // Removing from the black list answers per user ID: a31 was listed and gets 0, while z31
        // was never listed and gets 6020.
        assertEquals(6020, removed.getJSONObject(1).getInt("resultCode"));
        assertEquals(0, result(script, "timSDK.getBlackList").getJSONArray("data").length());
        assertTrue(events(script, "timSDK.addFriendListener", "t31").containsAll(List.of("onBlackListAdd", "onFriendListDeleted", "onBlackListDeleted")));
    }

    @Test
    public void friendGroupsAreCreatedFilledRenamedAndDeleted() throws Exception {
        Script script = asked("t32", 0, "a32");
        // "club" is made with friend t32 and non-friend s32, renamed "team", and has t32 taken out
        // and put back, so it ends with one member.
        run(script, "timSDK.createFriendGroup {\"groupName\": \"club\", \"userIDList\": [\"t32\", \"s32\"]}",
            "timSDK.createFriendGroup {\"groupName\": \"club\", \"userIDList\": []}",
            "timSDK.renameFriendGroup {\"oldName\": \"club\", \"newName\": \"team\"}",
            "timSDK.deleteFriendsFromFriendGroup {\"groupName\": \"team\", \"userIDList\": [\"t32\"]}",
            "timSDK.addFriendsToFriendGroup {\"groupName\": \"team\", \"userIDList\": [\"t32\"]}",
            "timSDK.getFriendGroups {\"groupNameList\": [\"team\"]}", "timSDK.deleteFriendGroup {\"groupNameList\": [\"team\"]}",
            "timSDK.getFriendGroups {\"groupNameList\": []}", "timSDK.addFriendsToFriendGroup {\"groupName\": \"team\", \"userIDList\": [\"t32\"]}");
        JSONArray created = script.answers("timSDK.createFriendGroup").get(0).getJSONArray("data");
        assertEquals(0, created.getJSONObject(0).getInt("resultCode"));
        // Per-user results on create: the friend t32 gets 0, and s32, who is not a friend, gets
        // 6020.
        assertEquals(6020, created.getJSONObject(1).getInt("resultCode"));
        // Creating a second "club" is refused as a whole with code 6017.
        assertEquals(6017, script.answers("timSDK.createFriendGroup").get(1).getInt("code"));
        JSONObject team = script.answers("timSDK.getFriendGroups").get(0).getJSONArray("data").getJSONObject(0);
        assertEquals("team", team.getString("name"));
        assertEquals(1, team.getInt("friendCount"));
        assertEquals("[\"t32\"]", team.getJSONArray("friendIDList").toString());
        // Once "team" is deleted, a request with an empty name list answers no groups.
        assertEquals(0, result(script, "timSDK.getFriendGroups").getJSONArray("data").length());
        // Adding to the deleted group "team" answers 6020.
        assertEquals(6020, result(script, "timSDK.addFriendsToFriendGroup").getInt("code"));
    }
}
