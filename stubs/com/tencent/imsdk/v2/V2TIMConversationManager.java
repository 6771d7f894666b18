/*
 * Stand-in for the instant-messaging SDK's conversation manager. Each user's conversations come
 * from the messages they sent and received ("c2c_<user>", "group_<id>"), with what the user keeps
 * of each: draft, pin, marks, custom data, conversation groups, cleaned unread counts, deletion.
 * They are ordered by pin, then by last time, and paged by nextSeq (an index) and count. The
 * conversation listeners of the user hear of new and changed conversations and unread counts.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class V2TIMConversationManager {
    /** What one user keeps of one conversation. */
    static final class Kept {
        String draftText;
        long draftTimestamp;
        boolean pinned;
        final Set<Long> marks = new HashSet<>();
        String customData = "";
        final Set<String> groups = new HashSet<>();
        long cleanedToSeq;
        /** Deleted from the list up to this sequence; a newer message brings it back. */
        long deletedAtSeq = -1;
        boolean known;
    }

    private final IMServer server = IMServer.get();
    final List<IMServer.Owned<V2TIMConversationListener>> listeners = new ArrayList<>();
    private final Map<String, Map<String, Kept>> kept = new HashMap<>();
    /** User -> conversation group names, in creation order. */
    private final Map<String, List<String>> groupNames = new HashMap<>();
    private final Map<String, List<V2TIMConversationListFilter>> subscribed = new HashMap<>();
    private final Map<String, Long> lastTotal = new HashMap<>();

    V2TIMConversationManager() {
        server.conversationManager = this;
    }

    private Kept kept(String user, String key) {
        return kept.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(key, k -> new Kept());
    }

    /** The conversation key of a conversation id of the logged-in user, or null. */
    private String key(String conversationID) {
        if (conversationID == null) {
            return null;
        }
        if (conversationID.startsWith("c2c_")) {
            return IMServer.c2cKey(server.loginUser, conversationID.substring(4));
        }
        return conversationID.startsWith("group_") ? conversationID : null;
    }

    private String id(String user, String key) {
        if (key.startsWith("group_")) {
            return key;
        }
        String[] pair = key.substring(4).split("_", 2);
        return "c2c_" + (pair[0].equals(user) ? pair[1] : pair[0]);
    }

    private static long lastSeq(List<V2TIMMessage> messages) {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).seq;
    }

    /** Whether the user's list shows the conversation: it has messages or a draft, and is not deleted. */
    private boolean listed(String user, String key) {
        List<V2TIMMessage> messages = server.visible(user, key);
        Kept kept = kept(user, key);
        return (!messages.isEmpty() || kept.draftText != null) && lastSeq(messages) > kept.deletedAtSeq;
    }

    int unread(String user, String key) {
        Kept kept = kept(user, key);
        int count = 0;
        for (V2TIMMessage message : server.visible(user, key)) {
            if (!user.equals(message.sender) && !message.excludedFromUnreadCount && !message.readBy.contains(user)
                && message.seq > kept.cleanedToSeq && message.status != V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED) {
                count++;
            }
        }
        return count;
    }

    /** The conversation as the user sees it now. */
    V2TIMConversation conversation(String user, String key) {
        Kept kept = kept(user, key);
        V2TIMConversation conversation = new V2TIMConversation();
        conversation.conversationID = id(user, key);
        conversation.groupAtInfoList = new ArrayList<>();
        List<V2TIMMessage> messages = server.visible(user, key);
        if (key.startsWith("group_")) {
            conversation.type = 2;
            conversation.groupID = key.substring(6);
            V2TIMGroupManager.Group group = server.groups.groups.get(conversation.groupID);
            conversation.groupType = group == null ? "" : group.info.groupType;
            conversation.showName = group == null ? conversation.groupID : group.info.groupName;
            conversation.faceUrl = group == null ? "" : group.info.faceUrl;
            conversation.recvOpt = server.store(user).receiveOpt.getOrDefault(conversation.groupID, 0);
            for (V2TIMMessage message : messages) {
                if (message.groupAtUserList.contains(user) && !message.readBy.contains(user) && message.seq > kept.cleanedToSeq) {
                    V2TIMGroupAtInfo at = new V2TIMGroupAtInfo();
                    at.seq = message.seq;
                    at.atType = 1;
                    conversation.groupAtInfoList.add(at);
                }
            }
        } else {
            conversation.type = 1;
            conversation.userID = conversation.conversationID.substring(4);
            V2TIMUserFullInfo peer = server.ensureUser(conversation.userID);
            conversation.showName = peer.nickName == null || peer.nickName.isEmpty() ? peer.userID : peer.nickName;
            conversation.faceUrl = peer.faceUrl;
            conversation.recvOpt = server.store(user).receiveOpt.getOrDefault(conversation.userID, 0);
        }
        for (V2TIMMessage message : messages) {
            if (!message.excludedFromLastMessage) {
                conversation.lastMessage = message;
            }
        }
        conversation.unreadCount = unread(user, key);
        conversation.draftText = kept.draftText;
        conversation.draftTimestamp = kept.draftTimestamp;
        conversation.pinned = kept.pinned;
        long last = conversation.lastMessage == null ? 0 : conversation.lastMessage.timestamp;
        conversation.orderKey = Math.max(last, kept.draftTimestamp);
        return conversation;
    }

    /** The user's listed conversations, pinned first, then the latest first. */
    List<V2TIMConversation> sorted(String user) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (String key : server.conversationKeys(user)) {
            if (listed(user, key)) {
                list.add(conversation(user, key));
            }
        }
        list.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
        return list;
    }

    /** Whether the conversation passes the filter; a field left at its default does not filter. */
    boolean matches(String user, V2TIMConversation conversation, V2TIMConversationListFilter filter) {
        Kept kept = kept(user, key(conversation.conversationID));
        return (filter.conversationType == 0 || filter.conversationType == conversation.type)
            && (filter.markType == 0 || kept.marks.contains(filter.markType))
            && (filter.conversationGroup == null || filter.conversationGroup.isEmpty() || kept.groups.contains(filter.conversationGroup))
            && (!filter.hasUnreadCount || conversation.unreadCount > 0)
            && (!filter.hasGroupAtInfo || !conversation.groupAtInfoList.isEmpty());
    }

    private V2TIMConversationResult page(List<V2TIMConversation> list, long nextSeq, int count) {
        int from = (int) Math.min(list.size(), Math.max(0, nextSeq));
        int to = Math.min(list.size(), from + Math.max(0, count));
        V2TIMConversationResult result = new V2TIMConversationResult();
        result.conversationList = new ArrayList<>(list.subList(from, to));
        result.nextSeq = to;
        result.finished = to >= list.size();
        return result;
    }

    /**
     * The conversation of user changed (a message, a read mark, a setting): its listeners hear of
     * it as new or changed, and of the unread counts that changed with it.
     */
    void touched(String user, String key) {
        Kept kept = kept(user, key);
        boolean isNew = !kept.known;
        kept.known = true;
        if (!listed(user, key)) {
            return;
        }
        List<V2TIMConversation> one = java.util.Collections.singletonList(conversation(user, key));
        if (isNew) {
            server.emit(listeners, user, l -> l.onNewConversation(one));
        } else {
            server.emit(listeners, user, l -> l.onConversationChanged(one));
        }
        long total = total(user, null);
        if (!Objects.equals(lastTotal.put(user, total), total)) {
            server.emit(listeners, user, l -> l.onTotalUnreadMessageCountChanged(total));
        }
        for (V2TIMConversationListFilter filter : subscribed.getOrDefault(user, new ArrayList<>())) {
            long count = total(user, filter);
            server.emit(listeners, user, l -> l.onUnreadMessageCountChangedByFilter(filter, count));
        }
    }

    long total(String user, V2TIMConversationListFilter filter) {
        long total = 0;
        for (V2TIMConversation conversation : sorted(user)) {
            if (filter == null || matches(user, conversation, filter)) {
                total += conversation.unreadCount;
            }
        }
        return total;
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        IMServer.add(listeners, listener, server.loginUser);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        IMServer.remove(listeners, listener);
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, page(sorted(server.loginUser), nextSeq, count));
        }
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMConversation> list = new ArrayList<>();
        for (Object id : conversationIDList) {
            String key = key(String.valueOf(id));
            if (key != null && listed(server.loginUser, key)) {
                list.add(conversation(server.loginUser, key));
            }
        }
        IMServer.ok(callback, list);
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        if (server.noSession(callback)) {
            return;
        }
        String key = key(conversationID);
        if (key == null || !listed(server.loginUser, key)) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no conversation " + conversationID);
        } else {
            IMServer.ok(callback, conversation(server.loginUser, key));
        }
    }

    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count,
        V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMConversation> matching = new ArrayList<>();
        for (V2TIMConversation conversation : sorted(server.loginUser)) {
            if (matches(server.loginUser, conversation, filter)) {
                matching.add(conversation);
            }
        }
        IMServer.ok(callback, page(matching, nextSeq, count));
    }

    /** Takes the conversation off the list until a newer message comes. */
    private boolean delete(String conversationID, boolean clearMessages) {
        String key = key(conversationID);
        if (key == null || !listed(server.loginUser, key)) {
            return false;
        }
        Kept kept = kept(server.loginUser, key);
        kept.deletedAtSeq = lastSeq(server.visible(server.loginUser, key));
        kept.draftText = null;
        kept.known = false;
        if (clearMessages) {
            server.store(server.loginUser).clearedTo.put(key, lastSeq(server.conversations.getOrDefault(key, new ArrayList<>())));
        }
        List<String> ids = java.util.Collections.singletonList(conversationID);
        server.emit(listeners, server.loginUser, l -> l.onConversationDeleted(ids));
        return true;
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (delete(conversationID, false)) {
            IMServer.ok(callback);
        } else {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no conversation " + conversationID);
        }
    }

    public void deleteConversationList(List<String> conversationIDList, boolean clearMessage,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        each(conversationIDList, callback, (id, key) -> delete(id, clearMessage));
    }

    private interface Change {
        boolean apply(String conversationID, String key);
    }

    /** Applies the change to each conversation, with one result each (0, or not found). */
    private void each(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback, Change change) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMConversationOperationResult> results = new ArrayList<>();
        for (Object id : conversationIDList) {
            String conversationID = String.valueOf(id);
            String key = key(conversationID);
            boolean ok = key != null && change.apply(conversationID, key);
            V2TIMConversationOperationResult result = new V2TIMConversationOperationResult();
            result.conversationID = conversationID;
            result.resultCode = ok ? 0 : IMServer.ERR_NOT_FOUND;
            result.resultInfo = ok ? "" : "no conversation " + conversationID;
            results.add(result);
        }
        IMServer.ok(callback, results);
    }

    /** Sets the draft (an empty text clears it). */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        String key = key(conversationID);
        if (key == null) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "bad conversation id " + conversationID);
            return;
        }
        Kept kept = kept(server.loginUser, key);
        kept.draftText = draftText == null || draftText.isEmpty() ? null : draftText;
        kept.draftTimestamp = kept.draftText == null ? 0 : IMServer.nowSeconds();
        touched(server.loginUser, key);
        IMServer.ok(callback);
    }

    public void setConversationCustomData(List<String> conversationIDList, String customData,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        each(conversationIDList, callback, (id, key) -> {
            if (!listed(server.loginUser, key)) {
                return false;
            }
            kept(server.loginUser, key).customData = customData;
            touched(server.loginUser, key);
            return true;
        });
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        String key = key(conversationID);
        if (key == null || !listed(server.loginUser, key)) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "no conversation " + conversationID);
            return;
        }
        kept(server.loginUser, key).pinned = isPinned;
        touched(server.loginUser, key);
        IMServer.ok(callback);
    }

    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        each(conversationIDList, callback, (id, key) -> {
            if (!listed(server.loginUser, key)) {
                return false;
            }
            if (enableMark) {
                kept(server.loginUser, key).marks.add(markType);
            } else {
                kept(server.loginUser, key).marks.remove(markType);
            }
            touched(server.loginUser, key);
            return true;
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, total(server.loginUser, null));
        }
    }

    public void getUnreadMessageCountByFilter(V2TIMConversationListFilter filter, V2TIMValueCallback<Long> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, total(server.loginUser, filter));
        }
    }

    public void subscribeUnreadMessageCountByFilter(V2TIMConversationListFilter filter) {
        if (server.loginUser != null) {
            subscribed.computeIfAbsent(server.loginUser, k -> new ArrayList<>()).add(filter);
        }
    }

    /** Ends the subscription of a filter equal to this one. */
    public void unsubscribeUnreadMessageCountByFilter(V2TIMConversationListFilter filter) {
        subscribed.getOrDefault(server.loginUser, new ArrayList<>()).removeIf(f -> f.conversationType == filter.conversationType
            && f.markType == filter.markType && Objects.equals(f.conversationGroup, filter.conversationGroup)
            && f.hasUnreadCount == filter.hasUnreadCount && f.hasGroupAtInfo == filter.hasGroupAtInfo);
    }

    /**
     * Sets the unread count to zero up to the sequence given (or, for C2C, the time given); 0
     * cleans all. An empty conversation id cleans every conversation.
     */
    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<String> keys = new ArrayList<>();
        if (conversationID == null || conversationID.isEmpty()) {
            keys.addAll(server.conversationKeys(server.loginUser));
        } else if (key(conversationID) != null) {
            keys.add(key(conversationID));
        }
        for (String key : keys) {
            long upTo = Long.MAX_VALUE;
            for (V2TIMMessage message : server.visible(server.loginUser, key)) {
                boolean after = cleanSequence > 0 ? message.seq > cleanSequence : cleanTimestamp > 0 && message.timestamp > cleanTimestamp;
                if (after) {
                    upTo = Math.min(upTo, message.seq - 1);
                }
            }
            Kept kept = kept(server.loginUser, key);
            kept.cleanedToSeq = Math.max(kept.cleanedToSeq, upTo == Long.MAX_VALUE ? lastSeq(server.visible(server.loginUser, key)) : upTo);
            touched(server.loginUser, key);
        }
        IMServer.ok(callback);
    }

    private List<V2TIMConversation> conversations(List<String> ids) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (String id : ids) {
            list.add(conversation(server.loginUser, key(id)));
        }
        return list;
    }

    public void createConversationGroup(String groupName, List<String> conversationIDList,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<String> names = groupNames.computeIfAbsent(server.loginUser, k -> new ArrayList<>());
        if (groupName == null || groupName.isEmpty() || names.contains(groupName)) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "conversation group exists or has no name: " + groupName);
            return;
        }
        names.add(groupName);
        List<String> added = new ArrayList<>();
        each(conversationIDList, callback, (id, key) -> listed(server.loginUser, key) && kept(server.loginUser, key).groups.add(groupName) && added.add(id));
        List<V2TIMConversation> list = conversations(added);
        server.emit(listeners, server.loginUser, l -> l.onConversationGroupCreated(groupName, list));
    }

    public void getConversationGroupList(V2TIMValueCallback<List<String>> callback) {
        if (!server.noSession(callback)) {
            IMServer.ok(callback, new ArrayList<>(groupNames.getOrDefault(server.loginUser, new ArrayList<>())));
        }
    }

    private boolean noGroup(String groupName, Object callback) {
        if (groupNames.getOrDefault(server.loginUser, new ArrayList<>()).contains(groupName)) {
            return false;
        }
        IMServer.failAny(callback, IMServer.ERR_NOT_FOUND, "no conversation group " + groupName);
        return true;
    }

    public void deleteConversationGroup(String groupName, V2TIMCallback callback) {
        if (server.noSession(callback) || noGroup(groupName, callback)) {
            return;
        }
        groupNames.get(server.loginUser).remove(groupName);
        for (Kept each : kept.getOrDefault(server.loginUser, new HashMap<>()).values()) {
            each.groups.remove(groupName);
        }
        server.emit(listeners, server.loginUser, l -> l.onConversationGroupDeleted(groupName));
        IMServer.ok(callback);
    }

    public void renameConversationGroup(String oldName, String newName, V2TIMCallback callback) {
        if (server.noSession(callback) || noGroup(oldName, callback)) {
            return;
        }
        List<String> names = groupNames.get(server.loginUser);
        names.set(names.indexOf(oldName), newName);
        for (Kept each : kept.getOrDefault(server.loginUser, new HashMap<>()).values()) {
            if (each.groups.remove(oldName)) {
                each.groups.add(newName);
            }
        }
        server.emit(listeners, server.loginUser, l -> l.onConversationGroupNameChanged(oldName, newName));
        IMServer.ok(callback);
    }

    public void addConversationsToGroup(String groupName, List<String> conversationIDList,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        if (server.noSession(callback) || noGroup(groupName, callback)) {
            return;
        }
        List<String> added = new ArrayList<>();
        each(conversationIDList, callback, (id, key) -> listed(server.loginUser, key) && kept(server.loginUser, key).groups.add(groupName) && added.add(id));
        List<V2TIMConversation> list = conversations(added);
        server.emit(listeners, server.loginUser, l -> l.onConversationsAddedToGroup(groupName, list));
    }

    public void deleteConversationsFromGroup(String groupName, List<String> conversationIDList,
        V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        if (server.noSession(callback) || noGroup(groupName, callback)) {
            return;
        }
        List<String> removed = new ArrayList<>();
        each(conversationIDList, callback, (id, key) -> kept(server.loginUser, key).groups.remove(groupName) && removed.add(id));
        List<V2TIMConversation> list = conversations(removed);
        server.emit(listeners, server.loginUser, l -> l.onConversationsDeletedFromGroup(groupName, list));
    }
}
