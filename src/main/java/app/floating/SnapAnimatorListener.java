/*
 * Applies each value of the snap animation to the bubble window's x, sliding it toward the edge
 * frame by frame.
 */
package app.floating;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public class SnapAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatyBubble bubble;
    public final WindowManager.LayoutParams params;

    public SnapAnimatorListener(FloatyBubble bubble, WindowManager.LayoutParams params) {
        this.bubble = bubble;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator is built with ofInt, so the value is an Integer.
        this.params.x = (int) valueAnimator.getAnimatedValue();
        try {
            // Any update error is ignored, so the animation keeps running.
            if (bubble.window != null) {
                bubble.window.updateWindowLayoutParams(params);
            }
        } catch (Exception ex) {
        }
    }
}
