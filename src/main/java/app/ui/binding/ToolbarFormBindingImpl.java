/*
 * Finds the form's views in its root and hands them to ToolbarFormBinding. No data is bound, so
 * executeBindings just clears the dirty flag set by invalidateAll, and no work stays pending after
 * one rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import androidx.databinding.DataBindingComponent;

public class ToolbarFormBindingImpl extends ToolbarFormBinding {
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    static {
        // Slot 0, the root, comes from its layout tag; the eight ids fill slots 1 to 8.
        viewIdMap.put(R.id.mp, 1);
        viewIdMap.put(R.id.ek, 2);
        viewIdMap.put(R.id.ol, 3);
        viewIdMap.put(R.id.eh, 4);
        viewIdMap.put(R.id.ny, 5);
        viewIdMap.put(R.id.nz, 6);
        viewIdMap.put(R.id.ec, 7);
        viewIdMap.put(R.id.nx, 8);
    }

    public ToolbarFormBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 9, null, viewIdMap));
    }

    private ToolbarFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        // Slots map as 7 webUrlInput, 4 linkInput, 2 tokenInput, 1 toolbar, 8 extraButton, 5
        // webButton, 6 linkButton, 3 tokenButton. The argument order here, not the id order, fixes
        // which view each field receives.
        super(_bindingComponent, _root, 0,
            (EditText) bindings[7],
            (EditText) bindings[4],
            (EditText) bindings[2],
            (TitleToolbar) bindings[1],
            (TextView) bindings[8],
            (TextView) bindings[5],
            (TextView) bindings[6],
            (TextView) bindings[3]
        );

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        _root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L)
                return true;
            else
                return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // A single bit suffices with no variables; it replaces the initial -1 during
            // construction, so hasPendingBindings is true until the first rebind.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
