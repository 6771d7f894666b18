/*
 * Stand-in for the instant-messaging SDK's friendship manager: each user's friends (remark,
 * friend groups, custom info), friend applications in and out, black list and friend groups, kept
 * by the server stand-in. Adding a user whose allow type needs confirmation leaves an application
 * with them; accepting agrees (1 way) or agrees and adds (both ways). The friend listeners of the
 * users concerned hear of each change.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the SDK, which keeps friendship data on its IM server and reaches it over the network,
 * every user's friends, applications, black list and friend groups live only in this object's
 * maps, so they last only as long as this manager.
 */
public class V2TIMFriendshipManager {
    static final int ALLOW_ANY = 0;
    static final int NEED_CONFIRM = 1;
    static final int DENY_ANY = 2;

    static final int ADD_SINGLE = 1;
    static final int ADD_BOTH = 2;

    static final int APPLICATION_COME_IN = 1;
    static final int APPLICATION_SEND_OUT = 2;

    static final int ACCEPT_AGREE_AND_ADD = 1;

    static final int RELATION_NONE = 0;
    static final int RELATION_MINE = 1;
    static final int RELATION_THEIRS = 2;
    static final int RELATION_BOTH = 3;

    /** Result code of an add that waits for the other user's confirmation. */
    static final int PENDING = 30001;

    /** One friend in a user's list. */
    static final class Friend {
        String remark = "";
        final Set<String> groups = new LinkedHashSet<>();
        final HashMap<String, byte[]> customInfo = new HashMap<>();
    }

    private final IMServer server = IMServer.get();
    final List<IMServer.Owned<V2TIMFriendshipListener>> listeners = new ArrayList<>();
    /** user -> friend id -> friend */
    private final Map<String, Map<String, Friend>> friends = new HashMap<>();
    /** user -> applications they hold, in and out */
    private final Map<String, List<V2TIMFriendApplication>> applications = new HashMap<>();
    private final Map<String, Set<V2TIMFriendApplication>> read = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();
    /** "applicant/target" -> the request waiting for the target, with the applicant's remark and group */
    private final Map<String, V2TIMFriendAddApplication> requests = new HashMap<>();
    /** user -> friend group names, in creation order */
    private final Map<String, List<String>> groupNames = new HashMap<>();

    V2TIMFriendshipManager() {
        server.friendshipManager = this;
    }

