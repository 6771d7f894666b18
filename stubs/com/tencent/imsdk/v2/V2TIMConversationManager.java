/*
 * Stand-in for the instant-messaging SDK's conversation manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    public void addConversationListener(V2TIMConversationListener listener) {
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        IMServer.notYet(callback, "getConversationList");
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        IMServer.notYet(callback, "getConversationList");
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        IMServer.notYet(callback, "getConversation");
    }

    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        IMServer.notYet(callback, "getConversationListByFilter");
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteConversation");
    }

    public void deleteConversationList(List<String> conversationIDList, boolean clearMessage, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "deleteConversationList");
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        IMServer.notYet(callback, "setConversationDraft");
    }

    public void setConversationCustomData(List<String> conversationIDList, String customData, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "setConversationCustomData");
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        IMServer.notYet(callback, "pinConversation");
    }

    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "markConversation");
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        IMServer.notYet(callback, "getTotalUnreadMessageCount");
    }

    public void getUnreadMessageCountByFilter(V2TIMConversationListFilter filter, V2TIMValueCallback<Long> callback) {
        IMServer.notYet(callback, "getUnreadMessageCountByFilter");
    }

    public void subscribeUnreadMessageCountByFilter(V2TIMConversationListFilter filter) {
    }

    public void unsubscribeUnreadMessageCountByFilter(V2TIMConversationListFilter filter) {
    }

    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence, V2TIMCallback callback) {
        IMServer.notYet(callback, "cleanConversationUnreadMessageCount");
    }

    public void createConversationGroup(String groupName, List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "createConversationGroup");
    }

    public void getConversationGroupList(V2TIMValueCallback<List<String>> callback) {
        IMServer.notYet(callback, "getConversationGroupList");
    }

    public void deleteConversationGroup(String groupName, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteConversationGroup");
    }

    public void renameConversationGroup(String oldName, String newName, V2TIMCallback callback) {
        IMServer.notYet(callback, "renameConversationGroup");
    }

    public void addConversationsToGroup(String groupName, List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "addConversationsToGroup");
    }

    public void deleteConversationsFromGroup(String groupName, List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        IMServer.notYet(callback, "deleteConversationsFromGroup");
    }
}
