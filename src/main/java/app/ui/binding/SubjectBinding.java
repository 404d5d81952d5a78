/*
 * Base for single-subject row bindings: holds the title TextView and the subject and listener
 * variables, which SubjectCheckBinding writes in its setters and reads in executeBindings and
 * onItemClick.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.feed.item.SubjectItem;
import app.binding.recycler.items.ClickListener;

public abstract class SubjectBinding extends ViewDataBinding {

    // region fields and constructor

    public final TextView titleText;

    public SubjectBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
    }

    // endregion

    // region variables

    public SubjectItem subject;

    public ClickListener listener;

    // endregion
}
