package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

/**
 * Binds the settings layout. Five Boolean variables each show or hide rows, and two
 * ObservableBoolean variables check the two boxes.
 */
public class ToggleListBindingImpl extends ToggleListBinding {

    /**
     * Maps view ids to slots in the bindings array. Slots 12 to 14 are the toolbar and two rows
     * handed to the superclass.
     */
    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.mp, 12);
        viewIdMap.put(R.id.cq, 13);
        viewIdMap.put(R.id.co, 14);
    }

    /**
     * Dirty bits: 0x1 local field 0, 0x2 expandedState, 0x4 selectedState, 0x8 autoSync, 0x10
     * vibrate, 0x20 wifiOnly, 0x40 notify, 0x80 darkMode, 0x100 full rebind. Starting at -1 sets
     * every bit until invalidateAll replaces it.
     */
    public long dirtyFlags = -1L;
    public final NestedScrollView scrollView;
    public final View separatorView;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final View firstRowView;
    public final View secondRowView;
    public final View thirdRowView;

    public ToggleListBindingImpl(DataBindingComponent cmp, View v) {
        // 15 is the size of the bindings array; the constructor reads slots 0 to 14.
        this(cmp, v, ViewDataBinding.mapBindings(cmp, v, 15, null, viewIdMap));
    }

    private ToggleListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of local observable fields, ids 0 to 2, matching the cases in
        // onFieldChange.
        super(bindingComponent, root, 3,
                (LinearLayout) bindings[11],

                (LinearLayout) bindings[5],
                (LinearLayout) bindings[14],

                (LinearLayout) bindings[9],
                (LinearLayout) bindings[13],

                (LinearLayout) bindings[1],
                (LinearLayout) bindings[7],

                (TitleToolbar) bindings[12]);

        // Views.
        this.firstRow.setTag(null);
        this.secondRow.setTag(null);
        this.fourthRow.setTag(null);
        this.sixthRow.setTag(null);
        this.seventhRow.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.separatorView = (View) bindings[10];
        this.separatorView.setTag(null);
        this.firstCheckBox = (CheckBox) bindings[2];
        this.firstCheckBox.setTag(null);
        this.secondCheckBox = (CheckBox) bindings[3];
        this.secondCheckBox.setTag(null);
        this.firstRowView = (View) bindings[4];
        this.firstRowView.setTag(null);
        this.secondRowView = (View) bindings[6];
        this.secondRowView.setTag(null);
        this.thirdRowView = (View) bindings[8];
        this.thirdRowView.setTag(null);

        // Tag.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);

        // Dirty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, not OR: 0x100 alone is enough because every mask in
            // executeBindings includes it.
            dirtyFlags = 0x100;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int var, Object value) {
        boolean bound = true;

        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout.
        if (18 == var) {
            setAutoSyncEnabled((Boolean) value);
        } else if (12 == var) {
            // Variable 12 is only type-checked; its value is not used.
            ObservableBoolean unusedState = (ObservableBoolean) value;
        } else if (10 == var) {
            setDarkMode((Boolean) value);
        } else if (35 == var) {
            setExpandedState((ObservableBoolean) value);
        } else if (11 == var) {
            setNotifyEnabled((Boolean) value);
        } else if (17 == var) {
            setSelectedState((ObservableBoolean) value);
        } else if (22 == var) {
            setVibrateEnabled((Boolean) value);
        } else if (21 == var) {
            setWifiOnly((Boolean) value);
        } else {
            bound = false;
        }
        return bound;
    }

    @Override
    public void setAutoSyncEnabled(Boolean value) {
        this.autoSyncEnabled = value;
        synchronized(this) {
            dirtyFlags |= 0x8;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setDarkMode(Boolean value) {
        this.darkMode = value;
        synchronized(this) {
            dirtyFlags |= 0x80;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setExpandedState(ObservableBoolean e) {
        // Registering under local id 1 sends later changes of this observable through
        // onFieldChange to bit 0x2. A new observable takes over that slot.
        updateRegistration(1, e);
        this.expandedState = e;
        synchronized(this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void setNotifyEnabled(Boolean value) {
        this.notifyEnabled = value;
        synchronized(this) {
            dirtyFlags |= 0x40;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setSelectedState(ObservableBoolean e) {
        // Same as expandedState, with local id 2 and bit 0x4.
        updateRegistration(2, e);
        this.selectedState = e;
        synchronized(this) {
            dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setVibrateEnabled(Boolean value) {
        this.vibrateEnabled = value;
        synchronized(this) {
            dirtyFlags |= 0x10;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setWifiOnly(Boolean value) {
        this.wifiOnly = value;
        synchronized(this) {
            dirtyFlags |= 0x20;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during the bind sets
        // its bit again, which brings another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        Boolean autoSyncEnabledValue = this.autoSyncEnabled;
        ObservableBoolean expandedStateValue = this.expandedState;
        Boolean vibrateEnabledValue = this.vibrateEnabled;
        Boolean wifiOnlyValue = this.wifiOnly;
        Boolean notifyEnabledValue = this.notifyEnabled;
        ObservableBoolean selectedStateValue = this.selectedState;
        Boolean darkModeValue = this.darkMode;

        boolean autoSyncVisible = false;
        // Each mask pairs one variable's bit with 0x100. safeUnbox turns a null Boolean into
        // false, so an unset variable hides its rows. Example: after setWifiOnly only 0x20 is set,
        // so only the 0x120 blocks run and sixthRow alone is updated.
        if ((dirtyFlags & 0x108) != 0) {
            autoSyncVisible = ViewDataBinding.safeUnbox(autoSyncEnabledValue);
        }

        boolean isCheck2Value = false;
        if ((dirtyFlags & 0x102) != 0) {
            // A null observable leaves the box unchecked.
            if (expandedStateValue != null) {
                isCheck2Value = expandedStateValue.get();
            }
        }

        boolean vibrateRowVisible = false;
        if ((dirtyFlags & 0x110) != 0) {
            vibrateRowVisible = ViewDataBinding.safeUnbox(vibrateEnabledValue);
        }

        boolean wifiRowVisible = false;
        if ((dirtyFlags & 0x120) != 0) {
            wifiRowVisible = ViewDataBinding.safeUnbox(wifiOnlyValue);
        }

        boolean notifyRowVisible = false;
        if ((dirtyFlags & 0x140) != 0) {
            notifyRowVisible = ViewDataBinding.safeUnbox(notifyEnabledValue);
        }

        boolean isCheck1Value = false;
        if ((dirtyFlags & 0x104) != 0) {
            if (selectedStateValue != null) {
                isCheck1Value = selectedStateValue.get();
            }
        }

        boolean darkModeVisible = false;
        if ((dirtyFlags & 0x180) != 0) {
            darkModeVisible = ViewDataBinding.safeUnbox(darkModeValue);
        }

        // A view is touched only when its bit is set. Rows whose bit is clear keep their current
        // state, even though their local here is still false.
        if ((dirtyFlags & 0x180) != 0) {
            CompatUtils.setVisible(this.firstRow, darkModeVisible);
            CompatUtils.setVisible(this.separatorView, darkModeVisible);
        }

        if ((dirtyFlags & 0x140) != 0) {
            CompatUtils.setVisible(this.secondRow, notifyRowVisible);
            CompatUtils.setVisible(this.firstRowView, notifyRowVisible);
            CompatUtils.setVisible(this.secondRowView, notifyRowVisible);
        }

        if ((dirtyFlags & 0x108) != 0) {
            CompatUtils.setVisible(this.fourthRow, autoSyncVisible);
            CompatUtils.setVisible(this.thirdRowView, autoSyncVisible);
        }

        if ((dirtyFlags & 0x120) != 0) {
            CompatUtils.setVisible(this.sixthRow, wifiRowVisible);
        }
        if ((dirtyFlags & 0x110) != 0) {
            CompatUtils.setVisible(this.seventhRow, vibrateRowVisible);
        }

        if ((dirtyFlags & 0x104) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, isCheck1Value);
        }

        if ((dirtyFlags & 0x102) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, isCheck2Value);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Unknown local field ids return false and mark nothing.
        switch (localFieldId) {
            case 0 : {
                ObservableBoolean observable = (ObservableBoolean) object;
                changed = onChangeFirstField(fieldId);
                break;
            }
            case 1 : {
                ObservableBoolean observable = (ObservableBoolean) object;
                changed = onChangeSecondField(fieldId);
                break;
            }
            case 2 : {
                ObservableBoolean observable = (ObservableBoolean) object;
                changed = onChangeThirdField(fieldId);
                break;
            }
        }
        return changed;
    }

    public final boolean onChangeFirstField(int fieldId) {
        // Only field id 0 marks the binding dirty; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeSecondField(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeThirdField(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
}
