/*
 * Abstract ViewDataBinding base that exposes a ClickListener handler and a TextItem item as public
 * fields for concrete bindings.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.feed.item.TextItem;

public abstract class BaseDataBinding extends ViewDataBinding {

    public ClickListener handler;

    public TextItem item;

    public BaseDataBinding(Object component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
    }
}
