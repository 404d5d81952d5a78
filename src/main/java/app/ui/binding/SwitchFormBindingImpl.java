/*
 * Switches a form between two sets of visible views from one ObservableBoolean. setState registers
 * for the observable's changes and schedules a rebind. A later change comes back through
 * onFieldChange and onStateChanged, which mark bit 1. executeBindings then reads the value and
 * passes it, or its negation, to the visibility helpers of six views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.views.FixedTextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;

public class SwitchFormBindingImpl extends SwitchFormBinding {
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public final LinearLayout containerLayout;
    public final TextInputLayout inputLayout;
    public long dirtyFlags = -1L;

    static {
        // Ids fill slots 7 to 9 for the three inputs; slots 1 to 6 and the root in slot 0 come
        // from layout tags.
        viewIdMap.put(R.id.ea, 7);
        viewIdMap.put(R.id.eg, 8);
        viewIdMap.put(R.id.ee, 9);
    }

    public SwitchFormBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 10, null, viewIdMap));
    }

    private SwitchFormBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        // One local field: the observable state, tracked as field 0. Slot 7 becomes codeInput,
        // slot 9 emailInput and slot 8 passwordInput.
        super(_bindingComponent, _root, 1,
            (FixedTextInputEditText) bindings[7],
            (FixedTextInputEditText) bindings[9],
            (FixedTextInputEditText) bindings[8],
            (TextView) bindings[4],
            (TextView) bindings[3],
            (TextView) bindings[2],
            (TextView) bindings[5],
            (TextView) bindings[6]
        );

        // Binding tags are cleared once mapped, and the root then carries this binding under
        // androidx.databinding.library.R.id.dataBinding.
        containerLayout = (LinearLayout) bindings[0];
        containerLayout.setTag(null);
        inputLayout = (TextInputLayout) bindings[1];
        inputLayout.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        hintText.setTag(null);
        linkText.setTag(null);
        actionText.setTag(null);
        _root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean ret = false;
        if (13 == variableId) {
            ret = true;
            setState((ObservableBoolean) value);
        }
        return ret;
    }

    public final boolean onStateChanged(int i) {
        boolean ret = false;
        // An ObservableBoolean reports set() with field id 0, the id for any change, so only that
        // case dirties the binding. Returning true makes ViewDataBinding request the rebind.
        if (i == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            ret = true;
        }
        return ret;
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
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setState(ObservableBoolean state) {
        // Must come first so the listener moves from the old observable to the new one; with null
        // the old listener is dropped and nothing is watched.
        updateRegistration(0, state);
        this.state = state;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        boolean stateOff, stateOn;
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }

        final ObservableBoolean state = this.state;
        final long flag = flags & 0x3L;
        stateOn = false;
        // A null state counts as off. Example: with state true, stateOn is true, so inputLayout,
        // titleText, subtitleText and actionText receive true and hintText and linkText receive
        // false.
        if (flag != 0L) {
            if (state != null) {
                stateOn = state.get();
            }
            stateOff = !stateOn;
        } else {
            stateOff = stateOn;
        }

        if (flag != 0L) {
            CompatUtils.setGone(inputLayout, stateOn);
            CompatUtils.setVisible(titleText, stateOn);
            CompatUtils.setVisible(subtitleText, stateOn);
            CompatUtils.setVisible(hintText, stateOff);
            CompatUtils.setVisible(linkText, stateOff);
            CompatUtils.setVisible(actionText, stateOn);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the state registered in setState; any other id is not tracked.
        switch (localFieldId) {
            case 0:
                return onStateChanged(fieldId);
        }
        return false;
    }
}
