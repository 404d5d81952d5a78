/*
 * Holds app-wide settings in a single enum instance and turns the stored theme choice into a theme
 * code: 1 for light, 2 for dark, 3 for black.
 */
package app.common;

import android.app.Application;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum AppConfig {
    INSTANCE;
    public static final Gson gson;
    public Application application;
    public String channel;
    public boolean enabled;
    public String key;
    /**
     * Theme mode 0 follows the system night setting, 1 forces light and 2 forces dark; any other
     * value is treated as light.
     */
    public int themeMode = 1;

    static {
        gson = new GsonBuilder().create();
    }

    public static void setThemeMode(int mode) {
        INSTANCE.themeMode = mode;
    }

    public static int getTheme() {
        boolean isDarkMode;
        AppConfig config = INSTANCE;
        switch (config.themeMode) {
            case 0:
                // Mode 0 reads the application field, so it must be set before getTheme is called.
                isDarkMode = (config.application.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                break;
            case 1:
                isDarkMode = false;
                break;
            case 2:
                isDarkMode = true;
                break;
            default:
                isDarkMode = false;
                break;
        }
        if (!isDarkMode) {
            return 1;
        }
        // The black variant is chosen only when dark mode is active and the preference is true, so
        // Prefs.init must have run.
        return Prefs.getBoolean("sp_theme_black_key", false) ? 3 : 2;
    }
}
