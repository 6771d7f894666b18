/*
 * Stand-in for the instant-messaging SDK's friendship manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMFriendshipManager {
    public void addFriendListener(V2TIMFriendshipListener listener) {
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) {
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        IMServer.notYet(callback, "getFriendList");
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        IMServer.notYet(callback, "getFriendsInfo");
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        IMServer.notYet(callback, "setFriendInfo");
    }

    public void searchFriends(V2TIMFriendSearchParam searchParam, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        IMServer.notYet(callback, "searchFriends");
    }

    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.notYet(callback, "addFriend");
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "deleteFromFriendList");
    }

    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        IMServer.notYet(callback, "checkFriend");
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        IMServer.notYet(callback, "getFriendApplicationList");
    }

    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.notYet(callback, "acceptFriendApplication");
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        IMServer.notYet(callback, "refuseFriendApplication");
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteFriendApplication");
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        IMServer.notYet(callback, "setFriendApplicationRead");
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "addToBlackList");
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "deleteFromBlackList");
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        IMServer.notYet(callback, "getBlackList");
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "createFriendGroup");
    }

    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        IMServer.notYet(callback, "getFriendGroups");
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        IMServer.notYet(callback, "deleteFriendGroup");
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        IMServer.notYet(callback, "renameFriendGroup");
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "addFriendsToFriendGroup");
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        IMServer.notYet(callback, "deleteFriendsFromFriendGroup");
    }
}
