/*
 * Abstract binding base for a row with an icon, a radio button and a label, plus a FeedItem view
 * model and a ClickListener handler that a subclass fills and binds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ViewDataBinding;

import app.feed.item.FeedItem;
import app.binding.recycler.items.ClickListener;

public abstract class RadioItemBinding extends ViewDataBinding {
    public final TextView labelText;
    public final ImageView iconView;
    public final AppCompatRadioButton radioButton;

    public FeedItem viewModel;

    public ClickListener handler;

    /**
     * Stores the three views as passed; viewModel and handler stay null until assigned.
     */
    public RadioItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconView, AppCompatRadioButton radioButton, TextView labelText) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.radioButton = radioButton;
        this.labelText = labelText;
    }
}
