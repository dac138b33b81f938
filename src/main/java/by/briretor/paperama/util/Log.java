/*
 * Static pass-throughs to android.util.Log at the debug, info, warning and error levels, each
 * forwarding its arguments unchanged.
 */
package by.briretor.paperama.util;

/**
 * The game's logging, over android.util.Log.
 */
public class Log {

	/**
	 * Used only by d(String); every other overload logs under the tag its caller passes.
	 */
	private static final String TAG = "Paperama";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/**
	 * The Throwable variants let the platform log append the stack trace.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		android.util.Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
