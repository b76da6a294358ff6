// Stand-in written for this project: replaces the unpublished com.logger.log.AppLogger
// logging helper with a thin layer over android.util.Log.
package com.logger.log;

public final class AppLogger {

	/** When false, d() writes nothing. */
	public static boolean LEVEL_DEBUG = false;

	/** When true, spaces in a tag are written as underscores. */
	public static boolean REPLACE_SPACE_WITH_UNDERSCORE = false;

	private AppLogger() {
	}

	public static void d(String tag, String msg) {
		if (LEVEL_DEBUG) {
			android.util.Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(String tag) {
		String t = String.valueOf(tag);
		if (REPLACE_SPACE_WITH_UNDERSCORE) {
			t = t.replace(' ', '_');
		}
		return t;
	}
}
