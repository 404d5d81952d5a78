/*
 * Abstract binding base that keeps references to three ImageViews and a caption TextView, and
 * carries the item view model plus click and long-click handlers for a subclass to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.LongClickListener;
import app.feed.item.ReadFeedItem;
import app.binding.recycler.items.ClickListener;

/**
 * Abstract base holding three icons and a caption. itemViewModel, longClickHandler and handler are
 * plain fields with no setters here.
 */
public abstract class IconGridBinding extends ViewDataBinding {
    public final ImageView secondIcon;
    public final ImageView firstIcon;
    public final TextView captionText;
    public final ImageView thirdIcon;

    public ReadFeedItem itemViewModel;

    public LongClickListener longClickHandler;

    public ClickListener handler;

    /**
     * The superclass call sets up the root and the local field count before the four views are
     * stored, each in the field matching its parameter.
     */
    public IconGridBinding(Object bindingComponent, View root, int localFieldCount, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, TextView caption) {
        super(bindingComponent, root, localFieldCount);
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.captionText = caption;
    }
}
