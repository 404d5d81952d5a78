package app.common;

import java.util.HashMap;

import app.util.CompatUtils;

/**
 * Built fresh for each request, so romLabel is read at request time.
 */
public final class DefaultHeaders extends HashMap<String, String> {
    public DefaultHeaders() {
        put("version", CompatUtils.romLabel);
        put("platform", "Android");
    }
}
