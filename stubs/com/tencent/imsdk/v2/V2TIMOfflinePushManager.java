/*
 * Stand-in for the instant-messaging SDK's offline push manager. Its calls answer that they are not there yet
 * in this stand-in.
 */
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMOfflinePushManager {
    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        IMServer.notYet(callback, "setOfflinePushConfig");
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        IMServer.notYet(callback, "doBackground");
    }

    public void doForeground(V2TIMCallback callback) {
        IMServer.notYet(callback, "doForeground");
    }
}
