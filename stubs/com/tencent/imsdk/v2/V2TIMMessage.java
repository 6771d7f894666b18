/*
 * Stand-in for the instant-messaging SDK's message: one element chain (text, custom, image, sound,
 * video, file, location, face, group tips or merger) with its sender, conversation, sequence,
 * status and flags. Whether it is the viewer's own and whether it was read are answered for the
 * logged-in user.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V2TIMMessage implements Cloneable {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    String msgID;
    long timestamp;
    String sender;
    String userID;
    String groupID;
    long seq;
    long random;
    int status = V2TIM_MSG_STATUS_SENDING;
    int priority;
    boolean needReadReceipt;
    boolean supportMessageExtension;
    boolean excludedFromUnreadCount;
    boolean excludedFromLastMessage;
    String cloudCustomData = "";
    String localCustomData = "";
    int localCustomInt;
    List<String> groupAtUserList = new ArrayList<>();
    List<String> targetReceivers;
    V2TIMOfflinePushInfo offlinePushInfo;
    V2TIMElem elem;
    /** Users who read it (the receiver of a C2C message, the members of a group). */
    final Set<String> readBy = new HashSet<>();

    V2TIMMessage(V2TIMElem elem) {
        this.elem = elem;
        this.random = (long) (Math.random() * Integer.MAX_VALUE);
    }

    /** A new message with the same content and flags, as forwarding makes. */
    V2TIMMessage copy() {
        V2TIMMessage copy = new V2TIMMessage(elem);
        copy.cloudCustomData = cloudCustomData;
        copy.priority = priority;
        copy.groupAtUserList = new ArrayList<>(groupAtUserList);
        return copy;
    }

    /**
     * The stored message as one device holds it, so that its edits stay there until the server
     * takes them; who read it stays the server's.
     */
    V2TIMMessage deviceCopy() {
        try {
            V2TIMMessage copy = (V2TIMMessage) clone();
            copy.elem = elem == null ? null : elem.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T extends V2TIMElem> T elem(Class<T> type) {
        return type.isInstance(elem) ? type.cast(elem) : null;
    }

    public int getElemType() {
        return elem == null ? 0 : elem.type();
    }

    public V2TIMTextElem getTextElem() {
        return elem(V2TIMTextElem.class);
    }

    public V2TIMCustomElem getCustomElem() {
        return elem(V2TIMCustomElem.class);
    }

    public V2TIMImageElem getImageElem() {
        return elem(V2TIMImageElem.class);
    }

    public V2TIMSoundElem getSoundElem() {
        return elem(V2TIMSoundElem.class);
    }

    public V2TIMVideoElem getVideoElem() {
        return elem(V2TIMVideoElem.class);
    }

    public V2TIMFileElem getFileElem() {
        return elem(V2TIMFileElem.class);
    }

    public V2TIMLocationElem getLocationElem() {
        return elem(V2TIMLocationElem.class);
    }

    public V2TIMFaceElem getFaceElem() {
        return elem(V2TIMFaceElem.class);
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return elem(V2TIMGroupTipsElem.class);
    }

    public V2TIMMergerElem getMergerElem() {
        return elem(V2TIMMergerElem.class);
    }

    public String getMsgID() {
        return msgID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    private V2TIMUserFullInfo senderProfile() {
        return sender == null ? null : IMServer.get().profile(sender);
    }

    public String getNickName() {
        V2TIMUserFullInfo profile = senderProfile();
        return profile == null ? null : profile.nickName;
    }

    public String getFaceUrl() {
        V2TIMUserFullInfo profile = senderProfile();
        return profile == null ? null : profile.faceUrl;
    }

    public String getFriendRemark() {
        return IMServer.get().friendRemark(sender);
    }

    public String getNameCard() {
        return groupID == null ? null : IMServer.get().nameCard(groupID, sender);
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getStatus() {
        return status;
    }

    public long getSeq() {
        return seq;
    }

    public long getRandom() {
        return random;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(IMServer.get().loginUser());
    }

    public boolean isRead() {
        return isSelf() || readBy.contains(IMServer.get().loginUser());
    }

    public boolean isPeerRead() {
        return userID != null && readBy.contains(isSelf() ? userID : sender);
    }

    public List<String> getGroupAtUserList() {
        return groupAtUserList;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String data) {
        this.cloudCustomData = data;
    }

    public String getLocalCustomData() {
        return localCustomData;
    }

    /**
     * The value stays on this object only, while the real SDK saves local custom data to the
     * device's message store. A copy from findMessages is a separate object, so setting the value
     * on it is not seen by a later lookup.
     */
    public void setLocalCustomData(String data) {
        this.localCustomData = data;
    }

    public int getLocalCustomInt() {
        return localCustomInt;
    }

    /**
     * The same holds for the local custom number: it is kept on this object only, not saved as the
     * real SDK saves it.
     */
    public void setLocalCustomInt(int value) {
        this.localCustomInt = value;
    }

    public boolean isExcludedFromUnreadCount() {
        return excludedFromUnreadCount;
    }

    public void setExcludedFromUnreadCount(boolean excluded) {
        this.excludedFromUnreadCount = excluded;
    }

    public boolean isExcludedFromLastMessage() {
        return excludedFromLastMessage;
    }

    public void setExcludedFromLastMessage(boolean excluded) {
        this.excludedFromLastMessage = excluded;
    }

    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean need) {
        this.needReadReceipt = need;
    }

    public boolean isSupportMessageExtension() {
        return supportMessageExtension;
    }

    public void setSupportMessageExtension(boolean support) {
        this.supportMessageExtension = support;
    }

    public V2TIMOfflinePushInfo getOfflinePushInfo() {
        return offlinePushInfo;
    }
}
