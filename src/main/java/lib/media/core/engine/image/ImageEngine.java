/*
 * Keeps the context and HTTP client used for images. The constructor stores the application
 * context, never the context passed in.
 */
package lib.media.core.engine.image;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The image engine MediaLoader holds. It keeps the application context; a null client means the
 * engine's own default.
 */
public class ImageEngine {
    public final Context context;
    public final OkHttpClient client;

    public ImageEngine(Context context, OkHttpClient client) {
        this.context = context.getApplicationContext();
        this.client = client;
    }
}
