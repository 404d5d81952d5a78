/*
 * Detects double taps from plain clicks by timing each click against the last stored one.
 */
package app.swipe;

import android.view.View;

/**
 * Treats two clicks that arrive within 300 ms as a double tap.
 */
public class DoubleTapListener implements View.OnClickListener {
    public long lastClickTime;
    public final DoubleTapCallback callback;

    public DoubleTapListener(DoubleTapCallback callback) {
        this.lastClickTime = 0;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        long diff = clickTime - lastClickTime;
        // Clicks at 1000 and 1200 ms fire the callback. A quick click leaves the stored time
        // alone, so a third click at 1400 fires it again.
        if (diff > 300) lastClickTime = clickTime;
        else this.callback.onDoubleTap();
    }

    public interface DoubleTapCallback {
        void onDoubleTap();
    }
}
