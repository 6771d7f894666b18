/*
 * Stand-in for the push SDK's statistics reporter: the reports that would go to the push service
 * are kept in order, for the host to print.
 */
package com.tencent.android.tpush.stat;

import android.content.Context;

import com.tencent.android.tpush.stat.event.MQTTEvent;

import java.util.ArrayList;
import java.util.List;

public final class StatServiceImpl {
    private static final List<MQTTEvent> REPORTS = new ArrayList<>();

    private StatServiceImpl() {
    }

    public static synchronized void reportXGEvent(Context context, MQTTEvent event) {
        if (ServiceStat.isInitialised()) {
            REPORTS.add(event);
        }
    }

    /** The reports since the last call. */
    public static synchronized List<MQTTEvent> takeReports() {
        List<MQTTEvent> taken = new ArrayList<>(REPORTS);
        REPORTS.clear();
        return taken;
    }
}
