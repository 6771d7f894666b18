/*
 * Stand-in for the push SDK's statistics set-up; reports go to StatServiceImpl.
 */
package com.tencent.android.tpush.stat;

import android.content.Context;

public final class ServiceStat {
    private static volatile boolean initialised;

    private ServiceStat() {
    }

    public static void init(Context context) {
        initialised = true;
    }

    static boolean isInitialised() {
        return initialised;
    }
}
