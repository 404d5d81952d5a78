/*
 * Builds one title-less, transparent dialog per activity and offers a delayed show posted to the
 * main looper. The fields are public because the owner dismisses the dialog and cancels any
 * pending show itself.
 */
package app.binding.recycler.holders.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnorio.android.galreto.R;

/**
 * The progress dialog of one activity: a spinner (loader) with an optional message under it
 * (messageView), on a transparent window. The owner shows and dismisses it; handler is only set
 * while a delayed show is pending, so the owner can cancel that show.
 */
public class ProgressHelper {

    public Dialog dialog;
    public Handler handler;
    public LoadingView loader;
    public TextView messageView;

    /**
     * The dialog keeps Dialog's default and can be cancelled with back.
     */
    public ProgressHelper(Activity activity) {
        // A null parent is used because setContentView on the dialog gives the view its parent.
        View content = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null);
        loader = content.findViewById(R.id.progress_loader);
        messageView = content.findViewById(R.id.progress_message);

        dialog = new Dialog(activity);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Touches outside never close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public ProgressHelper(Activity activity, boolean cancelable) {
        this(activity);
        // Passing false also blocks the back key; passing true behaves like the one-argument form.
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows the spinner without a message after delayMillis, so quick work finishes without the
     * dialog flashing up. A pending show is replaced by the new one.
     */
    public void showDelayed(long delayMillis) {
        if (handler != null) {
            // The earlier pending show is dropped, so repeated calls lead to one show, timed from
            // the last call. For example, showDelayed(500) followed 100 ms later by
            // showDelayed(300) shows once, 400 ms after the first call.
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // handler is cleared first, so a non-null handler always means a show is still
                // pending.
                handler = null;
                dialog.show();
                messageView.setVisibility(View.GONE);
                loader.start();
            }
        }, delayMillis);
    }
}
