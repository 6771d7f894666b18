/*
 * Stand-in for the instant-messaging SDK's group manager: groups of the server stand-in with their
 * profile, owner, members (role, name card, custom info, mute, marks), attributes, counters, join
 * applications and, for communities, topics. The role checks are the server's: only the owner
 * dismisses, transfers or sets roles; admins and the owner kick, mute and handle applications.
 * Each change is told to the group listeners of the members concerned.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMGroupManager {
    static final int ROLE_MEMBER = 200;
    static final int ROLE_ADMIN = 300;
    static final int ROLE_OWNER = 400;

    static final int ADD_FORBID = 0;
    static final int ADD_AUTH = 1;
    static final int ADD_ANY = 2;

    static final String COMMUNITY = "Community";

    /** One member of a group. */
    static final class Member {
        final String userID;
        int role;
        String nameCard = "";
        HashMap<String, byte[]> customInfo = new HashMap<>();
        long muteUntil;
        final long joinTime = IMServer.nowSeconds();
        final Set<Integer> marks = new HashSet<>();

        Member(String userID, int role) {
            this.userID = userID;
            this.role = role;
        }
    }

    /** One group as the server keeps it. */
    static final class Group {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Map<String, Long> counters = new LinkedHashMap<>();
        final Map<String, V2TIMTopicInfo> topics = new LinkedHashMap<>();

        boolean canManage(String user) {
            Member member = members.get(user);
            return member != null && member.role >= ROLE_ADMIN;
        }
    }

    private final IMServer server = IMServer.get();
    /**
     * Groups are kept in this map inside the running process, so they last only as long as this
     * object does; in the SDK each call goes to the cloud service, which holds the groups.
     */
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<V2TIMGroupApplication> applications = new ArrayList<>();
    final List<IMServer.Owned<V2TIMGroupListener>> listeners = new ArrayList<>();
    private final Map<String, Set<V2TIMGroupApplication>> readApplications = new HashMap<>();
    private int nextGroup = 1;
    private int nextTopic = 1;

    V2TIMGroupManager() {
        server.groups = this;
    }

    void addListener(V2TIMGroupListener listener) {
        IMServer.add(listeners, listener, server.loginUser);
    }

    void removeListener(V2TIMGroupListener listener) {
        IMServer.remove(listeners, listener);
    }

    private void tell(Group group, java.util.function.Consumer<V2TIMGroupListener> event) {
        for (String member : group.members.keySet()) {
            server.emit(listeners, member, event);
        }
    }

    private V2TIMGroupMemberInfo op(String groupID) {
        return server.memberInfo(groupID, server.loginUser);
    }

    /** The group the logged-in user may act in, or null after failing the callback. */
    private Group group(String groupID, Object callback, boolean mustBeMember) {
        if (server.noSession(callback)) {
            return null;
        }
        Group group = groups.get(groupID);
        if (group == null || (mustBeMember && !group.members.containsKey(server.loginUser))) {
            IMServer.failAny(callback, IMServer.ERR_NOT_FOUND, group == null ? "no group " + groupID : "not a member of " + groupID);
            return null;
        }
        return group;
    }

    /** Fails the callback and gives true unless the logged-in user manages the group. */
    private boolean notManager(Group group, Object callback) {
        if (group.canManage(server.loginUser)) {
            return false;
        }
        IMServer.failAny(callback, IMServer.ERR_PERMISSION, "only the owner or an admin may do this");
        return true;
    }

    private boolean notOwner(Group group, Object callback) {
        if (server.loginUser.equals(group.info.owner)) {
            return false;
        }
        IMServer.failAny(callback, IMServer.ERR_PERMISSION, "only the owner may do this");
        return true;
    }

    private List<V2TIMGroupMemberInfo> infos(String groupID, List<String> users) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        for (String user : users) {
            list.add(server.memberInfo(groupID, user));
        }
        return list;
    }

    /** The group's profile as the logged-in user sees it. */
    private V2TIMGroupInfo view(Group group) {
        V2TIMGroupInfo info = group.info;
        info.memberCount = group.members.size();
        Member me = group.members.get(server.loginUser);
        info.role = me == null ? 0 : me.role;
        info.joinTime = me == null ? 0 : me.joinTime;
        info.onlineCount = online(group);
        info.recvOpt = server.store(server.loginUser).receiveOpt.getOrDefault(info.groupID, 0);
        List<V2TIMMessage> messages = server.conversations.getOrDefault(IMServer.groupKey(info.groupID), new ArrayList<>());
        info.lastMessageTime = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp;
        return info;
    }

    private int online(Group group) {
        int count = 0;
        for (String user : group.members.keySet()) {
            if (server.status(user).statusType == IMServer.USER_STATUS_ONLINE) {
                count++;
            }
        }
        return count;
    }

    /** The owner and the members given form the group; they hear that they were invited. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        if (server.noSession(callback)) {
            return;
        }
        // A missing or empty group ID gets a local name from a counter (group-1, group-2 and so
        // on), not an ID issued by the service as in the SDK.
        String groupID = info.groupID == null || info.groupID.isEmpty() ? "group-" + (nextGroup++) : info.groupID;
        if (groups.containsKey(groupID) || info.groupType == null || info.groupType.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, groups.containsKey(groupID) ? "group exists: " + groupID : "no group type");
            return;
        }
        Group group = new Group();
        V2TIMGroupInfo stored = group.info;
        stored.groupID = groupID;
        stored.groupType = info.groupType;
        stored.groupName = info.groupName == null ? "" : info.groupName;
        stored.notification = info.notification == null ? "" : info.notification;
        stored.introduction = info.introduction == null ? "" : info.introduction;
        stored.faceUrl = info.faceUrl == null ? "" : info.faceUrl;
        stored.allMuted = info.allMuted;
        stored.supportTopic = info.supportTopic || COMMUNITY.equals(info.groupType);
        stored.customInfo = info.customInfo == null ? new HashMap<>() : info.customInfo;
        stored.groupAddOpt = info.changed.contains("groupAddOpt") ? info.groupAddOpt
            : "Work".equals(info.groupType) ? ADD_FORBID : "Public".equals(info.groupType) ? ADD_AUTH : ADD_ANY;
        stored.groupApproveOpt = info.groupApproveOpt;
        stored.owner = server.loginUser;
        stored.createTime = IMServer.nowSeconds();
        stored.lastInfoTime = stored.createTime;
        group.members.put(server.loginUser, new Member(server.loginUser, ROLE_OWNER));
        List<String> invited = new ArrayList<>();
        for (V2TIMCreateGroupMemberInfo member : memberList == null ? new ArrayList<V2TIMCreateGroupMemberInfo>() : memberList) {
            if (member.userID != null && !group.members.containsKey(member.userID)) {
                server.ensureUser(member.userID);
                group.members.put(member.userID, new Member(member.userID, member.role == ROLE_ADMIN ? ROLE_ADMIN : ROLE_MEMBER));
                invited.add(member.userID);
            }
        }
        groups.put(groupID, group);
        server.emit(listeners, server.loginUser, l -> l.onGroupCreated(groupID));
        if (!invited.isEmpty()) {
            V2TIMGroupMemberInfo op = op(groupID);
            List<V2TIMGroupMemberInfo> members = infos(groupID, invited);
            tell(group, l -> l.onMemberInvited(groupID, op, members));
        }
        IMServer.ok(callback, groupID);
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        joined(callback, false);
    }

    public void getJoinedCommunityList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        joined(callback, true);
    }

    private void joined(V2TIMValueCallback<List<V2TIMGroupInfo>> callback, boolean communities) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(server.loginUser) && COMMUNITY.equals(group.info.groupType) == communities) {
                list.add(view(group));
            }
        }
        IMServer.ok(callback, list);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        for (Object id : groupIDList) {
            Group group = groups.get(String.valueOf(id));
            V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
            result.resultCode = group == null ? IMServer.ERR_NOT_FOUND : 0;
            result.resultMessage = group == null ? "no group " + id : "";
            result.groupInfo = group == null ? unknown(String.valueOf(id)) : view(group);
            results.add(result);
        }
        IMServer.ok(callback, results);
    }

    /** What is known of a group that is not there: its id. */
    private static V2TIMGroupInfo unknown(String groupID) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupID = groupID;
        info.customInfo = new HashMap<>();
        return info;
    }

    /** Searches the joined groups' ids and names, as the parameter names them, for any keyword. */
    public void searchGroups(V2TIMGroupSearchParam searchParam, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMGroupInfo> found = new ArrayList<>();
        for (Group group : groups.values()) {
            if (!group.members.containsKey(server.loginUser)) {
                continue;
            }
            List<String> fields = new ArrayList<>();
            if (searchParam.searchGroupID) {
                fields.add(group.info.groupID);
            }
            if (searchParam.searchGroupName) {
                fields.add(group.info.groupName);
            }
            if (anyMatch(searchParam.keywordList, fields)) {
                found.add(view(group));
            }
        }
        IMServer.ok(callback, found);
    }

    static boolean anyMatch(List<String> keywords, List<String> fields) {
        for (String keyword : keywords == null ? new ArrayList<String>() : keywords) {
            for (String field : fields) {
                if (field != null && field.toLowerCase().contains(keyword.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Changes the fields the info was given; owner or admins only. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        Group group = group(info.groupID, callback, true);
        if (group == null || notManager(group, callback)) {
            return;
        }
        V2TIMGroupInfo stored = group.info;
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        for (String field : info.changed) {
            switch (field) {
                case "groupName":
                    stored.groupName = info.groupName;
                    changes.add(change(1, field, info.groupName));
                    break;
                case "introduction":
                    stored.introduction = info.introduction;
                    changes.add(change(2, field, info.introduction));
                    break;
                case "notification":
                    stored.notification = info.notification;
                    changes.add(change(3, field, info.notification));
                    break;
                case "faceUrl":
                    stored.faceUrl = info.faceUrl;
                    changes.add(change(4, field, info.faceUrl));
                    break;
                case "customInfo":
                    stored.customInfo.putAll(info.customInfo);
                    changes.add(change(6, field, String.valueOf(info.customInfo.keySet())));
                    break;
                case "allMuted":
                    stored.allMuted = info.allMuted;
                    V2TIMGroupChangeInfo muted = change(8, field, String.valueOf(info.allMuted));
                    muted.boolValue = info.allMuted;
                    changes.add(muted);
                    break;
                case "groupAddOpt":
                    stored.groupAddOpt = info.groupAddOpt;
                    V2TIMGroupChangeInfo add = change(10, field, String.valueOf(info.groupAddOpt));
                    add.intValue = info.groupAddOpt;
                    changes.add(add);
                    break;
                case "groupApproveOpt":
                    stored.groupApproveOpt = info.groupApproveOpt;
                    V2TIMGroupChangeInfo approve = change(11, field, String.valueOf(info.groupApproveOpt));
                    approve.intValue = info.groupApproveOpt;
                    changes.add(approve);
                    break;
                default:
                    break;
            }
        }
        stored.lastInfoTime = IMServer.nowSeconds();
        tell(group, l -> l.onGroupInfoChanged(stored.groupID, changes));
        IMServer.ok(callback);
    }

    private static V2TIMGroupChangeInfo change(int type, String key, String value) {
        V2TIMGroupChangeInfo change = new V2TIMGroupChangeInfo();
        change.type = type;
        change.key = key;
        change.value = value;
        return change;
    }

    /** Replaces all attributes. */
    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, attributes, true, callback);
    }

    /** Adds or changes the attributes given. */
    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        changeAttributes(groupID, attributes, false, callback);
    }

    private void changeAttributes(String groupID, Map<String, String> attributes, boolean replace, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        if (replace) {
            group.attributes.clear();
        }
        group.attributes.putAll(attributes);
        attributesChanged(group);
        IMServer.ok(callback);
    }

    private void attributesChanged(Group group) {
        Map<String, String> all = new LinkedHashMap<>(group.attributes);
        tell(group, l -> l.onGroupAttributeChanged(group.info.groupID, all));
    }

    /** Deletes the keys given, or all attributes when none is given. */
    public void deleteGroupAttributes(String groupID, List<String> keys, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        if (keys == null || keys.isEmpty()) {
            group.attributes.clear();
        } else {
            group.attributes.keySet().removeAll(keys);
        }
        attributesChanged(group);
        IMServer.ok(callback);
    }

    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        Group group = group(groupID, callback, true);
        if (group != null) {
            IMServer.ok(callback, pick(group.attributes, keys));
        }
    }

    private static <V> Map<String, V> pick(Map<String, V> all, List<String> keys) {
        Map<String, V> picked = new LinkedHashMap<>();
        for (Map.Entry<String, V> entry : all.entrySet()) {
            if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
                picked.put(entry.getKey(), entry.getValue());
            }
        }
        return picked;
    }

    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        Group group = group(groupID, callback, true);
        if (group != null) {
            IMServer.ok(callback, online(group));
        }
    }

    public void setGroupCounters(String groupID, HashMap<String, Long> counters, V2TIMValueCallback<Map<String, Long>> callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        for (Map.Entry<String, Long> entry : counters.entrySet()) {
            setCounter(group, entry.getKey(), entry.getValue());
        }
        IMServer.ok(callback, pick(group.counters, new ArrayList<>(counters.keySet())));
    }

    private void setCounter(Group group, String key, long value) {
        group.counters.put(key, value);
        tell(group, l -> l.onGroupCounterChanged(group.info.groupID, key, value));
    }

    public void getGroupCounters(String groupID, List<String> keys, V2TIMValueCallback<Map<String, Long>> callback) {
        Group group = group(groupID, callback, true);
        if (group != null) {
            IMServer.ok(callback, pick(group.counters, keys));
        }
    }

    public void increaseGroupCounter(String groupID, String key, long value, V2TIMValueCallback<Map<String, Long>> callback) {
        addToCounter(groupID, key, value, callback);
    }

    public void decreaseGroupCounter(String groupID, String key, long value, V2TIMValueCallback<Map<String, Long>> callback) {
        addToCounter(groupID, key, -value, callback);
    }

    /** A counter that was never set counts from 0. */
    private void addToCounter(String groupID, String key, long delta, V2TIMValueCallback<Map<String, Long>> callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        setCounter(group, key, group.counters.getOrDefault(key, 0L) + delta);
        IMServer.ok(callback, Collections.singletonMap(key, group.counters.get(key)));
    }

    private V2TIMGroupMemberFullInfo full(String groupID, Member member) {
        V2TIMGroupMemberInfo base = server.memberInfo(groupID, member.userID);
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        info.userID = base.userID;
        info.nickName = base.nickName;
        info.faceUrl = base.faceUrl;
        info.friendRemark = base.friendRemark;
        info.nameCard = member.nameCard;
        info.customInfo = member.customInfo;
        info.role = member.role;
        info.muteUntil = member.muteUntil;
        info.joinTime = member.joinTime;
        return info;
    }

    /** Filter 0 gives all members, else the roles whose bits it sets: 1 owner, 2 admins, 4 others. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        List<V2TIMGroupMemberFullInfo> matching = new ArrayList<>();
        for (Member member : group.members.values()) {
            int bit = member.role == ROLE_OWNER ? 1 : member.role == ROLE_ADMIN ? 2 : 4;
            if (filter == 0 || (filter & bit) != 0) {
                matching.add(full(groupID, member));
            }
        }
        int from = (int) Math.min(matching.size(), Math.max(0, nextSeq));
        int to = Math.min(matching.size(), from + 50);
        V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
        result.memberInfoList = new ArrayList<>(matching.subList(from, to));
        result.nextSeq = to < matching.size() ? to : 0;
        IMServer.ok(callback, result);
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (Object user : memberList) {
            Member member = group.members.get(String.valueOf(user));
            if (member != null) {
                list.add(full(groupID, member));
            }
        }
        IMServer.ok(callback, list);
    }

    /** Searches the members of the groups given (or all joined) on the fields the parameter names. */
    public void searchGroupMembers(V2TIMGroupMemberSearchParam param, V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        HashMap<String, List<V2TIMGroupMemberFullInfo>> found = new HashMap<>();
        for (Group group : groups.values()) {
            String groupID = group.info.groupID;
            boolean asked = param.groupIDList == null || param.groupIDList.isEmpty() || param.groupIDList.contains(groupID);
            if (!asked || !group.members.containsKey(server.loginUser)) {
                continue;
            }
            for (Member member : group.members.values()) {
                V2TIMGroupMemberFullInfo info = full(groupID, member);
                List<String> fields = new ArrayList<>();
                if (param.searchMemberUserID) {
                    fields.add(info.userID);
                }
                if (param.searchMemberNickName) {
                    fields.add(info.nickName);
                }
                if (param.searchMemberRemark) {
                    fields.add(info.friendRemark);
                }
                if (param.searchMemberNameCard) {
                    fields.add(info.nameCard);
                }
                if (anyMatch(param.keywordList, fields)) {
                    found.computeIfAbsent(groupID, k -> new ArrayList<>()).add(info);
                }
            }
        }
        IMServer.ok(callback, found);
    }

    /** A member changes their own name card and custom info; the owner and admins anyone's. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        Member member = info.userID == null ? null : group.members.get(info.userID);
        if (member == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no member " + info.userID);
            return;
        }
        if (!member.userID.equals(server.loginUser) && notManager(group, callback)) {
            return;
        }
        if (info.nameCard != null) {
            member.nameCard = info.nameCard;
        }
        if (info.customInfo != null) {
            member.customInfo.putAll(info.customInfo);
        }
        memberChanged(group, member, 0);
        IMServer.ok(callback);
    }

    private void memberChanged(Group group, Member member, long muteTime) {
        V2TIMGroupMemberChangeInfo change = new V2TIMGroupMemberChangeInfo();
        change.userID = member.userID;
        change.muteTime = muteTime;
        tell(group, l -> l.onMemberInfoChanged(group.info.groupID, Collections.singletonList(change)));
    }

    /** Mutes a member for the seconds given (0 unmutes); the owner and admins only. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notManager(group, callback)) {
            return;
        }
        Member member = group.members.get(userID);
        if (member == null || member.role >= group.members.get(server.loginUser).role) {
            IMServer.fail(callback, member == null ? IMServer.ERR_NOT_FOUND : IMServer.ERR_PERMISSION, "cannot mute " + userID);
            return;
        }
        member.muteUntil = seconds > 0 ? IMServer.nowSeconds() + seconds : 0;
        memberChanged(group, member, seconds);
        IMServer.ok(callback);
    }

    /**
     * Adds the users (1 for each added, 2 for one already a member); in a work group any member
     * invites, elsewhere the owner and admins.
     */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        Group group = group(groupID, callback, true);
        if (group == null || (!"Work".equals(group.info.groupType) && notManager(group, callback))) {
            return;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (Object user : userList) {
            String userID = String.valueOf(user);
            boolean member = group.members.containsKey(userID);
            if (!member) {
                server.ensureUser(userID);
                group.members.put(userID, new Member(userID, ROLE_MEMBER));
                added.add(userID);
            }
            results.add(operation(userID, member ? 2 : 1));
        }
        if (!added.isEmpty()) {
            V2TIMGroupMemberInfo op = op(groupID);
            List<V2TIMGroupMemberInfo> members = infos(groupID, added);
            tell(group, l -> l.onMemberInvited(groupID, op, members));
        }
        IMServer.ok(callback, results);
    }

    private static V2TIMGroupMemberOperationResult operation(String userID, int result) {
        V2TIMGroupMemberOperationResult operation = new V2TIMGroupMemberOperationResult();
        operation.memberID = userID;
        operation.result = result;
        return operation;
    }

    /** Removes members of a lower role (0 for one that is not); the owner and admins only. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
        V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notManager(group, callback)) {
            return;
        }
        int myRole = group.members.get(server.loginUser).role;
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> kicked = new ArrayList<>();
        for (Object user : memberList) {
            Member member = group.members.get(String.valueOf(user));
            boolean ok = member != null && member.role < myRole;
            if (ok) {
                kicked.add(member.userID);
            }
            results.add(operation(String.valueOf(user), ok ? 1 : 0));
        }
        if (!kicked.isEmpty()) {
            V2TIMGroupMemberInfo op = op(groupID);
            List<V2TIMGroupMemberInfo> members = infos(groupID, kicked);
            tell(group, l -> l.onMemberKicked(groupID, op, members));
            group.members.keySet().removeAll(kicked);
        }
        IMServer.ok(callback, results);
    }

    /** Makes a member an admin (300) or a plain member (200); the owner only. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notOwner(group, callback)) {
            return;
        }
        Member member = group.members.get(userID);
        if (member == null || member.role == ROLE_OWNER || (role != ROLE_ADMIN && role != ROLE_MEMBER)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "cannot give " + userID + " role " + role);
            return;
        }
        member.role = role;
        V2TIMGroupMemberInfo op = op(groupID);
        List<V2TIMGroupMemberInfo> members = infos(groupID, Collections.singletonList(userID));
        if (role == ROLE_ADMIN) {
            tell(group, l -> l.onGrantAdministrator(groupID, op, members));
        } else {
            tell(group, l -> l.onRevokeAdministrator(groupID, op, members));
        }
        IMServer.ok(callback);
    }

    public void markGroupMemberList(String groupID, List<String> memberIDList, int markType, boolean enableMark, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notManager(group, callback)) {
            return;
        }
        for (Object user : memberIDList) {
            Member member = group.members.get(String.valueOf(user));
            if (member != null && enableMark) {
                member.marks.add(markType);
            } else if (member != null) {
                member.marks.remove(markType);
            }
        }
        IMServer.ok(callback);
    }

    /** Hands the group to another member; the owner only, who becomes a plain member. */
    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notOwner(group, callback)) {
            return;
        }
        Member next = group.members.get(userID);
        if (next == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no member " + userID);
            return;
        }
        group.members.get(server.loginUser).role = ROLE_MEMBER;
        next.role = ROLE_OWNER;
        group.info.owner = userID;
        List<V2TIMGroupChangeInfo> changes = Collections.singletonList(change(5, "owner", userID));
        tell(group, l -> l.onGroupInfoChanged(groupID, changes));
        IMServer.ok(callback);
    }

    /** The applications the logged-in user made or may handle. */
    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        V2TIMGroupApplicationResult result = new V2TIMGroupApplicationResult();
        result.groupApplicationList = new ArrayList<>();
        Set<V2TIMGroupApplication> read = readApplications.getOrDefault(server.loginUser, new HashSet<>());
        for (V2TIMGroupApplication application : applications) {
            Group group = groups.get(application.groupID);
            boolean handler = group != null && group.canManage(server.loginUser);
            if (handler || server.loginUser.equals(application.fromUser)) {
                result.groupApplicationList.add(application);
                if (handler && application.handleStatus == 0 && !read.contains(application)) {
                    result.unreadCount++;
                }
            }
        }
        IMServer.ok(callback, result);
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, false, callback);
    }

    /**
     * Handles the pending application of that user to that group; the owner and admins only. The
     * applicant hears the outcome; an accepted one enters the group.
     */
    private void handle(V2TIMGroupApplication application, String reason, boolean accept, V2TIMCallback callback) {
        Group group = group(application.groupID, callback, true);
        if (group == null || notManager(group, callback)) {
            return;
        }
        V2TIMGroupApplication pending = null;
        for (V2TIMGroupApplication stored : applications) {
            if (stored.groupID.equals(application.groupID) && stored.fromUser.equals(application.fromUser) && stored.handleStatus == 0) {
                pending = stored;
            }
        }
        if (pending == null) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no pending application of " + application.fromUser);
            return;
        }
        pending.handleStatus = 2;
        pending.handleResult = accept ? 1 : 0;
        pending.handledMsg = reason;
        String groupID = pending.groupID;
        String applicant = pending.fromUser;
        V2TIMGroupMemberInfo op = op(groupID);
        server.emit(listeners, applicant, l -> l.onApplicationProcessed(groupID, op, accept, reason));
        if (accept) {
            enter(group, applicant);
        }
        IMServer.ok(callback);
    }

    private void enter(Group group, String userID) {
        group.members.put(userID, new Member(userID, ROLE_MEMBER));
        List<V2TIMGroupMemberInfo> members = infos(group.info.groupID, Collections.singletonList(userID));
        tell(group, l -> l.onMemberEnter(group.info.groupID, members));
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        readApplications.computeIfAbsent(server.loginUser, k -> new HashSet<>()).addAll(applications);
        IMServer.ok(callback);
    }

    /**
     * A group open to all is entered at once; one that asks for approval keeps the request for its
     * owner and admins, who hear of it; one that forbids joining refuses.
     */
    void join(String groupID, String message, V2TIMCallback callback) {
        Group group = group(groupID, callback, false);
        if (group == null) {
            return;
        }
        if (group.members.containsKey(server.loginUser)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "already a member of " + groupID);
        } else if (group.info.groupAddOpt == ADD_FORBID) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, "group " + groupID + " takes no requests");
        } else if (group.info.groupAddOpt == ADD_ANY) {
            enter(group, server.loginUser);
            IMServer.ok(callback);
        } else {
            V2TIMGroupApplication application = new V2TIMGroupApplication();
            application.groupID = groupID;
            application.fromUser = server.loginUser;
            application.fromUserNickName = server.ensureUser(server.loginUser).nickName;
            application.fromUserFaceUrl = server.ensureUser(server.loginUser).faceUrl;
            application.toUser = group.info.owner;
            application.addTime = IMServer.nowSeconds();
            application.requestMsg = message;
            application.handledMsg = "";
            applications.add(application);
            V2TIMGroupMemberInfo member = server.memberInfo(groupID, server.loginUser);
            for (Member handler : group.members.values()) {
                if (handler.role >= ROLE_ADMIN) {
                    server.emit(listeners, handler.userID, l -> l.onReceiveJoinApplication(groupID, member, message));
                }
            }
            IMServer.ok(callback);
        }
    }

    /** A member leaves; the owner cannot, but dismisses instead. */
    void quit(String groupID, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        if (server.loginUser.equals(group.info.owner)) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, "the owner cannot quit");
            return;
        }
        V2TIMGroupMemberInfo leaving = op(groupID);
        group.members.remove(server.loginUser);
        server.emit(listeners, server.loginUser, l -> l.onQuitFromGroup(groupID));
        tell(group, l -> l.onMemberLeave(groupID, leaving));
        IMServer.ok(callback);
    }

    /** Only the owner dismisses a group; every member hears of it. */
    void dismiss(String groupID, V2TIMCallback callback) {
        Group group = group(groupID, callback, true);
        if (group == null || notOwner(group, callback)) {
            return;
        }
        V2TIMGroupMemberInfo op = op(groupID);
        tell(group, l -> l.onGroupDismissed(groupID, op));
        groups.remove(groupID);
        IMServer.ok(callback);
    }

    void sendSimple(V2TIMMessage message, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        Group group = group(groupID, callback, true);
        if (group == null) {
            return;
        }
        message.priority = priority;
        IMServer.ok(callback, server.sendGroup(message, groupID));
    }

    private Group community(String groupID, Object callback) {
        Group group = group(groupID, callback, true);
        if (group != null && !group.info.supportTopic) {
            IMServer.failAny(callback, IMServer.ERR_INVALID_PARAMETERS, groupID + " has no topics");
            return null;
        }
        return group;
    }

    /** A topic in a community; the owner and admins only. */
    public void createTopicInCommunity(String groupID, V2TIMTopicInfo topicInfo, V2TIMValueCallback<String> callback) {
        Group group = community(groupID, callback);
        if (group == null || notManager(group, callback)) {
            return;
        }
        String topicID = topicInfo.topicID != null && !topicInfo.topicID.isEmpty() ? topicInfo.topicID : groupID + "@TOPIC#" + (nextTopic++);
        topicInfo.topicID = topicID;
        topicInfo.groupAtInfoList = new ArrayList<>();
        topicInfo.draftText = topicInfo.draftText == null ? "" : topicInfo.draftText;
        group.topics.put(topicID, topicInfo);
        tell(group, l -> l.onTopicCreated(groupID, topicID));
        IMServer.ok(callback, topicID);
    }

    public void deleteTopicFromCommunity(String groupID, List<String> topicIDList, V2TIMValueCallback<List<V2TIMTopicOperationResult>> callback) {
        Group group = community(groupID, callback);
        if (group == null || notManager(group, callback)) {
            return;
        }
        List<V2TIMTopicOperationResult> results = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        for (String topicID : topicIDList) {
            boolean found = group.topics.remove(topicID) != null;
            if (found) {
                deleted.add(topicID);
            }
            V2TIMTopicOperationResult result = new V2TIMTopicOperationResult();
            result.topicID = topicID;
            result.errorCode = found ? 0 : IMServer.ERR_NOT_FOUND;
            result.errorMessage = found ? "" : "no topic " + topicID;
            results.add(result);
        }
        tell(group, l -> l.onTopicDeleted(groupID, deleted));
        IMServer.ok(callback, results);
    }

    /** The stored topic of that id takes the given fields; the owner and admins only; members hear of it. */
    public void setTopicInfo(V2TIMTopicInfo topicInfo, V2TIMCallback callback) {
        for (Group group : groups.values()) {
            V2TIMTopicInfo stored = group.topics.get(topicInfo.topicID);
            if (stored != null) {
                if (group(group.info.groupID, callback, true) == null || notManager(group, callback)) {
                    return;
                }
                stored.topicName = topicInfo.topicName;
                stored.topicFaceUrl = topicInfo.topicFaceUrl;
                stored.notification = topicInfo.notification;
                stored.allMute = topicInfo.allMute;
                stored.customString = topicInfo.customString;
                stored.draftText = topicInfo.draftText;
                stored.introduction = topicInfo.introduction;
                tell(group, l -> l.onTopicInfoChanged(group.info.groupID, stored));
                IMServer.ok(callback);
                return;
            }
        }
        IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no topic " + topicInfo.topicID);
    }

    /** The topics of those ids, or all when none is given; an unknown id's result holds just that id. */
    public void getTopicInfoList(String groupID, List<String> topicIDList, V2TIMValueCallback<List<V2TIMTopicInfoResult>> callback) {
        Group group = community(groupID, callback);
        if (group == null) {
            return;
        }
        List<String> ids = topicIDList == null || topicIDList.isEmpty() ? new ArrayList<>(group.topics.keySet()) : topicIDList;
        List<V2TIMTopicInfoResult> results = new ArrayList<>();
        for (String topicID : ids) {
            V2TIMTopicInfoResult result = new V2TIMTopicInfoResult();
            V2TIMTopicInfo stored = group.topics.get(topicID);
            if (stored != null) {
                result.topicInfo = stored.copy();
                result.errorMessage = "";
            } else {
                result.topicInfo = new V2TIMTopicInfo();
                result.topicInfo.topicID = topicID;
                result.topicInfo.groupAtInfoList = new ArrayList<>();
                result.errorCode = IMServer.ERR_NOT_FOUND;
                result.errorMessage = "no topic " + topicID;
            }
            results.add(result);
        }
        IMServer.ok(callback, results);
    }
}
