/*
 * Static access to one SharedPreferences file named "sp_we_config". init must run first: each
 * getter and put reads the static instance, so calling one before init throws a
 * NullPointerException.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class Prefs {
    public static Prefs instance;
    public SharedPreferences preferences;

    /**
     * Empty hook that init calls after the preferences are attached.
     */
    public final void load() {
    }

    public static void init(Context context) {
        instance = new Prefs();
        // MODE_PRIVATE keeps the file readable only by this app.
        instance.preferences = context.getSharedPreferences("sp_we_config", Context.MODE_PRIVATE);
        instance.load();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return instance.preferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return instance.preferences.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return instance.preferences.getString(key, defValue);
    }

    /**
     * Stores a value under the type its runtime class matches; a Set is stored as a string set and
     * any other object as its toString text. A null value is stored as an empty string, and an
     * empty key is ignored. apply writes in the background, but reads right after it already see
     * the new value.
     */
    public static void put(String key, Object value) {
        if (instance.preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = instance.preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set) value);
            } else if (value != null) {
                editor.putString(key, value.toString());
            } else {
                editor.putString(key, "");
            }
            editor.apply();
        }
    }
}
