/*
 * Holds upgrade-check settings copied from a Builder, starts an UpgradeChecker, and can launch the
 * system installer for a downloaded APK. checkUpgrade stores the listener on the config before
 * running the checker, which reads url, appId, currentVersion, the cache flag and preferences from
 * this object.
 */
package app.upgrade.check;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UpgradeConfig {
    public String appId;
    public String url;
    public int currentVersion;
    public boolean cacheEnabled;
    public boolean debug;

    public UpgradeListener listener;
    public SharedPreferences preferences;

    public UpgradeConfig(Builder builder) {
        this.appId = builder.appId;
        this.url = builder.url;
        // A system property, when set, overrides the builder's URL.
        this.url = System.getProperty("galreto.upgrade.url", this.url);
        this.currentVersion = builder.currentVersion;
        this.preferences = builder.preferences;
        this.debug = builder.debug;
        this.cacheEnabled = builder.cacheEnabled;
    }

    public static boolean isCacheEnabled(UpgradeConfig config) {
        return config.cacheEnabled;
    }

    /**
     * On Android N and later the file is shared through FileProvider under the package name plus
     * ".fileprovider", and read permission is granted to the installer. Older versions use a file
     * URI. NEW_TASK allows starting from a context that is not an activity.
     */
    public static void installApk(Context context, String apkFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkFileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void checkUpgrade(UpgradeListener listener) throws Exception {
        // Caching needs preferences to store and read the last newer version, so this combination
        // is rejected before any request is made.
        if (cacheEnabled && this.preferences == null) {
            throw new Exception("cache is enable, must setSharedPreferences...");
        }
        this.listener = listener;
        UpgradeChecker checker = new UpgradeChecker(this);
        // AsyncTask requires execute to be called from the main thread. The network work runs in
        // the background, and the listener callbacks arrive on the main thread.
        checker.execute();
    }

    public static class Builder {
        public String appId;
        public String url = "https://accounts.upgrade.example/api/v2/upgrade/pull";
        /**
         * currentVersion defaults to 0, so unless it is set, any positive server versionCode
         * counts as newer.
         */
        public int currentVersion = 0;
        public SharedPreferences preferences;
        public boolean debug;
        public boolean cacheEnabled;

        public Builder() {
        }
    }
}
