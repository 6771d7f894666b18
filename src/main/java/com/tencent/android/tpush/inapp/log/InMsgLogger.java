package com.tencent.android.tpush.inapp.log;

import com.tencent.tpns.baseapi.base.logger.TBaseLogger;

/**
 * <p>Log utility class for in-app messages</p>
 */
public final class InMsgLogger {

	/**
	 * Prepended to every caller tag, so a tag "Show" is logged as "InMsg-TPush - Show", keeping
	 * all in-app output under one prefix.
	 */
	private static final String TAG = "InMsg-TPush - ";

	/**
	 * debug 
	 * @param tag
	 * @param message
	 */
	public static void debug(String tag, String message) {
		// The same prefixing applies to each level; only the level method on TBaseLogger differs.
		TBaseLogger.d(TAG + tag, message);
	}

	/**
	 * info
	 * @param tag
	 * @param message
	 */
	public static void info(String tag, String message) {
		TBaseLogger.i(TAG + tag, message);
	}

	/**
	 * warning
	 * @param tag
	 * @param message
	 */
	public static void warn(String tag, String message) {
		TBaseLogger.w(TAG + tag, message);
	}

}
