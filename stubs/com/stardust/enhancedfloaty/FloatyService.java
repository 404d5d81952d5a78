// Stands in for com.stardust.enhancedfloaty.FloatyService of EnhancedFloaty 0.31
// (com.github.hyb1996:EnhancedFloaty, JitPack only, not served): the service that hosts floating
// windows. Only the members the app calls: addWindow, plus the removeWindow FloatyWindow.close uses.
package com.stardust.enhancedfloaty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Windows added before the service runs wait until onCreate; windows added while it runs are
 * created at once. Callers start the service (startService) and add the window right after.
 */
public class FloatyService extends Service {

    private static final CopyOnWriteArraySet<FloatyWindow> windows = new CopyOnWriteArraySet<>();
    private static FloatyService instance;

    private WindowManager windowManager;

    public static void addWindow(FloatyWindow window) {
        windows.add(window);
        if (instance != null) {
            window.onCreate(instance, instance.windowManager);
        }
    }

    public static void removeWindow(FloatyWindow window) {
        windows.remove(window);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        instance = this;
        for (FloatyWindow window : windows) {
            window.onCreate(this, windowManager);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // The windows cannot outlive the service that owns their views.
        for (FloatyWindow window : windows) {
            window.close();
        }
    }
}
