/*
 * Binds an input row that has no variables. Construction maps the layout's views into slots, keeps
 * the root container and marks the binding dirty. Later binding passes only clear that flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import androidx.databinding.DataBindingComponent;

public class InputBinding extends InputBaseBinding  {

    /**
     * Maps view ids to slots in the array that mapBindings fills: slot 1 becomes the edit field
     * and slot 2 the label.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ea, 1);
        sViewsWithIds.put(R.id.oc, 2);
    }
    public final LinearLayout rootContainer;

    public InputBinding(DataBindingComponent bindingComponent, View root) {
        // Asks for three slots. Slot 0 is filled with the root container, and slots 1 and 2 are
        // filled through the id map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private InputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootContainer = (LinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        // Tagging the root with this object lets the data binding library find the binding again
        // from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces, rather than ORs, the all-ones value set at field initialisation, so after
            // construction the only pending bit is 0x1.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for every id, although no variable is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound to variables here, so a pass only clears the pending bit and
            // hasPendingBindings then reports false.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    public long mDirtyFlags = 0xffffffffffffffffL;
}
