// Stands in for com.stardust.enhancedfloaty.FloatyWindow of EnhancedFloaty 0.31
// (com.github.hyb1996:EnhancedFloaty, JitPack only, not served): one floating window whose view is
// added to and removed from the WindowManager. Only the members the app uses; the fields are public
// because the app's code reads them directly.
package com.stardust.enhancedfloaty;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public abstract class FloatyWindow {

    public Context context;
    public WindowManager windowManager;
    public View windowView;
    public WindowManager.LayoutParams windowLayoutParams;

    /**
     * Called by FloatyService once it runs: builds the view and its layout params and adds the view
     * to the window manager.
     */
    public void onCreate(FloatyService service, WindowManager manager) {
        context = service;
        windowManager = manager;
        windowView = onCreateView(service);
        windowLayoutParams = onCreateWindowLayoutParams();
        windowManager.addView(windowView, windowLayoutParams);
    }

    protected abstract View onCreateView(FloatyService service);

    protected abstract WindowManager.LayoutParams onCreateWindowLayoutParams();

    /**
     * Only stores the params; updateWindowLayoutParams also applies them.
     */
    public void setWindowLayoutParams(WindowManager.LayoutParams params) {
        windowLayoutParams = params;
    }

    public void updateWindowLayoutParams(WindowManager.LayoutParams params) {
        setWindowLayoutParams(params);
        windowManager.updateViewLayout(windowView, windowLayoutParams);
    }

    /**
     * Removes the view (if it was ever added) and forgets the window.
     */
    public void close() {
        FloatyService.removeWindow(this);
        if (windowView != null && windowView.isAttachedToWindow()) {
            windowManager.removeView(windowView);
        }
    }
}
