package com.solnorio.android.galreto.floating;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lornelio.malt.api.model.ClipboardInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.main.MainAct;

import app.floating.FloatBallView;
import app.floating.FloatingManager;
import app.util.CompatUtils;
import app.util2.ContentUtils;

/**
 * 悬浮球服务
 * <p>
 * Foreground service that owns the floating ball view; FloatingManager adds it to and removes it
 * from the window. While AndroidApp.openClipboard is on it also records each new clipboard text
 * in the "clipboards" table. Each start (show/start) puts it in the foreground; the app's screens
 * call dismissForeground() when they resume, so the notification goes away while they are shown.
 */
public class FloatingServices extends Service {

    public static final String CHANNEL_ID = "floating_ball";
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Set by show(): the ball is shown even if the floating switch is read as off.
     */
    public static final String EXTRA_SHOW_BALL = "show_ball_key";

    /**
     * The running service, or null.
     */
    public static FloatingServices instance;

    public FloatBallView floatBall;
    public ClipboardManager clipboardManager;
    /**
     * The last clipboard text recorded, so the same text is stored once.
     */
    public String lastClipText;

    public final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    if (!AndroidApp.openClipboard) {
                        return;
                    }
                    String text = ContentUtils.getClipboardText(FloatingServices.this);
                    if (TextUtils.isEmpty(text) || text.equals(lastClipText)) {
                        return;
                    }
                    lastClipText = text;
                    ClipboardInfo info = new ClipboardInfo();
                    info.content = text;
                    info.time = System.currentTimeMillis();
                    CompatUtils.saveClipboard(info);
                }
            };

    /**
     * Starts the service and shows the ball. Callers check the overlay permission first.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, FloatingServices.class);
        intent.putExtra(EXTRA_SHOW_BALL, true);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts the service: the ball is shown when the floating switch is on and the overlay
     * permission is granted; the clipboard is recorded while its switch is on.
     */
    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, FloatingServices.class));
    }

    /**
     * Removes the ball from the window; the service keeps running.
     */
    public static void hide() {
        if (instance != null) {
            FloatingManager.getInstance(instance).hide();
        }
    }

    /**
     * Applies the floating switch: shows the ball when it is on, hides it when it is off.
     */
    public static void update(Context context) {
        if (AndroidApp.openFloat) {
            show(context);
        } else {
            hide();
        }
    }

    /**
     * Leaves the foreground and removes the notification; the ball stays.
     */
    public static void dismissForeground() {
        if (instance != null) {
            instance.stopForeground(true);
        }
    }

    /**
     * The ball view, created on first use.
     */
    public FloatBallView getBallView() {
        if (floatBall == null) {
            floatBall = new FloatBallView(this);
        }
        return floatBall;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        startForeground(NOTIFICATION_ID, buildNotification());
        boolean showBall = AndroidApp.openFloat
                || (intent != null && intent.getBooleanExtra(EXTRA_SHOW_BALL, false));
        if (showBall && CompatUtils.canDrawOverlays(this)) {
            FloatingManager.getInstance(this).show();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        FloatingManager.getInstance(this).hide();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The foreground notification; a tap opens the main screen.
     */
    public android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating an existing channel again changes nothing.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.float_channel_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
        Intent intent = new Intent(this, MainAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_float_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.float_notification_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
