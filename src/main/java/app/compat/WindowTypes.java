/*
 * Picks the window type an overlay must use on the running Android version, so callers need no
 * version check of their own.
 */
package app.compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window types for overlays drawn over other apps.
 */
public class WindowTypes {

    /**
     * TYPE_APPLICATION_OVERLAY from Android O on (the only overlay type allowed there), TYPE_PHONE
     * before it.
     */
    public static int getOverlayType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
