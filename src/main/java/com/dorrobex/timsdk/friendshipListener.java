/*
 * Turns each friendship callback into one success call on the stored module context, with false as
 * the second argument. Friend and application lists are converted item by item through
 * commonUtils, and id lists become JSON arrays. Each payload is wrapped by
 * commonUtils.resultListener with the event name, the tag friendshipListener and the uuid.
 */
package com.dorrobex.timsdk;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges friendship events to script: every callback builds a JSON payload and sends it through
 * the one module context it was given, tagged with the event name, "friendshipListener" and the
 * uuid.
 */
public class friendshipListener {
    /**
     * Sent unchanged with every event this instance reports.
     */
    private String uuid = "";
    private UZModuleContext moduleContext;

    /**
     * Package-private, so instances are made only from within com.dorrobex.timsdk.
     */
    friendshipListener(String uuid, UZModuleContext moduleContext) {
        this.uuid = uuid;
        this.moduleContext = moduleContext;
    }

    /**
     * Pass this field to the SDK. The wrapper object only carries the uuid and context.
     */
    public V2TIMFriendshipListener listener = new V2TIMFriendshipListener() {
        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
            JSONArray list = new JSONArray();
            // Each application becomes one converted element, in the SDK's order.
            for (int i = 0; i < applicationList.size(); i++) {
                list.put(commonUtils.convertV2TIMFriendApplicationToMap(applicationList.get(i)));
            }
            send(ListenerType.onFriendApplicationListAdded, "applicationList", list);
        }

        @Override
        public void onFriendApplicationListDeleted(List<String> userIDList) {
            // Id lists are copied into a JSON array under the SDK callback's own parameter name.
            send(ListenerType.onFriendApplicationListDeleted, "userIDList", new JSONArray(userIDList));
        }

        @Override
        public void onFriendApplicationListRead() {
            // This notice carries no data, so key and value are both null.
            send(ListenerType.onFriendApplicationListRead, null, null);
        }

        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> users) {
            send(ListenerType.onFriendListAdded, "users", friends(users));
        }

        @Override
        public void onFriendListDeleted(List<String> userList) {
            send(ListenerType.onFriendListDeleted, "userList", new JSONArray(userList));
        }

        @Override
        public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
            send(ListenerType.onBlackListAdd, "infoList", friends(infoList));
        }

        @Override
        public void onBlackListDeleted(List<String> userList) {
            send(ListenerType.onBlackListDeleted, "userList", new JSONArray(userList));
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            send(ListenerType.onFriendInfoChanged, "infoList", friends(infoList));
        }
    };

    private static JSONArray friends(List<V2TIMFriendInfo> infoList) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < infoList.size(); i++) {
            list.put(commonUtils.convertV2TIMFriendInfoToMap(infoList.get(i)));
        }
        return list;
    }

    /**
     * Events without a payload send an empty string as data, as the other listeners do.
     */
    private void send(ListenerType type, String key, Object value) {
        // Stays an empty string only when key is null; otherwise a one-key object is sent.
        // Example: onFriendListDeleted of [a, b] sends {"userList":["a","b"]}.
        Object data = "";
        if (key != null) {
            JSONObject json = new JSONObject();
            try {
                // The key is never null here, so put fails only on a non-finite number; the trace
                // is printed and the object is still sent.
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = json;
        }
        // The event name comes from the ListenerType constant's toString.
        moduleContext.success(commonUtils.resultListener(type.toString(), "friendshipListener", data, uuid), false);
    }
}
