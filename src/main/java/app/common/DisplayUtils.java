/*
 * Static screen size fields plus a dp-to-pixel conversion based on the context's display density.
 */
package app.common;

import android.content.Context;

/**
 * Screen size in pixels, stored by AndroidApp.onCreate from the display metrics.
 */
public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // For example, 10 dp at density 2.75 is 27.5, which Math.round turns into 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
