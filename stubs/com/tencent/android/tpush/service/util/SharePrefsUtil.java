/*
 * Stand-in for the push SDK's preference helper.
 */
package com.tencent.android.tpush.service.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePrefsUtil {
    private SharePrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpush.shared", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
