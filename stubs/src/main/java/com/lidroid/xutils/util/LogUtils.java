// Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (logging through android.util.Log, tagged with the caller).
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(tag(), String.valueOf(content));
    }

    /** The simple name of the class that called LogUtils. */
    private static String tag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement el : trace) {
            String cls = el.getClassName();
            if (!cls.equals(LogUtils.class.getName()) && !cls.equals(Thread.class.getName())
                    && !cls.startsWith("dalvik.")) {
                String simple = cls.substring(cls.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return "LogUtils";
    }
}
