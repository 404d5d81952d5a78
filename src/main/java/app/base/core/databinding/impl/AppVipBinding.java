/*
 * Gives typed access to the VIP screen's root layout and toolbar, found once through mapBindings.
 * It also registers itself as the root's binding tag so the binding can be looked up from the
 * view. With no observables and no variables, the dirty flag only records whether the first pass
 * has run.
 */
package app.base.core.databinding.impl;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

/**
 * Binding of the VIP layout (act_app_vip). It has no variables and no observables; it only keeps
 * the root and the toolbar, and executeBindings just clears the pending flag.
 */
public class AppVipBinding extends ViewDataBinding {

    /**
     * The toolbar is found by id into slot 1; slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 1 must stay below the 2 passed to mapBindings.
        sViewsWithIds.put(R.id.mp, 1);
    }

    public final LinearLayout rootLayout;

    public final TitleToolbar toolbar;

    public long mDirtyFlags = -1L;

    public AppVipBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private AppVipBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With zero observable slots nothing is ever registered, so onFieldChange never receives a
        // change to report.
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root had a binding tag to clear; the toolbar was found by id.
        this.rootLayout.setTag(null);
        this.toolbar = (TitleToolbar) bindings[1];
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single full-rebind bit; with nothing to bind it only keeps hasPendingBindings true
            // until the first pass.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables; every id is accepted and ignored.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
