/*
 * Shows one floating ball as an overlay window through a lazily created singleton that owns the
 * WindowManager, the shared layoutParams and the attached flag; the ball view is fetched from the
 * running FloatingServices instance on each call. show adds the ball, binds the touch handler and
 * registers a configuration receiver, and hide removes the ball and unregisters that receiver.
 * Dragging moves the window and release snaps it to a side; a short tap vibrates, opens a feed
 * page or the main activity, then hides the ball. A touch restores full opacity and a delayed fade
 * follows; landscape removes the ball and portrait re-adds it.
 */
package app.floating;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.GalreToAct;
import com.solnorio.android.galreto.web.WebViewAct;

import app.common.DisplayUtils;
import app.common.Logger;
import app.compat.WindowTypes;
import app.util.CompatUtils;
import util.intent.IntentUtils;

/**
 * 悬浮窗管理类
 */
public class FloatingManager {

    /**
     * 自身单例
     */
    public static volatile FloatingManager instance;

    /**
     * 窗口管理器
     */
    public WindowManager windowManager;

    /**
     * 当前悬浮球尺寸
     */
    public int ballSize;

    /**
     * 窗口参数
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * 上下文环境
     */
    public Context context;

    /**
     * 悬浮球是否在窗口里显示
     */
    public boolean attached = false;

    /**
     * 拖动变化标记
     */
    public boolean dragged = false;

    /**
     * ballSize is fixed here at 36 dp in pixels and drives the snap and half-hide offsets,
     * separately from the view's own bollSize.
     */
    public FloatingManager(Context ctx) {

        // 获取WindowManager
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        ballSize = DisplayUtils.dpToPx(ctx, 36);

        //设置LayoutParam
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowTypes.getOverlayType(),
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP|START gravity makes x and y offsets from the top-left corner, so the ball starts 6
        // px from the left edge at half the screen height.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 6;
        layoutParams.y = DisplayUtils.screenHeight / 2;
    }

    /**
     * 设置悬浮球颜色
     *
     * @param colorInt 颜色
     */
    public static void setBallColor(int colorInt) {
        // Only the live view's tint changes here, and only while the ball is attached and the
        // service is running.
        if (instance == null || !instance.attached) {
            return;
        }
        FloatingServices floatingService = FloatingServices.instance;
        if (floatingService == null) {
            return;
        }
        FloatBallView overlay = floatingService.getBallView();
        if (overlay != null) {
            ImageViewCompat.setImageTintList(overlay.getBollView(), ColorStateList.valueOf(colorInt));
        }
    }

    /**
     * 获取悬浮窗单例
     *
     * @param ctx 上下文
     * @return FloatingManager
     */
    public static FloatingManager getInstance(Context ctx) {
        // The unlocked check skips synchronization once the instance exists, and volatile on the
        // field publishes the fully built object. context is set only on a call that found
        // instance null, so later callers' contexts are ignored.
        if (instance == null) {
            synchronized (FloatingManager.class) {
                if (instance == null) {
                    instance = new FloatingManager(ctx);
                }
            }
            instance.context = ctx;
        }
        return instance;
    }

    /**
     * 是否显示中
     *
     * @return 是否显示
     */
    public static boolean isShowing() {
        return instance != null && instance.attached;
    }

