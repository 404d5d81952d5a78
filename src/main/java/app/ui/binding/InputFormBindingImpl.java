/*
 * Finds the form's views in its root and wires them into InputFormBinding; no data is bound. The
 * constructor maps five slots, passes four of them up and keeps the root. executeBindings only
 * clears the dirty flag, so nothing stays pending after the first rebind.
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

public class InputFormBindingImpl extends InputFormBinding {
    /**
     * Any view not listed here, such as the root, must carry a layout tag for mapBindings to find
     * it.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    static {
        // The root is slot 0. Slot 3 becomes oldPasswordInput and slot 2 becomes newPasswordInput, which is the
        // reverse of the id order.
        viewIdMap.put(R.id.mp, 1);
        viewIdMap.put(R.id.em, 2);
        viewIdMap.put(R.id.ed, 3);
        viewIdMap.put(R.id.oc, 4);
    }

    public InputFormBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        // Five slots cover the root plus the four ids. A view the layout lacks leaves its slot
        // null, and the cast still passes, so the fault only shows when that field is first used.
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 5, null, viewIdMap));
    }

    private InputFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        super(_bindingComponent, _root, 0,
            (EditText) bindings[3],
            (EditText) bindings[2],
            (TitleToolbar) bindings[1],
            (TextView) bindings[4]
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
            // One bit is enough since no variable is tracked; it replaces the initial -1 during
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
