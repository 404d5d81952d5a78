/*
 * Abstract data-binding base for a feed detail layout, holding a click handler and a read feed
 * item; it declares no views of its own and passes its three constructor arguments to
 * ViewDataBinding unchanged.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.feed.item.ReadFeedItem;

/**
 * Both fields have no setters here and stay null until a subclass assigns them.
 */
public abstract class FeedDetailBindingBase extends ViewDataBinding {
    public ClickListener eventHandler;

    public ReadFeedItem viewModel;

    public FeedDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
