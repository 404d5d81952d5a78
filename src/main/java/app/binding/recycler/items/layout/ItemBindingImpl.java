/*
 * Binding for a row layout whose only mapped view is its root. The constructor maps the root,
 * clears its tag, registers itself on the root and marks everything dirty. setVariable accepts ids
 * 1 to 4 by casting, and executeBindings only resets dirtyFlags, so views are not changed.
 * hasPendingBindings reports true until that reset.
 */
package app.binding.recycler.items.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;
import app.binding.recycler.items.ItemPresenter;
import app.binding.recycler.items.LongClickListener;

public class ItemBindingImpl extends ItemBindingBase {

    /**
     * With a null table, no child views with ids are mapped; only the root is.
     */
    public static final SparseIntArray sViewsWithIds = null;

    /**
     * Any nonzero value means bindings are pending.
     */
    public long dirtyFlags = -1L;

    public final View rootView;

    public ItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One binding slot is asked for, and index 0 of the result holds the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private ItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);

        rootView = (View) bindings[0];
        // Clears the "layout/..._0" tag after the mapper has read it.
        rootView.setTag(null);
        // Stores this binding on the root so a later bind call on the same view reuses it.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The layout uses none of the variables; they are only type-checked.
        if (3 == variableId) {
            // A value of another type throws ClassCastException; null passes the cast.
            ClickListener<?> clickListener = (ClickListener<?>) variable;

        } else if (1 == variableId) {
            ItemPresenter<?> itemPresenter = (ItemPresenter<?>) variable;

        } else if (2 == variableId) {
            LongClickListener<?> longClickListener = (LongClickListener<?>) variable;

        } else if (4 == variableId) {
            Item item = (Item) variable;

        } else {
            // Unknown ids return false so the caller knows the variable was not taken.
            variableSet = false;

        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        // Schedules executeBindings, which clears the pending flag.
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int variableId, Object oldValue, int fieldId) {
        // Nothing is observed, so field changes never request a rebind.
        return false;
    }
}
