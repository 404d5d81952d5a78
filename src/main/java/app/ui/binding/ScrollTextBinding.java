/*
 * Shows one String variable, the title, in titleText. setTitle stores the value, marks bit 0x1 and
 * requests a rebind; executeBindings clears the flags under the lock and sets the text when the
 * title bit or the full-refresh bit 0x2 is set. No observable is registered, so onFieldChange
 * always declines.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds a scrolling text layout. Only titleText carries an expression, and it shows the title.
 */
public class ScrollTextBinding extends TitleRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These ids fill slots 2 to 4; slots 0 and 1 are the tagged scroll view and title text.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.mp, 2);
        sViewsWithIds.put(R.id.bp, 3);
        sViewsWithIds.put(R.id.bo, 4);
    }
    // views
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView titleText;
    // dirty flag
    public long mDirtyFlags = -1L;

    public ScrollTextBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ScrollTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, since the title is a plain String that needs no listener.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[3]
            , (TitleToolbar) bindings[2]
        );
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bits in mDirtyFlags are 0x1 title and 0x2 full refresh; assigning 0x2 drops other
            // pending bits, and the 0x3 mask below still covers it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (25 == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With localFieldCount 0 no listener is ever registered, so there is nothing to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;

        // Example: setTitle(null) sets 0x1, 0x1 & 0x3 is non-zero, so setText runs even for a null
        // title.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
}
