/*
 * Thin wrappers over Android Log that print only while the static enabled flag is true.
 */
package app.common;

import android.util.Log;

public class Logger {
    /**
     * A static boolean starts out false, so nothing is logged until this is set.
     */
    public static boolean enabled;

    public static void log(String msg) {
        if (enabled) {
            Log.d("WeLog", msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logException(String tag, String msg, Throwable e) {
        if (enabled) {
            Log.e(tag, msg, e);
        }
    }
}
