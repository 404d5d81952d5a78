/*
 * Binds a layout made of a scroll view, a toolbar and a button, with no data to write into them.
 * sViewsWithIds gives the toolbar and the button fixed slots by view id, so mapBindings finds them
 * without binding tags; the scroll view comes from slot 0. executeBindings only clears the dirty
 * bits.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;
import androidx.databinding.DataBindingComponent;

public class ToolbarScrollBinding extends ButtonBaseBinding {
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    public long mDirtyFlags = -1L;
    public final android.widget.ScrollView scrollView;

    static {
        // R.id.mp fills slot 1 and R.id.ca fills slot 2, matching the TitleToolbar and Button
        // casts in the private constructor.
        sViewsWithIds.put(R.id.mp, 1);
        sViewsWithIds.put(R.id.ca, 2);
    }

    public ToolbarScrollBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: index 0 for the root scroll view plus the two id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ToolbarScrollBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (com.solnorio.android.tabbar.TitleToolbar) bindings[1]
            );
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet;
        // Returns true only for id 25; a value that is not a String throws ClassCastException from
        // the cast.
        if (25 == variableId) {
            java.lang.String value = (java.lang.String) variable;
            variableSet = true;
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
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
            // 0x2 keeps hasPendingBindings true until executeBindings resets the flags to 0.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
