/*
 * Stand-in for the push SDK's app information helper.
 */
package com.tencent.android.tpush.common;

import android.content.Context;

import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;

public final class AppInfos {
    private AppInfos() {
    }

    /** True while one of the app's activities is started. */
    public static boolean isAppOnForeground(Context context) {
        return MtaActivityLifeCycle.getCurrentTopActivity() != null;
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
