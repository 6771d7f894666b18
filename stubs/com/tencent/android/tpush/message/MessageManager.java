/*
 * Stand-in for the push SDK's message cache: the state of each message it handled (showed,
 * clicked, cancelled, verify error) and the ids already notified, per access id, in the app's
 * preferences.
 */
package com.tencent.android.tpush.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private final Map<Long, String> states = new LinkedHashMap<>();

    private final List<String> changes = new ArrayList<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpush.messages", Context.MODE_PRIVATE);
    }

    public static String getNotifiedMsgIds(Context context, long accessId) {
        return prefs(context).getString("notified." + accessId, "");
    }

    /**
     * Adds the entry to the notified ids that were read as current; false when the entry is
     * already among them, so a message is not shown twice, or the ids changed since they were
     * read.
     */
    public static boolean setNotifiedMsgIds(Context context, long accessId, String entry, String current) {
        synchronized (INSTANCE) {
            String stored = getNotifiedMsgIds(context, accessId);
            if (!stored.equals(current == null ? "" : current) || stored.contains(entry)) {
                return false;
            }
            return prefs(context).edit().putString("notified." + accessId, stored + entry).commit();
        }
    }

    public void updateCachedMsgIntentToShowed(Context context, long msgId) {
        update(msgId, "showed");
    }

    public void updateCachedMsgIntentToClick(Context context, long msgId) {
        update(msgId, "clicked");
    }

    public void updateCachedMsgIntentToCancel(Context context, long msgId) {
        update(msgId, "cancelled");
    }

    public void updateCachedMsgIntentToVerifyErr(Context context, long msgId) {
        update(msgId, "verifyError");
    }

    /** The cached state of the message, or null when it has none. */
    public synchronized String getState(long msgId) {
        return states.get(msgId);
    }

    /** The state changes since the last call, as "msgId state", for the host to print. */
    public synchronized List<String> takeChanges() {
        List<String> taken = new ArrayList<>(changes);
        changes.clear();
        return taken;
    }

    private synchronized void update(long msgId, String state) {
        states.put(msgId, state);
        changes.add(msgId + " " + state);
    }
}
