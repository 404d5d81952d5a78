/*
 * Holds the WebDAV server url and credentials, with a completeness check and url helpers for
 * building folder paths and display text.
 */
package com.lornelio.malt.api.model;

import android.net.Uri;
import android.text.TextUtils;

import app.upgrade.model.ModelBase;

/**
 * WebDAV backup settings (prefs sp_web_dav_url_key and sp_web_dav_account_key; the password is
 * kept by StorageHelper).
 */
public class WebDAVConfig extends ModelBase {
    public String url;
    public String account;
    public String password;

    /**
     * True when url, account and password are all set.
     */
    public boolean isValid() {
        // All three use TextUtils.isEmpty, so null and "" fail alike.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }

    /**
     * url with a trailing "/", so folder names can be appended to it.
     */
    public String formatUrl() {
        // A null or empty url comes back as is, and a trailing "/" is never doubled: "h/dav"
        // becomes "h/dav/", and "h/dav/" is unchanged.
        if (TextUtils.isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    /**
     * The server's host name, or "" when no url is set.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        // Falls back to the raw url when parsing finds no host, for example a url without a scheme
        // such as "h/dav".
        return host != null ? host : url;
    }
}
