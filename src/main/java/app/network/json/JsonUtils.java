/*
 * Shared Gson, built lazily, with helpers that turn JSON syntax errors into null and serialization
 * errors into an empty string.
 */
package app.network.json;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    public static transient Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // Dates are read and written in a fixed pattern ending in a literal 'Z', such as
            // "2020-01-02T03:04:05.678Z".
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Gson tempGson = builder.create();
            // The instance is built outside the lock, so two threads can each build one, and the
            // last assignment is kept.
            synchronized (JsonUtils.class) {
                gson = tempGson;
            }
        }
        return gson;
    }

    /**
     * Returns null for a null reader or malformed JSON; other Gson exceptions, such as I/O
     * failures, still propagate.
     */
    public static <T> T fromJson(Reader reader, Type type) {
        T object;
        if (reader != null) {
            try {
                object = getGson().fromJson(getGson().newJsonReader(reader), type);
            } catch (JsonSyntaxException e) {
                return null;
            }
        } else {
            object = null;
        }
        return object;
    }

    /**
     * Any failure during serialization returns an empty string instead of throwing.
     */
    public static String toJson(Object value) {
        try {
            return getGson().toJson(value);
        } catch (Exception e) {
            return "";
        }
    }
}