    /**
     * 刷新悬浮球尺寸
     */
    public static void refreshBallSize() {
        // Re-applies the view's current bollSize to the view and to its image, so the icon fills
        // the square that FloatBallView measures.
        if (instance == null || !instance.attached) {
            return;
        }
        FloatingServices floatingService = FloatingServices.instance;
        if (floatingService == null) {
            return;
        }
        FloatBallView overlay = floatingService.getBallView();
        if (overlay != null) {
            int dst = overlay.getBollSize();
            overlay.setBollSize(dst);
            overlay.requestLayout();

            ImageView boll = overlay.getBollView();
            boll.getLayoutParams().width = dst;
            boll.getLayoutParams().height = dst;
            boll.requestLayout();
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hide() {
        // Returns early when the ball is not attached or the service is gone.
        if (!attached) return;
        Context serviceContext = FloatingServices.instance;
        if (serviceContext == null) return;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call is wrapped and failures are ignored.
        try {
            serviceContext.unregisterReceiver(configReceiver);
        } catch (Exception e) {
        }

        FloatingServices floatingService = FloatingServices.instance;
        FloatBallView overlay = floatingService.getBallView();
        if (overlay != null) {
            boolean removeOk = removeViewFromWindow(overlay);
            if (removeOk) {
                serviceContext = FloatingServices.instance;

                try {
                    serviceContext.unregisterReceiver(configReceiver);
                } catch (Exception e) {
                }

                // attached is cleared only when removeView did not throw; a failed removal leaves
                // it true.
                attached = false;
            }
        }
    }

    /**
     * 设置悬浮球尺寸
     *
     * @param size 尺寸
     */
    public static void setBallSize(int size) {
        // size is in pixels and is not clamped, unlike the dp preference that FloatBallView reads.
        if (instance == null || !instance.attached) {
            return;
        }
        FloatingServices floatingService = FloatingServices.instance;
        if (floatingService == null) {
            return;
        }
        FloatBallView overlay = floatingService.getBallView();
        if (overlay != null) {
            overlay.setBollSize(size);
            overlay.requestLayout();

            ImageView boll = overlay.getBollView();
            boll.getLayoutParams().width = size;
            boll.getLayoutParams().height = size;
            boll.requestLayout();
        }
    }

    /**
     * 加入悬浮球到Window
     *
     * @param view        悬浮球
     * @param inputLayout 窗口参数
     * @return 是否添加成功
     */
    public final boolean addViewToWindow(View view, WindowManager.LayoutParams inputLayout) {
        // Returns true when windowManager is null, because nothing was attempted, and false only
        // when addView throws, for example for a view that is already attached.
        try {
            if (windowManager != null) {
                windowManager.addView(view, inputLayout);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 显示悬浮界面
     */
    public void show() {
        // Returns at once if the ball is already shown or the service is not running.
        if (attached) return;
        FloatingServices floatingService = FloatingServices.instance;
        if (floatingService == null) return;

        FloatBallView floatBall = floatingService.getBallView();
        if (floatBall != null) {
            bindTouchListener(floatBall);

            boolean inited = false;
            try {
                if (windowManager != null) {
                    windowManager.addView(floatBall, layoutParams);
                }
                inited = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The receiver is registered only after the ball was added successfully.
            if (inited) {
                Context serviceContext = FloatingServices.instance;
                try {
                    // Any earlier registration is dropped first, so the receiver is never
                    // registered twice.
                    serviceContext.unregisterReceiver(configReceiver);
                } catch (Exception e) {
                }

                serviceContext = FloatingServices.instance;
                try {
                    serviceContext.unregisterReceiver(configReceiver);
                } catch (Exception e) {
                }

                // The registration stays while landscape removes the ball, so the portrait branch
                // of configReceiver can add it back; only hide unregisters it.
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                    serviceContext.registerReceiver(configReceiver, filter);
                } catch (Exception e) {
                }
                attached = true;
            }
        }
        // These run even when the add failed or there was no view. The first two return early
        // while detached, and the scheduled fade also does nothing unless the ball is attached
        // when it fires.
        refreshBallSize();
        setBallAlpha(1.0f);
        scheduleFade(0.3f);
    }

    /**
     * 检查悬浮窗权限
     *
     * @return 是否已开启权限
     */
    public static boolean checkOverlayPermission(Context ctx) {
        // Returns false whenever the permission is missing, after a toast and a request for the
        // permission screen. If that request throws, the app settings page opens instead. The
        // grant happens outside this call, so callers must check again later.
        boolean result = CompatUtils.canDrawOverlays(ctx);
        if (!result) {
            Toast.makeText(ctx, R.string.fc, Toast.LENGTH_SHORT).show();
            try {
                CompatUtils.requestOverlayPermission(ctx);
            } catch (Exception ex) {
                ex.printStackTrace();
                IntentUtils.openAppSettings(ctx);
            }
            return false;
        }
        return true;
    }

    /**
     * 绑定拖动监听
     *
     * @param view 对象
     */
    public void bindTouchListener(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getActionMasked()) {
                    // Records the raw start point and time, then restores full opacity, which also
                    // cancels any pending or running fade.
                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        touchDownTime = System.currentTimeMillis();
                        setBallAlpha(1.0f);
                    }
                    break;
                    // CANCEL is handled like UP, so an interrupted gesture can still snap or count
                    // as a tap.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        long downSpan = System.currentTimeMillis() - touchDownTime;
                        if (dragged && v instanceof FloatBallView) {
                            // 计算最终位置
                            int finalPosition = 6;
                            if (layoutParams.x > DisplayUtils.screenWidth / 2) {
                                finalPosition = DisplayUtils.screenWidth - ballSize - 6;
                            } else {
                                if (layoutParams.x < ballSize / 3) {
                                    layoutParams.x = ballSize / 3;
                                }
                            }
                            // 捕捉至屏幕的一侧
                            animator = ObjectAnimator.ofInt(layoutParams.x, finalPosition); // 这里的值是悬浮窗停靠屏幕边缘后的X值
                            // BallPositionUpdater writes every animated value back into
                            // layoutParams.x and the window, from the current x to the target.
                            animator.addUpdateListener(new BallPositionUpdater(FloatingManager.this, v));
                            animator.setInterpolator(new BounceInterpolator());
                            animator.setDuration(600).start();

                            // Each drag release restarts the fade timer.
                            scheduleFade(0.3f);
                        } else if (dragged == false && Math.abs(downSpan) < 500) {
                            // 震动
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                // VibrationEffect exists from API 26; here it is a 25 ms pulse at
                                // amplitude 1, on a scale of 1 to 255.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(25, 1));
                                } else {
                                    if (vibrator.hasVibrator()) {
                                        vibrator.vibrate(25);
                                    }
                                }
                            }

                            // A stored feed with a non-empty url opens WebViewAct with that feed;
                            // otherwise the main activity opens, marked as launched from the ball.
                            FeedInfo readingFeed = WebViewAct.loadReadingFeed();
                            // On API 28 and later, the activity is started by sending an immutable
                            // PendingIntent instead of calling startActivity directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                if (readingFeed == null || TextUtils.isEmpty(readingFeed.url)) {
                                    Intent intent = new Intent(context, GalreToAct.class);
                                    intent.putExtra("is_from_float_ball_key", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // Without UPDATE_CURRENT, a matching live PendingIntent is
                                    // reused with its old extras, which is harmless here because
                                    // these extras never change.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                    try {
                                        pendingIntent.send();
                                    } catch (CanceledException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Intent intent = new Intent(context, WebViewAct.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("hidden_key", true);
                                    intent.putExtra("is_from_float_ball_key", true);
                                    intent.putExtra("feed_key", readingFeed);

                                    // UPDATE_CURRENT: a still-live PendingIntent for WebViewAct would
                                    // otherwise keep the feed of an earlier tap.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    try {
                                        pendingIntent.send();
                                    } catch (CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (readingFeed == null || TextUtils.isEmpty(readingFeed.url)) {
                                    Intent intent = new Intent(context, GalreToAct.class);
                                    intent.putExtra("is_from_float_ball_key", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    IntentUtils.startActivitySafely(context, intent);
                                } else {
                                    WebViewAct.start(context, readingFeed, true);
                                }
                            }
                            // Every tap removes the ball. Because hide also unregisters the
                            // configuration receiver, only a later show call brings the ball back.
                            hide();
                        }
                        // Reset on every release, so each new gesture starts as a possible tap.
                        dragged = false;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas are measured from the previous move event, not from DOWN, because
                        // the start point is moved forward below after each step.
                        float dx = event.getRawX() - touchStartX;
                        float dy = event.getRawY() - touchStartY;
                        WindowManager.LayoutParams lpParams = layoutParams;
                        if (lpParams == null) {
                            break;
                        }
                        if (v instanceof FloatBallView) {
                            lpParams.x = (int) (lpParams.x + dx);
                        } else {
                            lpParams.x = (int) (lpParams.x + dx);
                        }
                        lpParams.y = (int) (lpParams.y + dy);
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        // During a drag only the lower bound 0 is enforced on x and y; the side is
                        // settled by the snap on release.
                        if (lpParams.x < 0) {
                            lpParams.x = 0;
                        }
                        if (lpParams.y < 0) {
                            lpParams.y = 0;
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(v, layoutParams);
                            }
                        } catch (Exception ex) {
                            Log.d("FloatingManager", ex.toString());
                        }
                        // Each move step is judged on its own: one step of 7 px marks a drag,
                        // while many 3 px steps never do.
                        if (Math.abs(dx) > 6 || Math.abs(dy) > 6) {
                            dragged = true;
                        }
                    }
                    break;
                }
                return result;
            }
        });
    }

    /**
     * 触摸时间
     */
    public long touchDownTime;
    /**
     * 手指Y轴按下位置
     */
    public float touchStartY;
    /**
     * 手指X轴按下位置
     */
    public float touchStartX;
    /**
     * Runs the delayed fade
     */
    public Handler handler;

    /**
     * 动画
     */
    public ValueAnimator animator;

    /**
     * 4秒后设置透明度
     *
     * @param targetAlpha 目标透明度
     */
    public final void scheduleFade(final float targetAlpha) {
        // removeCallbacksAndMessages(null) drops every pending fade, so only the latest timer
        // survives; calls at 0 s and 3 s give one fade at 7 s. new Handler() binds to the calling
        // thread's Looper, so the first call must come from a Looper thread.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBallAlpha(targetAlpha);
            }
        }, 4000L);
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     */
    public final void setBallAlpha(final float alpha) {
        FloatingServices floatingService = FloatingServices.instance;
        if (floatingService == null) {
            return;
        }
        final FloatBallView floatBall = floatingService.getBallView();
        if (floatBall == null || !attached) {
            return;
        }

        // Any value below 1 starts the same 4-second animation to 0.3, so the argument only
        // chooses between fading and full opacity.
        if (alpha < 1.0f) {
            ViewPropertyAnimatorCompat fadeAnimator = ViewCompat.animate(floatBall);
            fadeAnimator.setDuration(4000); // 动画时长
            fadeAnimator.alpha(0.3f);

            // 动画结束后把悬浮球一半移出屏幕边缘
            Runnable finishAction = () -> {
                // The move happens only when the app setting is on. On a 1080 px screen with
                // ballSize 108, a ball right of mid-screen moves to 1080-54=1026, otherwise to
                // -54.
                boolean halfHide = AndroidApp.isBallHidden();
                if (halfHide && floatBall != null && windowManager != null && layoutParams != null) {
                    int finalPosition = DisplayUtils.screenWidth / 2;
                    if (layoutParams.x > finalPosition) {
                        layoutParams.x = DisplayUtils.screenWidth - (int) (ballSize * 0.5);
                    } else {
                        layoutParams.x = -(int) (ballSize * 0.5);
                    }

                    try {
                        windowManager.updateViewLayout(floatBall, layoutParams);
                    } catch (Exception ex) {
                    }
                }
            };

            // The animation starts by itself on the next frame, so no explicit start call is
            // needed.
            fadeAnimator.withEndAction(finishAction);
        } else {
            // Full opacity also cancels any pending fade, so a touch keeps the ball visible.
            // A running fade is stopped too, so its end action does not move the ball.
            ViewCompat.animate(floatBall).cancel();
            Handler fadeHandler = handler;
            if (fadeHandler != null) {
                fadeHandler.removeCallbacksAndMessages(null);
            }
            floatBall.setAlpha(alpha);
        }
    }

    /**
     * 从窗口移除
     *
     * @param view 待移除的View
     * @return 是否移除成功
     */
    public final boolean removeViewFromWindow(View view) {
        // Same contract as addViewToWindow: true when windowManager is null or removeView returns,
        // false only when it throws, for example for a view that is not attached.
        try {
            if (windowManager != null) {
                windowManager.removeView(view);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 接收器
     */
    public BroadcastReceiver configReceiver = new BroadcastReceiver() {
        // Handles ACTION_CONFIGURATION_CHANGED broadcasts by display rotation: landscape removes
        // the ball, portrait resets its position and re-adds it.
        @Override
        public void onReceive(Context context, Intent intent) {
            WindowManager manager = windowManager;
            int rot = manager.getDefaultDisplay().getRotation();
            Logger.logDebug("FloatingManager", "screen rotation " + rot);
            switch (rot) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                {
                    if (attached == false) break;
                    FloatingServices floatingService = FloatingServices.instance;
                    if (floatingService == null) break;
                    FloatBallView floatBall = floatingService.getBallView();
                    if (floatBall == null) break;
                    boolean success = removeViewFromWindow(floatBall);
                    // attached stays true only if removal failed, so the portrait branch will not
                    // add a second copy.
                    attached = !success;
                    break;
                }
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                {
                    // The position resets to the start spot on every portrait change, even when
                    // the ball stayed attached.
                    WindowManager.LayoutParams lp = layoutParams;
                    lp.x = 6;
                    lp.y = DisplayUtils.screenHeight / 2;

                    // The ball is re-added only when detached, for example after the landscape
                    // branch removed it.
                    boolean added = attached;
                    if (added == true) break;
                    FloatingServices floatingService = FloatingServices.instance;
                    if (floatingService == null) break;
                    FloatBallView floatBall = floatingService.getBallView();
                    if (floatBall != null) {
                        bindTouchListener(floatBall);
                        boolean success = addViewToWindow(floatBall, layoutParams);
                        if (success) {
                            attached = true;
                        }
                    }
                    // These run whenever the service exists and the ball was detached, even if the
                    // add failed; each does nothing while the ball is detached.
                    refreshBallSize();
                    setBallAlpha(1.0f);
                    scheduleFade(0.3f);
                    break;
                }
                default:
            }
        }
    };
}
