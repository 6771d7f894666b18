/*
 * Stand-in for the push SDK's logger: each level goes to Android's log.
 */
package com.tencent.tpns.baseapi.base.logger;

import android.util.Log;

public final class TBaseLogger {
    private TBaseLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
