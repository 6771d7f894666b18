/*
 * Stand-in for the push SDK's activity lifecycle record: which activity is on top and when the
 * app last came to the foreground, fed by XGPushManager.onActivityStarted and onActivityStoped.
 */
package com.tencent.android.tpush.stat.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MtaActivityLifeCycle {
    private static final List<WeakReference<Activity>> STARTED = new ArrayList<>();

    private static long foregroundTime;

    private MtaActivityLifeCycle() {
    }

    public static synchronized void started(Activity activity) {
        prune(activity);
        // activities of another application object belong to an earlier run of the app
        STARTED.removeIf(ref -> ref.get().getApplication() != activity.getApplication());
        if (STARTED.isEmpty()) {
            foregroundTime = System.currentTimeMillis();
        }
        STARTED.add(new WeakReference<>(activity));
    }

    public static synchronized void stopped(Activity activity) {
        prune(activity);
    }

    /** The activity started last and not stopped since, or null when the app is in the background. */
    public static synchronized Activity getCurrentTopActivity() {
        prune(null);
        return STARTED.isEmpty() ? null : STARTED.get(STARTED.size() - 1).get();
    }

    /** When the app last came to the foreground, in milliseconds of the wall clock. */
    public static synchronized long getAppOnForegroundTime() {
        return foregroundTime;
    }

    private static void prune(Activity activity) {
        STARTED.removeIf(ref -> ref.get() == null || ref.get() == activity || ref.get().isFinishing());
    }
}
