package app.common;

import android.util.Log;

/**
 * Every method is a no-op until enabled is set to true.
 */
public class Logger {
    public static boolean enabled;

    public static void log(String msg) {
        if (enabled) {
            Log.d("WeLog", msg);
        }
    }

    public static void logError(String value1, String value2) {
        if (enabled) {
            Log.e(value1, value2);
        }
    }

    public static void logDebug(String value1, String value2) {
        if (enabled) {
            Log.d(value1, value2);
        }
    }

    public static void logException(String value1, String value2, Throwable e) {
        if (enabled) {
            Log.e(value1, value2, e);
        }
    }
}
