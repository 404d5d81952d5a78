package app.common;

import java.util.HashMap;

import app.util.CompatUtils;

/**
 * Built fresh for each request, so appVersion is read at request time.
 */
public final class DefaultHeaders extends HashMap<String, String> {
    public DefaultHeaders() {
        put("version", CompatUtils.appVersion);
        put("platform", "Android");
    }
}
