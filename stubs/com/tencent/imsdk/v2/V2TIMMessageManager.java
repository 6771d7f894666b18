/*
 * Stand-in for the instant-messaging SDK's message manager: builds messages, sends them through
 * the server stand-in to their conversation (C2C by the pair of users, group by group id), and
 * answers history, look-up, search, read marks, receipts, revokes, edits and extensions from the
 * server's state and the logged-in user's own store. Events go to the advanced listeners of the
 * users concerned.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    private final IMServer server = IMServer.get();

    /** Extensions of each message: msgID -> key -> value. */
    private final Map<String, Map<String, String>> extensions = new HashMap<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMServer.add(server.advancedListeners, listener, server.loginUser);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMServer.remove(server.advancedListeners, listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return server.newMessage(new V2TIMTextElem(text));
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage message = createTextMessage(text);
        message.groupAtUserList = new ArrayList<>(atUserList == null ? Collections.emptyList() : atUserList);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return createCustomMessage(data, "", new byte[0]);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return server.newMessage(new V2TIMCustomElem(data, description, extension));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return server.newMessage(new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return server.newMessage(new V2TIMSoundElem(soundPath, duration));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        // The type argument is ignored here; the real SDK takes it as the video's format, such as
        // mp4.
        return server.newMessage(new V2TIMVideoElem(videoFilePath, duration, snapshotPath));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return server.newMessage(new V2TIMFileElem(filePath, fileName));
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        return server.newMessage(new V2TIMLocationElem(desc, longitude, latitude));
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return server.newMessage(new V2TIMFaceElem(index, data));
    }

    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        // compatibleText is dropped here; the real SDK keeps it as the text shown where a merged
        // message cannot be displayed.
        return server.newMessage(new V2TIMMergerElem(messageList, title, abstractList));
    }

    /** A new message with the same content, to send elsewhere. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage forward = message.copy();
        forward.msgID = server.newMessage(null).msgID;
        return forward;
    }

    /** A group message that only the receivers given (and its sender) get. */
    public V2TIMMessage createTargetedGroupMessage(V2TIMMessage message, List<String> receiverList) {
        V2TIMMessage targeted = createForwardMessage(message);
        targeted.targetReceivers = new ArrayList<>(receiverList);
        return targeted;
    }

    public V2TIMMessage createAtSignedGroupMessage(V2TIMMessage message, List<String> atUserList) {
        V2TIMMessage signed = createForwardMessage(message);
        signed.groupAtUserList = new ArrayList<>(atUserList);
        return signed;
    }

    /**
     * Sends to receiver, or to the group when groupID is given. A message with files reports its
     * upload in steps of 25 to the callback's progress before it succeeds.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
        V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        if (server.noSession(callback)) {
            return null;
        }
        if (message == null || message.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "message is empty or already sent");
            return null;
        }
        if (groupID == null && (receiver == null || receiver.isEmpty())) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "no receiver nor group");
            return null;
        }
        java.util.Collection<String> members = groupID == null ? null : server.groupMembers(groupID);
        if (groupID != null && (members == null || !members.contains(server.loginUser))) {
            IMServer.fail(callback, IMServer.ERR_NOT_FOUND, "not a member of group " + groupID);
            return null;
        }
        // onlineUserOnly is not used: the message is stored and delivered like any other, while
        // the real SDK keeps an online-only message out of history and offline push.
        message.priority = priority;
        message.offlinePushInfo = offlinePushInfo;
        if (message.elem instanceof V2TIMImageElem || message.elem instanceof V2TIMSoundElem
            || message.elem instanceof V2TIMVideoElem || message.elem instanceof V2TIMFileElem) {
            for (int progress = 0; progress <= 100; progress += 25) {
                final int now = progress;
                IMServer.post(() -> callback.onProgress(now));
            }
        }
        if (groupID == null) {
            server.sendC2C(message, receiver);
        } else {
            server.sendGroup(message, groupID);
        }
        IMServer.ok(callback, message);
        return message.msgID;
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (String userID : userIDList) {
            server.store(server.loginUser).receiveOpt.put(userID, opt);
        }
        IMServer.ok(callback);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMReceiveMessageOptInfo> infos = new ArrayList<>();
        for (String userID : userIDList) {
            V2TIMReceiveMessageOptInfo info = new V2TIMReceiveMessageOptInfo();
            info.userID = userID;
            info.c2CReceiveMessageOpt = server.store(server.loginUser).receiveOpt.getOrDefault(userID, 0);
            infos.add(info);
        }
        IMServer.ok(callback, infos);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        server.store(server.loginUser).receiveOpt.put(groupID, opt);
        IMServer.ok(callback);
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.getType = 1;
        option.userID = userID;
        option.count = count;
        option.lastMsg = lastMsg;
        getHistoryMessageList(option, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.getType = 1;
        option.groupID = groupID;
        option.count = count;
        option.lastMsg = lastMsg;
        getHistoryMessageList(option, callback);
    }

    /**
     * Types 1 and 3 page back from the last message (or the newest), newest first; 2 and 4 page
     * forward after it, oldest first. Cloud types (1, 2) read the server, local ones (3, 4) the
     * user's own store. Message types and sequences, when given, narrow the result.
     */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (option.groupID == null && option.userID == null) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "no user nor group");
            return;
        }
        String key = option.groupID != null ? IMServer.groupKey(option.groupID) : IMServer.c2cKey(server.loginUser, option.userID);
        boolean cloud = option.getType == 1 || option.getType == 2;
        List<V2TIMMessage> all = cloud && server.inConversation(server.loginUser, key)
            ? server.cloud(server.loginUser, key) : server.visible(server.loginUser, key);
        // The option's getTimeBegin and getTimePeriod are never read here, so a time range does
        // not narrow the page as it does in the real SDK.
        long anchor = option.lastMsg != null ? option.lastMsg.seq : option.lastMsgSeq;
        boolean older = option.getType != 2 && option.getType != 4;
        List<V2TIMMessage> page = new ArrayList<>();
        for (V2TIMMessage message : all) {
            boolean side = anchor <= 0 || (older ? message.seq < anchor : message.seq > anchor);
            boolean type = option.messageTypeList == null || option.messageTypeList.isEmpty()
                || option.messageTypeList.contains(message.getElemType());
            boolean seq = option.messageSeqList == null || option.messageSeqList.isEmpty()
                || option.messageSeqList.stream().anyMatch(s -> ((Number) s).longValue() == message.seq);
            if (side && type && seq) {
                page.add(message);
            }
        }
        if (older) {
            Collections.reverse(page);
        }
        IMServer.ok(callback, new ArrayList<>(page.subList(0, Math.min(page.size(), Math.max(0, option.count)))));
    }

    /** Only its sender revokes a message; everyone in its conversation hears of it. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        V2TIMMessage stored = server.messages.getOrDefault(message.msgID, message);
        // No time window is checked, so an old message can still be revoked; the real service
        // refuses a revoke once its set time has passed.
        if (!server.loginUser.equals(stored.sender) || stored.status != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
            IMServer.fail(callback, IMServer.ERR_PERMISSION, "only the sender revokes a sent message");
            return;
        }
        stored.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        for (String user : server.participants(stored)) {
            server.emit(server.advancedListeners, user, l -> l.onRecvMessageRevoked(stored.msgID));
        }
        IMServer.ok(callback);
    }

    /** Only its sender changes a sent message, which takes the edit; everyone in its conversation hears of it. */
    public void modifyMessage(V2TIMMessage message, V2TIMCompleteCallback<V2TIMMessage> callback) {
        if (server.noSession(callback)) {
            return;
        }
        V2TIMMessage stored = message == null ? null : server.messages.get(message.msgID);
        if (stored == null) {
            IMServer.post(() -> callback.onComplete(IMServer.ERR_INVALID_PARAMETERS, "message not found", message));
            return;
        }
        if (!server.loginUser.equals(stored.sender)) {
            IMServer.post(() -> callback.onComplete(IMServer.ERR_PERMISSION, "only the sender modifies a message", message));
            return;
        }
        stored.cloudCustomData = message.cloudCustomData;
        stored.localCustomData = message.localCustomData;
        stored.localCustomInt = message.localCustomInt;
        stored.elem = message.elem.copy();
        for (String user : server.participants(stored)) {
            server.emit(server.advancedListeners, user, l -> l.onRecvMessageModified(stored));
        }
        IMServer.post(() -> callback.onComplete(0, "", message));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        markRead(IMServer.c2cKey(server.loginUser, userID));
        IMServer.ok(callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        markRead(IMServer.groupKey(groupID));
        IMServer.ok(callback);
    }

    public void markAllMessageAsRead(V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (String key : server.conversationKeys(server.loginUser)) {
            markRead(key);
        }
        IMServer.ok(callback);
    }

    /**
     * Marks the messages others sent in the conversation as read by the logged-in user; for C2C
     * the peer hears of it.
     */
    private void markRead(String key) {
        String reader = server.loginUser;
        String peer = null;
        for (V2TIMMessage message : server.visible(reader, key)) {
            if (!reader.equals(message.sender) && message.readBy.add(reader) && message.groupID == null) {
                peer = message.sender;
            }
        }
        server.unreadChanged(reader, key);
        if (peer != null) {
            V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
            receipt.userID = reader;
            receipt.timestamp = IMServer.nowSeconds();
            server.emit(server.advancedListeners, peer, l -> l.onRecvC2CReadReceipt(Collections.singletonList(receipt)));
        }
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        deleteMessages(Collections.singletonList(message), callback);
    }

    /** Deletes the messages from the logged-in user's store; others keep theirs. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (V2TIMMessage message : messages) {
            server.store(server.loginUser).deleted.add(message.msgID);
        }
        IMServer.ok(callback);
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        clear(IMServer.c2cKey(server.loginUser == null ? "" : server.loginUser, userID), callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        clear(IMServer.groupKey(groupID), callback);
    }

    private void clear(String key, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMMessage> list = server.conversations.getOrDefault(key, new ArrayList<>());
        IMServer.UserStore store = server.store(server.loginUser);
        store.clearedTo.put(key, list.isEmpty() ? 0 : list.get(list.size() - 1).seq);
        store.inserted.remove(key);
        IMServer.ok(callback);
    }

    public void insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        message.groupID = groupID;
        insert(message, IMServer.groupKey(groupID), sender, callback);
    }

    public void insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        message.userID = userID;
        insert(message, IMServer.c2cKey(server.loginUser == null ? "" : server.loginUser, userID), sender, callback);
    }

    private void insert(V2TIMMessage message, String key, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        if (server.noSession(callback)) {
            return;
        }
        message.sender = sender;
        message.timestamp = IMServer.nowSeconds();
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
        List<V2TIMMessage> list = server.conversations.getOrDefault(key, new ArrayList<>());
        message.seq = list.isEmpty() ? 0 : list.get(list.size() - 1).seq;
        server.store(server.loginUser).inserted.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
        server.unreadChanged(server.loginUser, key);
        IMServer.ok(callback, message);
    }

    /** The messages of those ids that the logged-in user has, in the order asked. */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        Map<String, V2TIMMessage> mine = new HashMap<>();
        for (String key : server.conversationKeys(server.loginUser)) {
            for (V2TIMMessage message : server.visible(server.loginUser, key)) {
                mine.put(message.msgID, message);
            }
        }
        List<V2TIMMessage> found = new ArrayList<>();
        for (Object id : messageIDList) {
            if (mine.containsKey(String.valueOf(id))) {
                found.add(mine.get(String.valueOf(id)).deviceCopy());
            }
        }
        IMServer.ok(callback, found);
    }

    public void searchLocalMessages(V2TIMMessageSearchParam searchParam, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        search(searchParam, false, callback);
    }

    public void searchCloudMessages(V2TIMMessageSearchParam searchParam, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        search(searchParam, true, callback);
    }

    /**
     * Matches keywords (any of them, or all with match type 1) in a message's text, custom data and
     * description, file name and location, its sender and type, and its time: up to
     * searchTimePosition (now when 0) and back by searchTimePeriod seconds (no limit when 0). The
     * result groups the matches by conversation ("c2c_<user>" or "group_<id>"); with a conversation
     * given, its messages are paged by pageIndex and pageSize.
     */
    private void search(V2TIMMessageSearchParam param, boolean cloud, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        if (server.noSession(callback)) {
            return;
        }
        Map<String, List<V2TIMMessage>> byConversation = new LinkedHashMap<>();
        for (String key : server.conversationKeys(server.loginUser)) {
            String conversationID = conversationID(key);
            if (param.conversationID != null && !param.conversationID.isEmpty() && !param.conversationID.equals(conversationID)) {
                continue;
            }
            List<V2TIMMessage> source = cloud ? server.cloud(server.loginUser, key) : server.visible(server.loginUser, key);
            for (V2TIMMessage message : source) {
                if (matches(message, param)) {
                    byConversation.computeIfAbsent(conversationID, k -> new ArrayList<>()).add(message);
                }
            }
        }
        V2TIMMessageSearchResult result = new V2TIMMessageSearchResult();
        result.messageSearchResultItems = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, List<V2TIMMessage>> entry : byConversation.entrySet()) {
            List<V2TIMMessage> found = entry.getValue();
            total += found.size();
            V2TIMMessageSearchResultItem item = new V2TIMMessageSearchResultItem();
            item.conversationID = entry.getKey();
            item.messageCount = found.size();
            int size = param.pageSize > 0 ? param.pageSize : found.size();
            int from = Math.min(found.size(), Math.max(0, param.pageIndex) * size);
            item.messageList = new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
            result.messageSearchResultItems.add(item);
        }
        result.totalCount = total;
        IMServer.ok(callback, result);
    }

    /** "c2c_<peer>" or "group_<id>" of a conversation key, as the logged-in user names it. */
    String conversationID(String key) {
        if (key.startsWith("group_")) {
            return key;
        }
        String[] pair = key.substring("c2c_".length()).split("_", 2);
        return "c2c_" + (pair[0].equals(server.loginUser) ? pair[1] : pair[0]);
    }

    static boolean matches(V2TIMMessage message, V2TIMMessageSearchParam param) {
        if (param.senderUserIDList != null && !param.senderUserIDList.isEmpty() && !param.senderUserIDList.contains(message.sender)) {
            return false;
        }
        if (param.messageTypeList != null && !param.messageTypeList.isEmpty() && !param.messageTypeList.contains(message.getElemType())) {
            return false;
        }
        long end = param.searchTimePosition > 0 ? param.searchTimePosition : Long.MAX_VALUE;
        long start = param.searchTimePeriod > 0 ? end - param.searchTimePeriod : Long.MIN_VALUE;
        if (message.timestamp > end || message.timestamp < start) {
            return false;
        }
        if (param.keywordList == null || param.keywordList.isEmpty()) {
            return true;
        }
        String text = searchableText(message).toLowerCase();
        boolean all = param.keywordListMatchType == 1;
        for (String keyword : param.keywordList) {
            boolean found = text.contains(keyword.toLowerCase());
            if (found != all) {
                return found;
            }
        }
        return all;
    }

    private static String searchableText(V2TIMMessage message) {
        StringBuilder text = new StringBuilder();
        for (V2TIMElem elem = message.elem; elem != null; elem = elem.nextElem) {
            if (elem instanceof V2TIMTextElem) {
                text.append(((V2TIMTextElem) elem).text).append('\n');
            } else if (elem instanceof V2TIMCustomElem) {
                V2TIMCustomElem custom = (V2TIMCustomElem) elem;
                text.append(new String(custom.data == null ? new byte[0] : custom.data)).append('\n').append(custom.description).append('\n');
            } else if (elem instanceof V2TIMFileElem) {
                text.append(((V2TIMFileElem) elem).fileName).append('\n');
            } else if (elem instanceof V2TIMLocationElem) {
                text.append(((V2TIMLocationElem) elem).desc).append('\n');
            }
        }
        return text.toString();
    }

    /** The logged-in user has read these messages of others; their senders hear of it. */
    public void sendMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        for (V2TIMMessage message : messageList) {
            if (!server.loginUser.equals(message.sender) && message.needReadReceipt) {
                message.readBy.add(server.loginUser);
                V2TIMMessageReceipt receipt = receipt(message);
                server.emit(server.advancedListeners, message.sender, l -> l.onRecvMessageReadReceipts(Collections.singletonList(receipt)));
            }
        }
        IMServer.ok(callback);
    }

    public void getMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        if (server.noSession(callback)) {
            return;
        }
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        for (V2TIMMessage message : messageList) {
            receipts.add(receipt(message));
        }
        IMServer.ok(callback, receipts);
    }

    /** Who read it: for a group, counts of the members but the sender; for C2C, the peer. */
    private V2TIMMessageReceipt receipt(V2TIMMessage message) {
        V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
        receipt.msgID = message.msgID;
        receipt.groupID = message.groupID;
        receipt.userID = message.groupID == null ? message.userID : null;
        receipt.timestamp = IMServer.nowSeconds();
        List<String> others = new ArrayList<>(server.participants(message));
        others.remove(message.sender);
        long read = others.stream().filter(message.readBy::contains).count();
        receipt.readCount = read;
        receipt.unreadCount = others.size() - read;
        return receipt;
    }

    /** The members who read (filter 0) or did not read (1) a group message, paged from nextSeq. */
    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count,
        V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (message.groupID == null) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "not a group message");
            return;
        }
        List<String> members = new ArrayList<>(server.participants(message));
        members.remove(message.sender);
        members.removeIf(user -> message.readBy.contains(user) != (filter == 0));
        int from = (int) Math.min(members.size(), Math.max(0, nextSeq));
        int to = Math.min(members.size(), from + Math.max(1, count));
        V2TIMGroupMessageReadMemberList page = new V2TIMGroupMessageReadMemberList();
        page.memberInfoList = new ArrayList<>();
        for (String user : members.subList(from, to)) {
            page.memberInfoList.add(server.memberInfo(message.groupID, user));
        }
        page.nextSeq = to;
        page.finished = to >= members.size();
        IMServer.ok(callback, page);
    }

    public void setMessageExtensions(V2TIMMessage message, List<V2TIMMessageExtension> extensionList,
        V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        if (server.noSession(callback) || unsupported(message, callback)) {
            return;
        }
        Map<String, String> stored = extensions.computeIfAbsent(message.msgID, k -> new LinkedHashMap<>());
        List<V2TIMMessageExtensionResult> results = new ArrayList<>();
        for (V2TIMMessageExtension extension : extensionList) {
            stored.put(extension.extensionKey, extension.extensionValue);
            results.add(result(extension.extensionKey, extension.extensionValue));
        }
        List<V2TIMMessageExtension> changed = new ArrayList<>(extensionList);
        for (String user : server.participants(message)) {
            server.emit(server.advancedListeners, user, l -> l.onRecvMessageExtensionsChanged(message.msgID, changed));
        }
        IMServer.ok(callback, results);
    }

    public void getMessageExtensions(V2TIMMessage message, V2TIMValueCallback<List<V2TIMMessageExtension>> callback) {
        if (server.noSession(callback) || unsupported(message, callback)) {
            return;
        }
        List<V2TIMMessageExtension> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : extensions.getOrDefault(message.msgID, new LinkedHashMap<>()).entrySet()) {
            list.add(result(entry.getKey(), entry.getValue()).extension);
        }
        IMServer.ok(callback, list);
    }

    /** Deletes the keys given, or every key when none is given. */
    public void deleteMessageExtensions(V2TIMMessage message, List<String> keys, V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        if (server.noSession(callback) || unsupported(message, callback)) {
            return;
        }
        Map<String, String> stored = extensions.computeIfAbsent(message.msgID, k -> new LinkedHashMap<>());
        List<String> gone = new ArrayList<>(keys == null || keys.isEmpty() ? stored.keySet() : keys);
        List<V2TIMMessageExtensionResult> results = new ArrayList<>();
        for (String key : gone) {
            V2TIMMessageExtensionResult result = result(key, stored.remove(key));
            if (result.extension.extensionValue == null) {
                result.resultCode = IMServer.ERR_NOT_FOUND;
                result.resultInfo = "no extension " + key;
            }
            results.add(result);
        }
        for (String user : server.participants(message)) {
            server.emit(server.advancedListeners, user, l -> l.onRecvMessageExtensionsDeleted(message.msgID, gone));
        }
        IMServer.ok(callback, results);
    }

    private boolean unsupported(V2TIMMessage message, V2TIMValueCallback<?> callback) {
        if (message.supportMessageExtension && message.status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC) {
            return false;
        }
        IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "message does not support extensions");
        return true;
    }

    private static V2TIMMessageExtensionResult result(String key, String value) {
        V2TIMMessageExtension extension = new V2TIMMessageExtension();
        extension.extensionKey = key;
        extension.extensionValue = value;
        V2TIMMessageExtensionResult result = new V2TIMMessageExtensionResult();
        result.extension = extension;
        result.resultInfo = "";
        return result;
    }
}
