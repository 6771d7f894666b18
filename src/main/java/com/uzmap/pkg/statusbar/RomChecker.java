package com.uzmap.pkg.statusbar;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the phone makers' systems whose status bars need their own dark-text calls, from the
 * system properties and build strings those systems set.
 */
final class RomChecker {
    private static final String MIUI_VERSION = "ro.miui.ui.version.name";

    private static final String DISPLAY_ID = "ro.build.display.id";

    private RomChecker() {
    }

    static boolean isMiui() {
        return !TextUtils.isEmpty(property(MIUI_VERSION));
    }

    static boolean isFlyme() {
        return flymeName().contains("flyme");
    }

    /**
     * The major version of the system: 12 for MIUI "V12", 8 for "Flyme 8.1.0"; 0 when it cannot be
     * read.
     */
    static int getRomVersion() {
        String name = isMiui() ? property(MIUI_VERSION) : isFlyme() ? flymeName() : "";
        Matcher digits = Pattern.compile("\\d+").matcher(name);
        return digits.find() ? Integer.parseInt(digits.group()) : 0;
    }

    private static String flymeName() {
        String display = property(DISPLAY_ID);
        if (TextUtils.isEmpty(display)) {
            display = Build.DISPLAY;
        }
        return display == null ? "" : display.toLowerCase(Locale.ENGLISH);
    }

    private static String property(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
