/*
 * Stand-in for the instant-messaging SDK's message manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    }

    public V2TIMMessage createTextMessage(String text) {
        return null;
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        return null;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return null;
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return null;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return null;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return null;
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return null;
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return null;
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        return null;
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        return null;
    }

    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        return null;
    }

    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return null;
    }

    public V2TIMMessage createTargetedGroupMessage(V2TIMMessage message, List<String> receiverList) {
        return null;
    }

    public V2TIMMessage createAtSignedGroupMessage(V2TIMMessage message, List<String> atUserList) {
        return null;
    }

    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        IMServer.notYet(callback, "sendMessage");
        return null;
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        IMServer.notYet(callback, "setC2CReceiveMessageOpt");
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        IMServer.notYet(callback, "getC2CReceiveMessageOpt");
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        IMServer.notYet(callback, "setGroupReceiveMessageOpt");
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.notYet(callback, "getC2CHistoryMessageList");
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.notYet(callback, "getGroupHistoryMessageList");
    }

    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.notYet(callback, "getHistoryMessageList");
    }

    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        IMServer.notYet(callback, "revokeMessage");
    }

    public void modifyMessage(V2TIMMessage message, V2TIMCompleteCallback<V2TIMMessage> callback) {
        IMServer.notYet(callback, "modifyMessage");
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        IMServer.notYet(callback, "markC2CMessageAsRead");
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        IMServer.notYet(callback, "markGroupMessageAsRead");
    }

    public void markAllMessageAsRead(V2TIMCallback callback) {
        IMServer.notYet(callback, "markAllMessageAsRead");
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteMessageFromLocalStorage");
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteMessages");
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        IMServer.notYet(callback, "clearC2CHistoryMessage");
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        IMServer.notYet(callback, "clearGroupHistoryMessage");
    }

    public void insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.notYet(callback, "insertGroupMessageToLocalStorage");
    }

    public void insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        IMServer.notYet(callback, "insertC2CMessageToLocalStorage");
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        IMServer.notYet(callback, "findMessages");
    }

    public void searchLocalMessages(V2TIMMessageSearchParam searchParam, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        IMServer.notYet(callback, "searchLocalMessages");
    }

    public void searchCloudMessages(V2TIMMessageSearchParam searchParam, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        IMServer.notYet(callback, "searchCloudMessages");
    }

    public void sendMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMCallback callback) {
        IMServer.notYet(callback, "sendMessageReadReceipts");
    }

    public void getMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        IMServer.notYet(callback, "getMessageReadReceipts");
    }

    public void getGroupMessageReadMemberList(V2TIMMessage message, int filter, long nextSeq, int count, V2TIMValueCallback<V2TIMGroupMessageReadMemberList> callback) {
        IMServer.notYet(callback, "getGroupMessageReadMemberList");
    }

    public void setMessageExtensions(V2TIMMessage message, List<V2TIMMessageExtension> extensions, V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        IMServer.notYet(callback, "setMessageExtensions");
    }

    public void getMessageExtensions(V2TIMMessage message, V2TIMValueCallback<List<V2TIMMessageExtension>> callback) {
        IMServer.notYet(callback, "getMessageExtensions");
    }

    public void deleteMessageExtensions(V2TIMMessage message, List<String> keys, V2TIMValueCallback<List<V2TIMMessageExtensionResult>> callback) {
        IMServer.notYet(callback, "deleteMessageExtensions");
    }
}
