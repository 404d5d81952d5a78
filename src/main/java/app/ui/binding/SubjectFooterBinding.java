/*
 * Base for a subject footer row binding, holding the container, count and title views plus three
 * variables. SubjectFooterBindingImpl writes subject, handler and listener through its setters,
 * passing long clicks to handler and plain clicks to listener.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.feed.item.SubjectToggleItem;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.LongClickListener;

public abstract class SubjectFooterBinding extends ViewDataBinding {

    // region fields and constructor

    public final LinearLayout container;

    public final TextView countText;

    public final TextView titleText;

    public SubjectFooterBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout container, TextView countText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.countText = countText;
        this.titleText = titleText;
    }

    // endregion

    // region variables

    public SubjectToggleItem subject;

    public LongClickListener handler;

    public ClickListener listener;

    // endregion
}
