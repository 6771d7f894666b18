/*
 * Stand-in for the instant-messaging server and the SDK's session with it: the state of the
 * server kept in memory for the life of the process (users, profiles and status, messages by
 * conversation, and what the managers add), the one session of this device (initialised, the
 * logged-in user), and the listeners, each owned by the user who was logged in when it was added
 * (or by whoever is logged in, when none was). Every answer is computed from that state and the
 * call's input; callbacks and events are posted to the main looper, never run inside the call.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

final class IMServer {
    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_IO = 6022;
    static final int ERR_NOT_FOUND = 6020;
    static final int ERR_PERMISSION = 10007;

    static final int STATUS_LOGINED = 1;
    static final int STATUS_LOGOUT = 3;

    static final int USER_STATUS_ONLINE = 1;
    static final int USER_STATUS_OFFLINE = 2;

    private static final IMServer INSTANCE = new IMServer();

    /** A listener with the user it belongs to; null: whoever is logged in. */
    static final class Owned<L> {
        final L listener;
        final String owner;

        Owned(L listener, String owner) {
            this.listener = listener;
            this.owner = owner;
        }
    }

    boolean initialised;
    int sdkAppID;
    Context context;
    String loginUser;
    Object uiPlatform;

    final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    final Map<String, V2TIMUserStatus> statuses = new HashMap<>();
    final Map<String, Set<String>> statusSubscribers = new HashMap<>();

    final List<Owned<V2TIMSDKListener>> sdkListeners = new ArrayList<>();
    final List<Owned<V2TIMSimpleMsgListener>> simpleListeners = new ArrayList<>();
    final List<Owned<V2TIMAdvancedMsgListener>> advancedListeners = new ArrayList<>();

    /** Messages of each conversation, oldest first: "c2c_a_b" (ids sorted) or "group_<id>". */
    final Map<String, List<V2TIMMessage>> conversations = new LinkedHashMap<>();
    final Map<String, V2TIMMessage> messages = new HashMap<>();
    private long nextMsgId = 1;

    /** What one user keeps on their own device: local deletes, clears, inserts and options. */
    static final class UserStore {
        final Set<String> deleted = new HashSet<>();
        /** Conversation key -> the sequence up to which it was cleared. */
        final Map<String, Long> clearedTo = new HashMap<>();
        /** Conversation key -> messages inserted locally. */
        final Map<String, List<V2TIMMessage>> inserted = new HashMap<>();
        /** Peer user id or group id -> receive option. */
        final Map<String, Integer> receiveOpt = new HashMap<>();
    }

    final Map<String, UserStore> stores = new HashMap<>();

    private IMServer() {
    }

    static IMServer get() {
        return INSTANCE;
    }

    private static long wallAtStart = -1;
    private static long elapsedAtStart;

    /**
     * The server's clock in seconds: the wall clock when it was first read, moved on by the
     * device's elapsed time since (which the host's time passes).
     */
    static synchronized long nowSeconds() {
        if (wallAtStart < 0) {
            wallAtStart = System.currentTimeMillis();
            elapsedAtStart = android.os.SystemClock.elapsedRealtime();
        }
        return (wallAtStart + android.os.SystemClock.elapsedRealtime() - elapsedAtStart) / 1000;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    String loginUser() {
        return loginUser;
    }

    // ---- answers

    static void ok(V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    static <T> void ok(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    /**
     * 0 when the session may act for a user, else why not: the SDK must be initialised and a user
     * logged in.
     */
    int sessionError() {
        if (!initialised) {
            return ERR_NOT_INITIALIZED;
        }
        return loginUser == null ? ERR_NOT_LOGGED_IN : 0;
    }

    static String describe(int code) {
        return code == ERR_NOT_INITIALIZED ? "sdk not initialised" : code == ERR_NOT_LOGGED_IN ? "not logged in" : "error " + code;
    }

    /** Fails a callback of any of the SDK's kinds. */
    static void failAny(Object callback, int code, String desc) {
        if (callback instanceof V2TIMCallback) {
            fail((V2TIMCallback) callback, code, desc);
        } else if (callback instanceof V2TIMValueCallback) {
            fail((V2TIMValueCallback<?>) callback, code, desc);
        } else if (callback instanceof V2TIMCompleteCallback) {
            post(() -> ((V2TIMCompleteCallback<?>) callback).onComplete(code, desc, null));
        }
    }

    /** Fails the callback and gives true when there is no session to act in. */
    boolean noSession(Object callback) {
        int code = sessionError();
        if (code == 0) {
            return false;
        }
        failAny(callback, code, describe(code));
        return true;
    }

    // ---- listeners

    static <L> void add(List<Owned<L>> list, L listener, String owner) {
        if (listener != null) {
            list.add(new Owned<>(listener, owner));
        }
    }

    static <L> void remove(List<Owned<L>> list, L listener) {
        list.removeIf(owned -> owned.listener == listener);
    }

    /** Posts the event to the listeners of user. */
    <L> void emit(List<Owned<L>> list, String user, Consumer<L> event) {
        for (Owned<L> owned : new ArrayList<>(list)) {
            boolean mine = owned.owner == null ? user != null && user.equals(loginUser) : owned.owner.equals(user);
            if (mine) {
                post(() -> event.accept(owned.listener));
            }
        }
    }

    /** Posts the event to every listener, whoever owns it: events of the SDK, not of a user. */
    static <L> void emitAll(List<Owned<L>> list, Consumer<L> event) {
        for (Owned<L> owned : new ArrayList<>(list)) {
            post(() -> event.accept(owned.listener));
        }
    }

    // ---- users

    V2TIMUserFullInfo profile(String userID) {
        return profiles.get(userID);
    }

    V2TIMUserFullInfo ensureUser(String userID) {
        return profiles.computeIfAbsent(userID, id -> {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.userID = id;
            info.nickName = "";
            info.faceUrl = "";
            info.selfSignature = "";
            info.customInfo = new HashMap<>();
            return info;
        });
    }

    V2TIMUserStatus status(String userID) {
        return statuses.computeIfAbsent(userID, id -> {
            V2TIMUserStatus status = new V2TIMUserStatus();
            status.userID = id;
            status.statusType = USER_STATUS_OFFLINE;
            status.customStatus = "";
            return status;
        });
    }

    /** Tells the users who subscribed to userID's status of its change. */
    void statusChanged(String userID) {
        V2TIMUserStatus status = status(userID);
        for (String subscriber : statusSubscribers.getOrDefault(userID, new HashSet<>())) {
            emit(sdkListeners, subscriber, l -> l.onUserStatusChanged(java.util.Collections.singletonList(status)));
        }
    }

    V2TIMUserInfo userInfo(String userID) {
        V2TIMUserFullInfo profile = ensureUser(userID);
        V2TIMUserInfo info = new V2TIMUserInfo();
        info.userID = userID;
        info.nickName = profile.nickName;
        info.faceUrl = profile.faceUrl;
        return info;
    }

    V2TIMGroupMemberInfo memberInfo(String groupID, String userID) {
        V2TIMUserFullInfo profile = ensureUser(userID);
        V2TIMGroupMemberInfo info = new V2TIMGroupMemberInfo();
        info.userID = userID;
        info.nickName = profile.nickName;
        info.faceUrl = profile.faceUrl;
        info.nameCard = nameCard(groupID, userID);
        info.friendRemark = friendRemark(userID);
        return info;
    }

    /** The friendship manager, which keeps each user's friends. */
    V2TIMFriendshipManager friendshipManager;

    /** The logged-in user's remark for a friend. */
    String friendRemark(String userID) {
        V2TIMFriendshipManager.Friend friend = friendshipManager == null || loginUser == null ? null
            : friendshipManager.friendsOf(loginUser).get(userID);
        return friend == null ? "" : friend.remark;
    }

    /** The member's name card in the group. */
    String nameCard(String groupID, String userID) {
        V2TIMGroupManager.Group group = groups == null ? null : groups.groups.get(groupID);
        V2TIMGroupManager.Member member = group == null ? null : group.members.get(userID);
        return member == null ? "" : member.nameCard;
    }

    // ---- messages

    static String c2cKey(String a, String b) {
        return a.compareTo(b) <= 0 ? "c2c_" + a + "_" + b : "c2c_" + b + "_" + a;
    }

    static String groupKey(String groupID) {
        return "group_" + groupID;
    }

    UserStore store(String user) {
        return stores.computeIfAbsent(user, k -> new UserStore());
    }

    /** A new message of this device, with its id. */
    V2TIMMessage newMessage(V2TIMElem elem) {
        V2TIMMessage message = new V2TIMMessage(elem);
        message.msgID = "msg-" + (nextMsgId++);
        return message;
    }

    /** The conversation key of a message as user sees it. */
    static String keyOf(V2TIMMessage message) {
        return message.groupID != null ? groupKey(message.groupID) : c2cKey(message.sender, message.userID);
    }

    /** Stores a sent message in its conversation: time, sequence and status are given here. */
    void store(V2TIMMessage message, String key) {
        List<V2TIMMessage> list = conversations.computeIfAbsent(key, k -> new ArrayList<>());
        if (message.msgID == null) {
            message.msgID = "msg-" + (nextMsgId++);
        }
        message.timestamp = nowSeconds();
        message.seq = list.isEmpty() ? 1 : list.get(list.size() - 1).seq + 1;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        list.add(message);
        messages.put(message.msgID, message);
    }

    /** Whether user takes part in the conversation of that key. */
    boolean inConversation(String user, String key) {
        if (key.startsWith("group_")) {
            java.util.Collection<String> members = groupMembers(key.substring("group_".length()));
            return members != null && members.contains(user);
        }
        String[] pair = key.substring("c2c_".length()).split("_", 2);
        return pair[0].equals(user) || pair[1].equals(user);
    }

    /**
     * The messages of the conversation that user sees on their device, oldest first: the
     * server's, less those deleted or cleared there and those targeted at others, with those
     * inserted there.
     */
    List<V2TIMMessage> visible(String user, String key) {
        UserStore store = store(user);
        long clearedTo = store.clearedTo.getOrDefault(key, 0L);
        List<V2TIMMessage> out = new ArrayList<>();
        for (V2TIMMessage message : cloud(user, key)) {
            if (message.seq > clearedTo && !store.deleted.contains(message.msgID)) {
                out.add(message);
            }
        }
        for (V2TIMMessage message : store.inserted.getOrDefault(key, new ArrayList<>())) {
            if (!store.deleted.contains(message.msgID)) {
                out.add(message);
            }
        }
        out.sort((a, b) -> a.timestamp != b.timestamp ? Long.compare(a.timestamp, b.timestamp) : Long.compare(a.seq, b.seq));
        return out;
    }

    /** The server's messages of the conversation, oldest first, less those targeted at others than user. */
    List<V2TIMMessage> cloud(String user, String key) {
        List<V2TIMMessage> out = new ArrayList<>();
        for (V2TIMMessage message : conversations.getOrDefault(key, new ArrayList<>())) {
            if (message.targetReceivers == null || message.targetReceivers.contains(user) || user.equals(message.sender)) {
                out.add(message);
            }
        }
        return out;
    }

    /** The keys of the conversations user takes part in. */
    List<String> conversationKeys(String user) {
        List<String> keys = new ArrayList<>();
        for (String key : conversations.keySet()) {
            if (inConversation(user, key)) {
                keys.add(key);
            }
        }
        for (String key : store(user).inserted.keySet()) {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The users who take part in the message's conversation. */
    List<String> participants(V2TIMMessage message) {
        List<String> users = new ArrayList<>();
        if (message.groupID != null) {
            java.util.Collection<String> members = groupMembers(message.groupID);
            if (members != null) {
                users.addAll(members);
            }
        } else {
            users.add(message.sender);
            if (!message.userID.equals(message.sender)) {
                users.add(message.userID);
            }
        }
        return users;
    }

    /** The group manager, which keeps the groups. */
    V2TIMGroupManager groups;

    /** The members of the group, or null when there is no such group. */
    java.util.Collection<String> groupMembers(String groupID) {
        V2TIMGroupManager.Group group = groups == null ? null : groups.groups.get(groupID);
        return group == null ? null : group.members.keySet();
    }

    /** Sends a C2C message of the logged-in user to receiver and tells the receiver. */
    V2TIMMessage sendC2C(V2TIMMessage message, String receiver) {
        return sendC2C(message, loginUser, receiver);
    }

    /** Sends a C2C message of sender to receiver and tells the receiver. */
    V2TIMMessage sendC2C(V2TIMMessage message, String sender, String receiver) {
        message.sender = sender;
        message.userID = receiver;
        ensureUser(receiver);
        store(message, c2cKey(sender, receiver));
        received(message, receiver);
        for (String user : participants(message)) {
            unreadChanged(user, keyOf(message));
        }
        return message;
    }

    /** Sends a group message of the logged-in user and tells each other member. */
    V2TIMMessage sendGroup(V2TIMMessage message, String groupID) {
        return sendGroup(message, loginUser, groupID);
    }

    /** Sends a group message of sender and tells each other member it is meant for. */
    V2TIMMessage sendGroup(V2TIMMessage message, String sender, String groupID) {
        message.sender = sender;
        message.groupID = groupID;
        store(message, groupKey(groupID));
        for (String member : groupMembers(groupID)) {
            boolean targeted = message.targetReceivers == null || message.targetReceivers.contains(member);
            if (!member.equals(sender) && targeted) {
                received(message, member);
            }
            if (targeted || member.equals(sender)) {
                unreadChanged(member, groupKey(groupID));
            }
        }
        return message;
    }

    /** The conversation manager, which keeps what each user keeps of their conversations. */
    V2TIMConversationManager conversationManager;

    /** The user's conversation changed: its unread count, or a message in it. */
    void unreadChanged(String user, String key) {
        if (conversationManager != null) {
            conversationManager.touched(user, key);
        }
    }

    /** The offline push manager, which keeps each user's push state. */
    V2TIMOfflinePushManager offlinePushManager;

    /** Tells user of a message that reached them, unless they chose not to receive its kind. */
    void received(V2TIMMessage message, String user) {
        if (offlinePushManager != null) {
            offlinePushManager.reached(user);
        }
        Integer opt = store(user).receiveOpt.get(message.groupID != null ? message.groupID : message.sender);
        if (opt != null && opt == 1) {
            return;
        }
        V2TIMTextElem text = message.getTextElem();
        V2TIMCustomElem custom = message.getCustomElem();
        if (message.groupID == null) {
            V2TIMUserInfo sender = userInfo(message.sender);
            if (text != null) {
                emit(simpleListeners, user, l -> l.onRecvC2CTextMessage(message.msgID, sender, text.text));
            } else if (custom != null) {
                emit(simpleListeners, user, l -> l.onRecvC2CCustomMessage(message.msgID, sender, custom.data));
            }
        } else {
            V2TIMGroupMemberInfo sender = memberInfo(message.groupID, message.sender);
            if (text != null) {
                emit(simpleListeners, user, l -> l.onRecvGroupTextMessage(message.msgID, message.groupID, sender, text.text));
            } else if (custom != null) {
                emit(simpleListeners, user, l -> l.onRecvGroupCustomMessage(message.msgID, message.groupID, sender, custom.data));
            }
        }
        emit(advancedListeners, user, l -> l.onRecvNewMessage(message));
    }
}
