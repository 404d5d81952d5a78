/*
 * Base binding that keeps a ReadFeedItem as viewModel; FeedTimeBindingImpl fills it through
 * setItem.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.feed.item.ReadFeedItem;

public abstract class ItemBindingBase extends ViewDataBinding {
    public ReadFeedItem viewModel;

    public ItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
