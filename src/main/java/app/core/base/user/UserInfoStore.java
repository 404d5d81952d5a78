package app.core.base.user;

import android.content.SharedPreferences;

/**
 * Holds the "sp_user_info" preferences file, where the signed-in user is kept as JSON under
 * "user_info". Set up once by AndroidApp.onCreate, in the same way as app.common.Prefs.
 */
public class UserInfoStore {
    public static UserInfoStore instance;
    public SharedPreferences preferences;

    public final void load() {
    }
}
