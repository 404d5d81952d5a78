/*
 * Base binding for a note layout. It keeps the root relative layout and the fields that the note
 * binding's setters write and its click callbacks read at event time.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import app.feed.item.NoteItem;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.LongClickListener;

public abstract class RelativeLayoutBinding extends ViewDataBinding {
    /**
     * May stay null; click handling then does nothing.
     */
    public ClickListener mPresenter;
    public LongClickListener mLongClickPresenter;
    public NoteItem mNoteItem;
    public final RelativeLayout rootLayout;

    public RelativeLayoutBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
    }
}
