// Stand-in written for this project: replaces the unpublished com.logger.log.Log
// helper; it hands each line on to android.util.Log (a null message is written as "null").
package com.logger.log;

public final class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
