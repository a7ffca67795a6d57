/*
 * Every method checks ConstantGloble.LOG_IS_DISPLAY before it calls android.util.Log, so nothing
 * is written while the flag is false. A method given no tag, a null caller or an empty tag logs
 * under "IPCam".
 */
package com.ralletix.ipcam.globle;

import android.util.Log;

/**
 * Logging through android.util.Log, only while ConstantGloble.LOG_IS_DISPLAY is set. A null
 * message is logged as "null".
 */
public class LogUtils {
	private static final String TAG = "IPCam";

	public static void e(String msg) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.e(tagOf(tag), String.valueOf(msg));
	}

	/** The tag is the caller's class name. */
	public static void e(Object caller, String msg) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.e(caller == null ? TAG : caller.getClass().getSimpleName(), String.valueOf(msg));
	}

	/**
	 * Log.e adds the throwable's stack trace after the message.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.e(tagOf(tag), String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void i(String msg) {
		if (ConstantGloble.LOG_IS_DISPLAY)
			Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * For example, d("", "x") and d(null, "x") both log under "IPCam".
	 */
	private static String tagOf(String tag) {
		return tag == null || tag.length() == 0 ? TAG : tag;
	}
}