    Map<String, Friend> friendsOf(String user) {
        return friends.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    private List<V2TIMFriendApplication> applicationsOf(String user) {
        return applications.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private Set<String> blackListOf(String user) {
        return blackLists.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    public void addFriendListener(V2TIMFriendshipListener listener) {
        IMServer.add(listeners, listener, server.loginUser);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
        IMServer.remove(listeners, listener);
    }

    /** The friend as the user sees them. */
    private V2TIMFriendInfo info(String user, String friendID) {
        Friend friend = friendsOf(user).get(friendID);
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = friendID;
        info.friendRemark = friend == null ? "" : friend.remark;
        info.friendGroups = friend == null ? new ArrayList<>() : new ArrayList<>(friend.groups);
        info.friendCustomInfo = friend == null ? new HashMap<>() : friend.customInfo;
        info.userProfile = server.ensureUser(friendID);
        return info;
    }

    private List<V2TIMFriendInfo> infos(String user, List<String> ids) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : ids) {
            list.add(info(user, id));
        }
        return list;
    }

    private static V2TIMFriendOperationResult result(String userID, int code, String info) {
        V2TIMFriendOperationResult result = new V2TIMFriendOperationResult();
        result.userID = userID;
        result.resultCode = code;
        result.resultInfo = info;
        return result;
    }

    /** Makes friendID a friend in user's list and tells user. */
    private void befriend(String user, String friendID, String remark, String group) {
        if (friendsOf(user).containsKey(friendID)) {
            return;
        }
        Friend friend = new Friend();
        friend.remark = remark == null ? "" : remark;
        if (group != null && !group.isEmpty()) {
            friend.groups.add(group);
        }
        friendsOf(user).put(friendID, friend);
        List<V2TIMFriendInfo> added = Collections.singletonList(info(user, friendID));
        server.emit(listeners, user, l -> l.onFriendListAdded(added));
    }

    private void unfriend(String user, String friendID) {
        if (friendsOf(user).remove(friendID) != null) {
            List<String> gone = Collections.singletonList(friendID);
            server.emit(listeners, user, l -> l.onFriendListDeleted(gone));
        }
    }

    int relation(String user, String other) {
        boolean mine = friendsOf(user).containsKey(other);
        boolean theirs = friendsOf(other).containsKey(user);
        return mine && theirs ? RELATION_BOTH : mine ? RELATION_MINE : theirs ? RELATION_THEIRS : RELATION_NONE;
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, infos(server.loginUser, new ArrayList<>(friendsOf(server.loginUser).keySet())));
        }
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        for (Object id : userIDList) {
            results.add(infoResult(String.valueOf(id)));
        }
        IMServer.ok(callback, results);
    }

    private V2TIMFriendInfoResult infoResult(String userID) {
        V2TIMFriendInfoResult result = new V2TIMFriendInfoResult();
        result.resultInfo = "";
        result.relation = relation(server.loginUser, userID);
        result.friendInfo = info(server.loginUser, userID);
        return result;
    }

    /** Changes the remark and custom info of a friend in the logged-in user's list. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        Friend friend = friendsOf(server.loginUser).get(info.userID);
        if (friend == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, info.userID + " is not a friend");
            return;
        }
        if (info.friendRemark != null) {
            friend.remark = info.friendRemark;
        }
        if (info.friendCustomInfo != null) {
            friend.customInfo.putAll(info.friendCustomInfo);
        }
        List<V2TIMFriendInfo> changed = Collections.singletonList(info(server.loginUser, info.userID));
        server.emit(listeners, server.loginUser, l -> l.onFriendInfoChanged(changed));
        IMServer.ok(callback);
    }

    /** Searches the friends' ids, nicknames and remarks, as the parameter names them, for any keyword. */
    public void searchFriends(V2TIMFriendSearchParam searchParam, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendInfoResult> found = new ArrayList<>();
        for (Map.Entry<String, Friend> entry : friendsOf(server.loginUser).entrySet()) {
            List<String> fields = new ArrayList<>();
            if (searchParam.searchUserID) {
                fields.add(entry.getKey());
            }
            if (searchParam.searchNickName) {
                fields.add(server.ensureUser(entry.getKey()).nickName);
            }
            if (searchParam.searchRemark) {
                fields.add(entry.getValue().remark);
            }
            if (V2TIMGroupManager.anyMatch(searchParam.keywordList, fields)) {
                found.add(infoResult(entry.getKey()));
            }
        }
        IMServer.ok(callback, found);
    }

    /**
     * Adds the user at once when they allow anyone, leaves an application with them when they
     * want to confirm, and is refused when they allow no one or black-listed the asker.
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        String me = server.loginUser;
        String target = application.userID;
        if (target == null || target.isEmpty() || target.equals(me)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "cannot add " + target);
            return;
        }
        int allow = server.ensureUser(target).allowType;
        if (allow == DENY_ANY || blackListOf(target).contains(me)) {
            IMServer.ok(callback, result(target, IMServer.ERR_PERMISSION, "refused"));
        } else if (friendsOf(me).containsKey(target)) {
            IMServer.ok(callback, result(target, IMServer.ERR_INVALID_PARAMETERS, "already a friend"));
        } else if (allow == ALLOW_ANY) {
            befriend(me, target, application.friendRemark, application.friendGroup);
            if (application.addType == ADD_BOTH) {
                befriend(target, me, "", null);
            }
            IMServer.ok(callback, result(target, 0, ""));
        } else {
            applicationsOf(target).removeIf(a -> a.userID.equals(me));
            applicationsOf(me).removeIf(a -> a.userID.equals(target));
            V2TIMFriendApplication incoming = application(me, APPLICATION_COME_IN, application);
            applicationsOf(target).add(incoming);
            applicationsOf(me).add(application(target, APPLICATION_SEND_OUT, application));
            requests.put(me + "/" + target, application);
            List<V2TIMFriendApplication> added = Collections.singletonList(incoming);
            server.emit(listeners, target, l -> l.onFriendApplicationListAdded(added));
            IMServer.ok(callback, result(target, PENDING, "waiting for confirmation"));
        }
    }

    private V2TIMFriendApplication application(String other, int type, V2TIMFriendAddApplication request) {
        V2TIMFriendApplication application = new V2TIMFriendApplication();
        V2TIMUserFullInfo profile = server.ensureUser(other);
        application.userID = other;
        application.nickname = profile.nickName;
        application.faceUrl = profile.faceUrl;
        application.addTime = IMServer.nowSeconds();
        application.addSource = request.addSource;
        application.addWording = request.addWording;
        application.type = type;
        return application;
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        V2TIMFriendApplicationResult result = new V2TIMFriendApplicationResult();
        result.friendApplicationList = new ArrayList<>(applicationsOf(server.loginUser));
        Set<V2TIMFriendApplication> seen = read.getOrDefault(server.loginUser, Collections.emptySet());
        for (V2TIMFriendApplication application : result.friendApplicationList) {
            if (application.type == APPLICATION_COME_IN && !seen.contains(application)) {
                result.unreadCount++;
            }
        }
        IMServer.ok(callback, result);
    }

    /** The incoming application of that user to the logged-in user, or null. */
    private V2TIMFriendApplication incoming(V2TIMFriendApplication application) {
        for (V2TIMFriendApplication held : applicationsOf(server.loginUser)) {
            if (held.userID.equals(application.userID) && held.type == APPLICATION_COME_IN) {
                return held;
            }
        }
        return null;
    }

    /** Takes the application between the logged-in user and other off both their lists. */
    private void close(String other) {
        String me = server.loginUser;
        applicationsOf(me).removeIf(a -> a.userID.equals(other));
        applicationsOf(other).removeIf(a -> a.userID.equals(me));
        server.emit(listeners, me, l -> l.onFriendApplicationListDeleted(Collections.singletonList(other)));
        server.emit(listeners, other, l -> l.onFriendApplicationListDeleted(Collections.singletonList(me)));
    }

    /** Agrees (the applicant gets the logged-in user as a friend) or, with 1, agrees and adds back. */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (incoming(application) == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no application from " + application.userID);
            return;
        }
        String applicant = application.userID;
        close(applicant);
        V2TIMFriendAddApplication request = requests.remove(applicant + "/" + server.loginUser);
        befriend(applicant, server.loginUser, request == null ? "" : request.friendRemark, request == null ? null : request.friendGroup);
        if (responseType == ACCEPT_AGREE_AND_ADD) {
            befriend(server.loginUser, applicant, "", null);
        }
        IMServer.ok(callback, result(applicant, 0, ""));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (incoming(application) == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no application from " + application.userID);
            return;
        }
        close(application.userID);
        IMServer.ok(callback, result(application.userID, 0, ""));
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (!applicationsOf(server.loginUser).removeIf(a -> a.userID.equals(application.userID) && a.type == application.type)) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no application of " + application.userID);
            return;
        }
        List<String> gone = Collections.singletonList(application.userID);
        server.emit(listeners, server.loginUser, l -> l.onFriendApplicationListDeleted(gone));
        IMServer.ok(callback);
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        read.computeIfAbsent(server.loginUser, k -> new java.util.HashSet<>()).addAll(applicationsOf(server.loginUser));
        server.emit(listeners, server.loginUser, V2TIMFriendshipListener::onFriendApplicationListRead);
        IMServer.ok(callback);
    }

    /** Removes the users from the logged-in user's list; with delete type 2 also from theirs. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (Object id : userIDList) {
            String userID = String.valueOf(id);
            boolean friend = friendsOf(server.loginUser).containsKey(userID);
            unfriend(server.loginUser, userID);
            if (deleteType == ADD_BOTH) {
                unfriend(userID, server.loginUser);
            }
            results.add(result(userID, friend ? 0 : IMServer.ERR_NOT_FOUND, friend ? "" : "not a friend"));
        }
        IMServer.ok(callback, results);
    }

    /** The relation with each user: 0 none, 1 in mine, 2 in theirs, 3 both; check type 1 looks at mine only. */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        for (Object id : userIDList) {
            V2TIMFriendCheckResult result = new V2TIMFriendCheckResult();
            result.userID = String.valueOf(id);
            result.resultInfo = "";
            int relation = relation(server.loginUser, result.userID);
            result.resultType = checkType == ADD_SINGLE ? relation & RELATION_MINE : relation;
            results.add(result);
        }
        IMServer.ok(callback, results);
    }

    /** Black-lists the users, which also takes them off the friend list. */
    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (Object id : userIDList) {
            String userID = String.valueOf(id);
            server.ensureUser(userID);
            unfriend(server.loginUser, userID);
            if (blackListOf(server.loginUser).add(userID)) {
                added.add(userID);
            }
            results.add(result(userID, 0, ""));
        }
        List<V2TIMFriendInfo> infos = infos(server.loginUser, added);
        server.emit(listeners, server.loginUser, l -> l.onBlackListAdd(infos));
        IMServer.ok(callback, results);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        for (Object id : userIDList) {
            String userID = String.valueOf(id);
            boolean was = blackListOf(server.loginUser).remove(userID);
            if (was) {
                removed.add(userID);
            }
            results.add(result(userID, was ? 0 : IMServer.ERR_NOT_FOUND, was ? "" : "not black-listed"));
        }
        server.emit(listeners, server.loginUser, l -> l.onBlackListDeleted(removed));
        IMServer.ok(callback, results);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, infos(server.loginUser, new ArrayList<>(blackListOf(server.loginUser))));
        }
    }

    private List<String> groupsOf(String user) {
        return groupNames.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** Puts friends into (or takes them out of) a friend group; others get a not-found result. */
    private List<V2TIMFriendOperationResult> regroup(String groupName, List<String> userIDList, boolean add) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> changed = new ArrayList<>();
        for (Object id : userIDList == null ? new ArrayList<String>() : userIDList) {
            String userID = String.valueOf(id);
            Friend friend = friendsOf(server.loginUser).get(userID);
            if (friend != null && (add ? friend.groups.add(groupName) : friend.groups.remove(groupName))) {
                changed.add(userID);
            }
            results.add(result(userID, friend == null ? IMServer.ERR_NOT_FOUND : 0, friend == null ? "not a friend" : ""));
        }
        if (!changed.isEmpty()) {
            List<V2TIMFriendInfo> infos = infos(server.loginUser, changed);
            server.emit(listeners, server.loginUser, l -> l.onFriendInfoChanged(infos));
        }
        return results;
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (groupName == null || groupName.isEmpty() || groupsOf(server.loginUser).contains(groupName)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "friend group exists or has no name: " + groupName);
            return;
        }
        groupsOf(server.loginUser).add(groupName);
        IMServer.ok(callback, regroup(groupName, userIDList, true));
    }

    /** The friend groups of those names, or all when none is given. */
    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMFriendGroup> list = new ArrayList<>();
        for (String name : groupsOf(server.loginUser)) {
            if (groupNameList == null || groupNameList.isEmpty() || groupNameList.contains(name)) {
                V2TIMFriendGroup group = new V2TIMFriendGroup();
                group.name = name;
                group.friendIDList = new ArrayList<>();
                for (Map.Entry<String, Friend> entry : friendsOf(server.loginUser).entrySet()) {
                    if (entry.getValue().groups.contains(name)) {
                        group.friendIDList.add(entry.getKey());
                    }
                }
                group.friendCount = group.friendIDList.size();
                list.add(group);
            }
        }
        IMServer.ok(callback, list);
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (String name : groupNameList) {
            groupsOf(server.loginUser).remove(name);
            for (Friend friend : friendsOf(server.loginUser).values()) {
                friend.groups.remove(name);
            }
        }
        IMServer.ok(callback);
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<String> names = groupsOf(server.loginUser);
        if (!names.contains(oldName) || names.contains(newName)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "cannot rename " + oldName + " to " + newName);
            return;
        }
        names.set(names.indexOf(oldName), newName);
        for (Friend friend : friendsOf(server.loginUser).values()) {
            if (friend.groups.remove(oldName)) {
                friend.groups.add(newName);
            }
        }
        IMServer.ok(callback);
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!server.noSession(callback) && !noGroup(groupName, callback)) {
            IMServer.ok(callback, regroup(groupName, userIDList, true));
        }
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!server.noSession(callback) && !noGroup(groupName, callback)) {
            IMServer.ok(callback, regroup(groupName, userIDList, false));
        }
    }

    private boolean noGroup(String groupName, V2TIMValueCallback<?> callback) {
        if (groupsOf(server.loginUser).contains(groupName)) {
            return false;
        }
        IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no friend group " + groupName);
        return true;
    }
}
