/*
 * Moves the floating ball sideways during a snap animation: each frame writes the animated integer
 * into the shared manager's layoutParams.x and pushes it to the window manager. Any update failure
 * is only logged.
 */
package app.floating;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

/**
 * 气泡位置更新器
 */
public class BallPositionUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FloatingManager manager;
    public final View view;

    public BallPositionUpdater(FloatingManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int animator, such as the one ObjectAnimator.ofInt creates in
        // FloatingManager's touch handler.
        manager.layoutParams.x = (Integer) animation.getAnimatedValue();
        try {
            if (manager.windowManager != null) {
                manager.windowManager.updateViewLayout(view, manager.layoutParams);
            }
        } catch (Exception ex) {
            Log.d("FloatingManager", ex.toString());
        }
    }
}
