/*
 * Stand-in for the push SDK's configuration: every setting the app gives is kept in the app's
 * preferences, beside the token that registration stores and the badge number.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String PREFS = "tpush.config";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Only stored: nothing here reads the flag, so unlike the SDK it turns on no debug logging.
     */
    public static void enableDebug(Context context, boolean debug) {
        put(context, "debug", debug);
    }

    public static void enablePullUpOtherApp(Context context, boolean pullUp) {
        put(context, "pullUpOtherApp", pullUp);
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static long getAccessId(Context context) {
        return prefs(context).getLong("accessId", 0L);
    }

    public static void setAccessKey(Context context, String accessKey) {
        put(context, "accessKey", accessKey);
    }

    public static String getAccessKey(Context context) {
        return prefs(context).getString("accessKey", null);
    }

    public static void enableShowInMsg(Context context, boolean enable) {
        put(context, "showInMsg", enable);
    }

    public static boolean isShowInMsgEnabled(Context context) {
        return prefs(context).getBoolean("showInMsg", false);
    }

    public static void setMiPushAppId(Context context, String value) {
        put(context, "miPushAppId", value);
    }

    public static void setMiPushAppKey(Context context, String value) {
        put(context, "miPushAppKey", value);
    }

    public static void setMzPushAppId(Context context, String value) {
        put(context, "mzPushAppId", value);
    }

    public static void setMzPushAppKey(Context context, String value) {
        put(context, "mzPushAppKey", value);
    }

    public static void setOppoPushAppId(Context context, String value) {
        put(context, "oppoPushAppId", value);
    }

    public static void setOppoPushAppKey(Context context, String value) {
        put(context, "oppoPushAppKey", value);
    }

    /**
     * Like the phone makers' ids and keys above, this is only stored; unlike the SDK, nothing here
     * ever registers a maker's channel.
     */
    public static void enableOtherPush(Context context, boolean enable) {
        put(context, "otherPush", enable);
    }

    /** The token that registration stored, or null before it. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).commit();
    }

    /**
     * The token of a phone maker's push channel. No such channel is reachable here, so there is
     * none.
     */
    public static String getOtherPushToken(Context context) {
        return null;
    }

    /**
     * Only stored; unlike the SDK, which puts the number on the app icon where the launcher
     * supports it, nothing here shows it.
     */
    public static void setBadgeNum(Context context, int number) {
        prefs(context).edit().putInt("badge", number).apply();
    }

    public static void resetBadgeNum(Context context) {
        setBadgeNum(context, 0);
    }
}
