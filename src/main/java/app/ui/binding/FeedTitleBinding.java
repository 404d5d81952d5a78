/*
 * Binds a one-line title row to a TextItem and forwards row clicks to a ClickListener. setHandler
 * and setItem store their value, OR a dirty bit and request a rebind. executeBindings then writes
 * the item's text and, on a full invalidate, attaches the row's click listener. No observables are
 * registered, so changed text shows only after setItem or invalidateAll is called.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.feed.item.TextItem;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FeedTitleBinding extends BaseDataBinding implements widget.listeners.ClickListener.OnItemClickCallback {
    public static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 handler, 0x2 item, 0x4 full invalidate; the constructor's invalidateAll replaces
     * the starting -1.
     */
    public long mDirtyFlags = -1L;
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView titleView;
    public final android.view.View.OnClickListener rootClickListener;

    public FeedTitleBinding(DataBindingComponent bindingComponent, View root) {
        // Two slots: 0 is the root LinearLayout and 1 is the title TextView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FeedTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[1];
        this.titleView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.rootClickListener = new widget.listeners.ClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // A value of the wrong type throws ClassCastException from the cast; unknown ids return
        // false.
        if (3 == variableId) {
            setHandler((ClickListener) variable);
        }
        else if (4 == variableId) {
            setItem((TextItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onItemClick(int targetId, android.view.View view) {
        // handler is the one from setHandler and item the one from setItem;
        // with no handler the click is dropped
        ClickListener handler = this.handler;
        TextItem item = this.item;
        boolean handlerNonNull = handler != null;
        if (handlerNonNull) {
            handler.onItemClick(view, item);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A null item, or a pass without the item bit, leaves this null; setText then shows no
        // text.
        java.lang.String itemText = null;
        TextItem item = this.item;
        // setItem gives 0x2 and invalidateAll gives 0x4, and both fall in 0x6. setHandler's 0x1
        // does not, so it only marks the binding as pending.
        long itemDirtyFlags = 0x6L & dirtyFlags;
        if (itemDirtyFlags != 0 && item != null) {
            itemText = item.text;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(rootClickListener);
        }
        if (itemDirtyFlags != 0) {
            TextViewBindingAdapter.setText(this.titleView, itemText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than ORed, so any bits set before the constructor ran are dropped.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setHandler(ClickListener handler) {
        this.handler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setItem(TextItem item) {
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
