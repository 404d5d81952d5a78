/*
 * Abstract binding base for a selectable row. It keeps one ImageView that a subclass has found and
 * forwards the other constructor arguments to ViewDataBinding unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.feed.item.SelectableTextItem;

/**
 * Abstract base holding a selectable row's icon. item and handler are plain fields with no
 * setters here.
 */
public abstract class SelectItemBindingBase extends ViewDataBinding {
    public final ImageView iconView;

    public SelectableTextItem item;

    public ClickListener handler;

    public SelectItemBindingBase(Object bindingComponent, View root, int localFieldCount, ImageView iconView) {
        super(bindingComponent, root, localFieldCount);
        // Fixed at construction; the field is final.
        this.iconView = iconView;
    }
}
