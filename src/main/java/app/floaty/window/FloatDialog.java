/*
 * A FloatyWindow whose view is built by a FloatyContent and whose size and placement are fixed
 * here. When the service creates the window, it asks onCreateView for the view, which hands both
 * the service and this dialog to the content. It then asks onCreateWindowLayoutParams for the
 * window parameters.
 */
package app.floaty.window;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.stardust.enhancedfloaty.FloatyService;
import com.stardust.enhancedfloaty.FloatyWindow;

import app.common.DisplayUtils;
import app.compat.WindowTypes;

/**
 * A floating window over other apps that shows one FloatyContent. Add it with
 * FloatyService.addWindow after starting FloatyService; close() removes it.
 */
public class FloatDialog extends FloatyWindow {

    public final FloatyContent content;

    public FloatDialog(FloatyContent content) {
        this.content = content;
    }

    @Override
    protected View onCreateView(FloatyService service) {
        return content.inflateView(service, this);
    }

    /**
     * Starts focusable at the top-left corner as a square a third of the screen width wide, the
     * same default size the bubble expands to. Touches outside reach the content as ACTION_OUTSIDE
     * and go on to the windows below.
     */
    @Override
    protected WindowManager.LayoutParams onCreateWindowLayoutParams() {
        // Both sides are screenWidth / 3 in pixels, rounded down by integer division: a
        // 1080-pixel-wide screen gives 360 by 360, and a 1081-pixel one still gives 360.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                DisplayUtils.screenWidth / 3, DisplayUtils.screenWidth / 3, WindowTypes.getOverlayType(),
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // x and y are offsets from the corner chosen by gravity; 0 and 0 place the window right at
        // it.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;
        return params;
    }
}
