/*
 * Declares a loading layout's views as final fields set by the constructor, with a ClickListener
 * and a FeedToggleItem held in plain public fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.feed.item.FeedToggleItem;

/**
 * presenter and feedItem have no setters here and stay null until they are assigned.
 */
public abstract class ProgressBindingBase extends ViewDataBinding {
    public ClickListener presenter;

    public FeedToggleItem feedItem;

    public final RelativeLayout loadingLayout;

    public final ProgressBar progressBar;

    public final TextView messageText;

    public final TextView retryText;

    /**
     * messageText and retryText share a type, so swapping them compiles and binds each field to
     * the other view.
     */
    public ProgressBindingBase(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout loadingLayout,
            LinearLayout contentLayout, ProgressBar progressBar, TextView messageText, TextView retryText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.retryText = retryText;
    }
}
