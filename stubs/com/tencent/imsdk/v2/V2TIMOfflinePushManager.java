/*
 * Stand-in for the instant-messaging SDK's offline push manager: the server stand-in keeps, for the
 * logged-in user, the push service's business id and device token, and whether the app is in the
 * background (with its unread count for the badge) - the state the server uses to decide whether a
 * message goes out as an offline push.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMOfflinePushManager {
    /** What the server keeps of one user's device for offline push. */
    static final class PushState {
        long businessID;
        String token;
        boolean background;
        int unreadCount;
    }

    private final IMServer server = IMServer.get();
    final Map<String, PushState> states = new HashMap<>();

    V2TIMOfflinePushManager() {
        server.offlinePushManager = this;
    }

    private PushState state() {
        return states.computeIfAbsent(server.loginUser, k -> new PushState());
    }

    /** A message reached user: with the app in the background and a token, it goes out as a push. */
    void reached(String user) {
        PushState state = states.get(user);
        if (state != null && state.background && state.token != null) {
            state.unreadCount++;
        }
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        if (config.businessID <= 0 || config.token == null || config.token.isEmpty()) {
            IMServer.fail(callback, IMServer.ERR_INVALID_PARAMETERS, "business id and token are needed");
            return;
        }
        state().businessID = config.businessID;
        state().token = config.token;
        IMServer.ok(callback);
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        state().background = true;
        state().unreadCount = Math.max(0, unreadCount);
        IMServer.ok(callback);
    }

    public void doForeground(V2TIMCallback callback) {
        if (server.noSession(callback)) {
            return;
        }
        state().background = false;
        IMServer.ok(callback);
    }
}
