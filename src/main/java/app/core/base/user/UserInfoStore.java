/*
 * Wraps the user SharedPreferences behind a static instance. Each save writes one string key
 * through apply(), which returns at once and writes to disk in the background.
 */
package app.core.base.user;

import android.content.SharedPreferences;

/**
 * Holds the "sp_user_info" preferences file, where the signed-in user is kept as JSON under
 * "user_info". Set up once by AndroidApp.onCreate, in the same way as app.common.Prefs.
 */
public class UserInfoStore {
    /**
     * Every save method dereferences preferences, so calling one before instance and preferences
     * are set throws NullPointerException.
     */
    public static UserInfoStore instance;
    public SharedPreferences preferences;

    public final void load() {
    }

    /**
     * The sign-in values are also kept under keys of their own, next to the user JSON.
     */
    public void saveAccessToken(String accessToken) {
        preferences.edit().putString("access_token", accessToken).apply();
    }

    public void saveRefreshToken(String refreshToken) {
        preferences.edit().putString("refresh_token", refreshToken).apply();
    }

    /**
     * yyyy-MM-dd HH:mm:ss at which the access token expires.
     */
    public void saveExpiresTime(String expiresTime) {
        preferences.edit().putString("expires_time", expiresTime).apply();
    }

    public void saveAccount(String account) {
        preferences.edit().putString("account", account).apply();
    }
}
