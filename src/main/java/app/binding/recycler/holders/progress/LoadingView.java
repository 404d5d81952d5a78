/*
 * A ProgressBar whose start and stop only switch visibility. stop uses GONE, not INVISIBLE, so the
 * hidden spinner takes up no space in its parent.
 */
package app.binding.recycler.holders.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner of the progress dialog. An indeterminate ProgressBar animates only while
 * it is shown, so start and stop just show and hide it.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
