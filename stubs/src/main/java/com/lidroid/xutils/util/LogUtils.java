// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (logging through android.util.Log).
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs through android.util.Log under one fixed tag, unlike xUtils, which builds each tag from the
 * calling class and method.
 */
public final class LogUtils {
    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void e(String content) {
        Log.e(TAG, String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(TAG, String.valueOf(content));
    }
}
