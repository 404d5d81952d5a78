/*
 * Toast helpers that ignore a null context and keep display failures from reaching the caller.
 * Short and fixed-duration messages reach showWithDuration, on the main thread; showOnUiThread
 * posts there when called from another thread. Gravity-based messages go through showAtGravity on
 * the calling thread.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * A null context shows nothing.
     */
    public static void showShort(Context context, String msg) {
        if (context != null) {
            showOnUiThread(context, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs the toast at once when already on the main looper; otherwise it posts to that looper.
     * This method does not check for a null context itself; showWithDuration does.
     */
    public static void showOnUiThread(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showWithDuration(context, msg, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ToastUtils.showWithDuration(context, msg, duration);
                }
            });
        }
    }

    public static void showResId(Context context, int resId) {
        if (context != null) {
            showShort(context, context.getString(resId));
        }
    }

    /**
     * The string resource is looked up first, so an unknown id throws before the try in
     * showAtGravity.
     */
    public static void showResIdAtGravity(Context context, int resId, String gravity) {
        if (context != null) {
            showAtGravity(context, context.getString(resId), gravity);
        }
    }

    /**
     * The hashCode switch followed by an equals check maps "TOP" to 0, "CENTER" to 1 and "BOTTOM"
     * to 2. A null gravity throws inside the try and shows nothing.
     */
    public static void showAtGravity(Context context, String msg, String gravity) {
        if (context != null) {
            try {
                Toast toast = ToastCompat.makeText(context, msg, Toast.LENGTH_SHORT);
                int index = -1;
                switch (gravity.hashCode()) {
                    case 83253:
                        if (gravity.equals("TOP")) {
                            index = 0;
                            break;
                        }
                        break;
                    case 1965067819:
                        if (gravity.equals("BOTTOM")) {
                            index = 2;
                            break;
                        }
                        break;
                    case 1984282709:
                        if (gravity.equals("CENTER")) {
                            index = 1;
                            break;
                        }
                        break;
                }
                // Only TOP (300 px down from the top) and CENTER change the position; BOTTOM and
                // unmatched strings keep the default position.
                switch (index) {
                    case 0:
                        toast.setGravity(Gravity.TOP, 0, 300);
                        break;
                    case 1:
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        break;
                }
                toast.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips an Activity that is finishing. Any Throwable from creating or showing the toast is
     * logged and not rethrown.
     */
    public static void showWithDuration(Context context, String msg, int duration) {
        if (context != null) {
            try {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        ToastCompat.makeText(activity, msg, duration).show();
                    }
                } else {
                    ToastCompat.makeText(context, msg, duration).show();
                }
            } catch (Throwable tr) {
                Logger.logException("", "", tr);
            }
        }
    }
}
