package app.common;

/**
 * Screen size in pixels, stored by AndroidApp.onCreate from the display metrics.
 */
public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
}
