/*
 * Moves a floating bubble's window with the finger, snaps it to the left or right screen edge
 * after a drag, and on a short tap vibrates and expands the bubble. All touch state lives on the
 * shared FloatyBubble. Down records the raw point and time. Each move shifts the window's layout
 * params by the step since the last point. Up or cancel reads the dragging flag that moves set,
 * then clears it. The snap animator is stored on the bubble and feeds SnapAnimatorListener, which
 * writes into the same params object.
 */
package app.floating;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;

import app.common.DisplayUtils;

public class DragTouchListener implements View.OnTouchListener {
    /**
     * Bubble whose last point, down time, dragging flag, window, views and saved geometry this
     * listener reads and writes.
     */
    public final FloatyBubble bubble;

    public DragTouchListener(FloatyBubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves with the window, so
                // view-relative coordinates would shift under the finger.
                bubble.lastRawX = motionEvent.getRawX();
                bubble.lastRawY = motionEvent.getRawY();
                bubble.downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Step since the previous event: last raw x 100, now 112, gives xDiff 12, so the
                // window moves 12 px right.
                float xDiff = motionEvent.getRawX() - bubble.lastRawX;
                float yDiff = motionEvent.getRawY() - bubble.lastRawY;
                // With no window the last point is not updated, so the next move measures from the
                // older point.
                if (bubble.window == null) {
                    break;
                }
                WindowManager.LayoutParams layoutParameters = bubble.window.windowLayoutParams;
                // The int cast truncates each step, so fractions of a pixel are dropped rather
                // than carried over.
                layoutParameters.x = (int) (layoutParameters.x + xDiff);
                layoutParameters.y = (int) (layoutParameters.y + yDiff);
                bubble.lastRawX = motionEvent.getRawX();
                bubble.lastRawY = motionEvent.getRawY();
                // Only the left and top are clamped; nothing stops the window passing the right or
                // bottom edge.
                if (layoutParameters.x < 0) {
                    layoutParameters.x = 0;
                }
                if (layoutParameters.y < 0) {
                    layoutParameters.y = 0;
                }
                try {
                    bubble.window.windowLayoutParams = layoutParameters;
                    // The params object is the same one already changed above, so it stays moved
                    // even if the update throws and is ignored.
                    bubble.window.windowManager.updateViewLayout(bubble.window.windowView, bubble.window.windowLayoutParams);
                } catch (Exception ex) {
                }
                // A single step of more than 6 px in any direction sets dragging, and it stays set
                // until up or cancel.
                if (Math.abs(xDiff) > 6 || Math.abs(yDiff) > 6) {
                    bubble.dragging = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                long upTime = System.currentTimeMillis();

                // A gesture with no single step over 6 px falls through to the tap test instead.
                if (bubble.dragging) {
                    if (bubble.window != null) {
                        WindowManager.LayoutParams params = bubble.window.windowLayoutParams;
                        int dx;
                        // snap to left or right
                        if (params.x > DisplayUtils.screenWidth / 2) {
                            // to right
                            dx = DisplayUtils.screenWidth - bubble.bubbleSize - 6;
                        }
                        else {
                            // to left
                            dx = 6;
                            // if overlap partially, fix it
                            if (params.x < bubble.bubbleSize / 3) {
                                params.x = bubble.bubbleSize / 3;
                            }
                        }
                        // With screen width 1080 and bubble size 108, x 700 is past 540 and slides
                        // to 1080 - 108 - 6 = 966. With x 20, x first jumps to 36 and then slides
                        // to 6.
                        bubble.snapAnimator = ObjectAnimator.ofInt(params.x, dx);
                        // The listener writes each animated x into these same params and pushes
                        // them to the window.
                        bubble.snapAnimator.addUpdateListener(
                                new SnapAnimatorListener(bubble, params));
                        bubble.snapAnimator.setInterpolator(new BounceInterpolator());
                        bubble.snapAnimator.setDuration(600).start();
                    }
                }
                // Click
                else if (Math.abs(upTime - bubble.downTime) < 500) {
                    // vibrate
                    Vibrator vibrator = (Vibrator) bubble.window.context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Amplitude 1 is the lowest on the platform's 1 to 255 scale, for a 25
                            // ms pulse.
                            vibrator.vibrate(VibrationEffect.createOneShot(25, 1));
                        } else {
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(25);
                            }
                        }
                    }
                    // A tap on an already expanded bubble only vibrates.
                    if (bubble.expandedView.getVisibility() != View.VISIBLE) {
                        bubble.collapsedView.setVisibility(View.GONE);
                        bubble.expandedView.setVisibility(View.VISIBLE);

                        // Change to saved size or default size
                        WindowManager.LayoutParams layoutParams = bubble.window.windowLayoutParams;
                        // Zero means minimize never saved a size, so the default is a square of a
                        // third of the screen width: 1080 gives 360 by 360.
                        layoutParams.width = bubble.savedWidth > 0 ? bubble.savedWidth : DisplayUtils.screenWidth / 3;
                        layoutParams.height = bubble.savedHeight > 0 ? bubble.savedHeight : DisplayUtils.screenWidth / 3;
                        // Before any minimize, the saved position is 0,0, so the window opens at
                        // the top left.
                        layoutParams.x = bubble.savedX;
                        layoutParams.y = bubble.savedY;
                        bubble.window.windowLayoutParams = layoutParams;
                        bubble.window.windowManager.updateViewLayout(bubble.window.windowView, bubble.window.windowLayoutParams);
                    }
                }
                // Cleared on every up or cancel so the next gesture starts as a possible tap.
                bubble.dragging = false;
                break;
        }
        // Returning true consumes every event; otherwise the later move and up events of a gesture
        // would not arrive here.
        return true;
    }
}
