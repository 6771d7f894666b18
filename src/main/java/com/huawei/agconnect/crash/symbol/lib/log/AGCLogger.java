package com.huawei.agconnect.crash.symbol.lib.log;

/**
 * Logger of the symbol library: debug and info lines go to standard output, errors to standard
 * error, each behind its level.
 */
public final class AGCLogger {
    private AGCLogger() {
    }

    public static void debug(String msg) {
        System.out.println("[AGC][DEBUG] " + msg);
    }

    public static void info(String msg) {
        System.out.println("[AGC][INFO] " + msg);
    }

    public static void error(String msg) {
        System.err.println("[AGC][ERROR] " + msg);
    }
}
