/*
 * Binds a settings list. Each setter stores its value, ORs one dirty bit under the lock and
 * requests a rebind. executeBindings then copies and clears the bits and touches only the views
 * whose bit, or the full-rebind bit 0x100, is set. The two observables are also registered as
 * local fields 1 and 2, so their later set calls come back through onFieldChange and mark the
 * matching bit without a setter call.
 */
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
        // Example: R.id.cq maps to slot 13, which the constructor passes as the fifth LinearLayout
        // argument to the superclass, and R.id.co maps to slot 14, passed as the third.
        viewIdMap.put(R.id.mp, 12);
        viewIdMap.put(R.id.cq, 13);
        viewIdMap.put(R.id.co, 14);
    }

    /**
     * Dirty bits: 0x1 local field 0, 0x2 permissionGranted, 0x4 ignoringBatteryOptimization, 0x8 autoSync, 0x10
     * vibrate, 0x20 notificationSettingsSupported, 0x40 notify, 0x80 batteryOptimizationSupported, 0x100 full rebind. Starting at -1 sets
     * every bit until invalidateAll replaces it.
     */
    public long dirtyFlags = -1L;
    /**
     * Views kept here rather than in the superclass. The dividers are shown and hidden with their
     * rows, the two check boxes follow the observables, and scrollView is never changed after
     * construction.
     */
    public final NestedScrollView scrollView;
    public final View batteryOptimizationDivider;
    public final CheckBox batteryOptimizationCheckBox;
    public final CheckBox overlayPermissionCheckBox;
    public final View autoStartDivider;
    public final View backgroundWhitelistDivider;
    public final View miuiPermissionDivider;

    public ToggleListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 is the size of the bindings array; the constructor reads slots 0 to 14.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, viewIdMap));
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
        this.batteryOptimizationRow.setTag(null);
        this.autoStartRow.setTag(null);
        this.miuiPermissionRow.setTag(null);
        this.notificationSettingsRow.setTag(null);
        this.backgroundWhitelistRow.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.batteryOptimizationDivider = (View) bindings[10];
        this.batteryOptimizationDivider.setTag(null);
        this.batteryOptimizationCheckBox = (CheckBox) bindings[2];
        this.batteryOptimizationCheckBox.setTag(null);
        this.overlayPermissionCheckBox = (CheckBox) bindings[3];
        this.overlayPermissionCheckBox.setTag(null);
        this.autoStartDivider = (View) bindings[4];
        this.autoStartDivider.setTag(null);
        this.backgroundWhitelistDivider = (View) bindings[6];
        this.backgroundWhitelistDivider.setTag(null);
        this.miuiPermissionDivider = (View) bindings[8];
        this.miuiPermissionDivider.setTag(null);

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
        // Also true for the initial -1, before the constructor's invalidateAll runs.
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * A wrong-typed value fails its cast with a ClassCastException. A null passes the cast and is
     * stored; for a Boolean it later unboxes to false.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean bound = true;

        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout.
        if (18 == variableId) {
            // Each id here matches the id its setter passes to notifyPropertyChanged.
            setMiuiPermissionSupported((Boolean) value);
        } else if (12 == variableId) {
            // Variable 12 is only type-checked; its value is not used.
            ObservableBoolean unusedState = (ObservableBoolean) value;
        } else if (10 == variableId) {
            setBatteryOptimizationSupported((Boolean) value);
        } else if (35 == variableId) {
            setPermissionGranted((ObservableBoolean) value);
        } else if (11 == variableId) {
            setAutoStartSupported((Boolean) value);
        } else if (17 == variableId) {
            setIgnoringBatteryOptimization((ObservableBoolean) value);
        } else if (22 == variableId) {
            setBackgroundWhitelistSupported((Boolean) value);
        } else if (21 == variableId) {
            setNotificationSettingsSupported((Boolean) value);
        } else {
            bound = false;
        }
        return bound;
    }

    /**
     * Bit 0x8 is the one executeBindings tests with 0x108, which updates miuiPermissionRow and
     * miuiPermissionDivider.
     */
    @Override
    public void setMiuiPermissionSupported(Boolean value) {
        this.miuiPermissionSupported = value;
        synchronized(this) {
            dirtyFlags |= 0x8;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * Bit 0x80 feeds the 0x180 blocks, which update batteryOptimizationRow and
     * batteryOptimizationDivider.
     */
    @Override
    public void setBatteryOptimizationSupported(Boolean value) {
        this.batteryOptimizationSupported = value;
        synchronized(this) {
            dirtyFlags |= 0x80;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * Bit 0x2 feeds the 0x102 blocks, which set overlayPermissionCheckBox from the observable's
     * current value.
     */
    @Override
    public void setPermissionGranted(ObservableBoolean permissionGranted) {
        // Registering under local id 1 sends later changes of this observable through
        // onFieldChange to bit 0x2. A new observable takes over that slot.
        updateRegistration(1, permissionGranted);
        this.permissionGranted = permissionGranted;
        synchronized(this) {
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    /**
     * Bit 0x40 feeds the 0x140 blocks, which update autoStartRow, autoStartDivider and
     * backgroundWhitelistDivider together.
     */
    @Override
    public void setAutoStartSupported(Boolean value) {
        this.autoStartSupported = value;
        synchronized(this) {
            dirtyFlags |= 0x40;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Bit 0x4 feeds the 0x104 blocks, which set batteryOptimizationCheckBox.
     */
    @Override
    public void setIgnoringBatteryOptimization(ObservableBoolean ignoringBatteryOptimization) {
        // Same as permissionGranted, with local id 2 and bit 0x4.
        updateRegistration(2, ignoringBatteryOptimization);
        this.ignoringBatteryOptimization = ignoringBatteryOptimization;
        synchronized(this) {
            dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Bit 0x10 feeds the 0x110 blocks, which update backgroundWhitelistRow only; its divider
     * follows the autoStart value.
     */
    @Override
    public void setBackgroundWhitelistSupported(Boolean value) {
        this.backgroundWhitelistSupported = value;
        synchronized(this) {
            dirtyFlags |= 0x10;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    /**
     * Bit 0x20 feeds the 0x120 blocks, which update notificationSettingsRow and no divider.
     */
    @Override
    public void setNotificationSettingsSupported(Boolean value) {
        this.notificationSettingsSupported = value;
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

        // Every field is read into a local even when its bit is clear; only the masked blocks
        // below use them.
        Boolean miuiPermissionSupportedValue = this.miuiPermissionSupported;
        ObservableBoolean permissionGrantedValue = this.permissionGranted;
        Boolean backgroundWhitelistSupportedValue = this.backgroundWhitelistSupported;
        Boolean notificationSettingsSupportedValue = this.notificationSettingsSupported;
        Boolean autoStartSupportedValue = this.autoStartSupported;
        ObservableBoolean ignoringBatteryOptimizationValue = this.ignoringBatteryOptimization;
        Boolean batteryOptimizationSupportedValue = this.batteryOptimizationSupported;

        boolean miuiPermissionVisible = false;
        // Each mask pairs one variable's bit with 0x100. safeUnbox turns a null Boolean into
        // false, so an unset variable hides its rows. Example: after setNotificationSettingsSupported only 0x20 is set,
        // so only the 0x120 blocks run and notificationSettingsRow alone is updated.
        if ((dirtyFlags & 0x108) != 0) {
            // Example: setMiuiPermissionSupported(null) sets 0x8. 0x8 & 0x108 is nonzero,
            // safeUnbox gives false, and the row and its divider are hidden.
            miuiPermissionVisible = ViewDataBinding.safeUnbox(miuiPermissionSupportedValue);
        }

        boolean permissionGrantedChecked = false;
        if ((dirtyFlags & 0x102) != 0) {
            // A null observable leaves the box unchecked.
            if (permissionGrantedValue != null) {
                // The observable's value is read now, not when it was set, so a set() made after
                // registration is picked up on this pass.
                permissionGrantedChecked = permissionGrantedValue.get();
            }
        }

        boolean backgroundWhitelistVisible = false;
        if ((dirtyFlags & 0x110) != 0) {
            backgroundWhitelistVisible = ViewDataBinding.safeUnbox(backgroundWhitelistSupportedValue);
        }

        boolean notificationSettingsVisible = false;
        if ((dirtyFlags & 0x120) != 0) {
            notificationSettingsVisible = ViewDataBinding.safeUnbox(notificationSettingsSupportedValue);
        }

        boolean autoStartVisible = false;
        if ((dirtyFlags & 0x140) != 0) {
            autoStartVisible = ViewDataBinding.safeUnbox(autoStartSupportedValue);
        }

        boolean ignoringBatteryOptimizationChecked = false;
        if ((dirtyFlags & 0x104) != 0) {
            if (ignoringBatteryOptimizationValue != null) {
                ignoringBatteryOptimizationChecked = ignoringBatteryOptimizationValue.get();
            }
        }

        boolean batteryOptimizationVisible = false;
        if ((dirtyFlags & 0x180) != 0) {
            batteryOptimizationVisible = ViewDataBinding.safeUnbox(batteryOptimizationSupportedValue);
        }

        // A view is touched only when its bit is set. Rows whose bit is clear keep their current
        // state, even though their local here is still false.
        if ((dirtyFlags & 0x180) != 0) {
            CompatUtils.setVisible(this.batteryOptimizationRow, batteryOptimizationVisible);
            CompatUtils.setVisible(this.batteryOptimizationDivider, batteryOptimizationVisible);
        }

        if ((dirtyFlags & 0x140) != 0) {
            CompatUtils.setVisible(this.autoStartRow, autoStartVisible);
            CompatUtils.setVisible(this.autoStartDivider, autoStartVisible);
            // backgroundWhitelistDivider takes autoStartVisible, so it changes only on bit 0x40 or
            // 0x100, not on 0x10.
            CompatUtils.setVisible(this.backgroundWhitelistDivider, autoStartVisible);
        }

        if ((dirtyFlags & 0x108) != 0) {
            CompatUtils.setVisible(this.miuiPermissionRow, miuiPermissionVisible);
            CompatUtils.setVisible(this.miuiPermissionDivider, miuiPermissionVisible);
        }

        if ((dirtyFlags & 0x120) != 0) {
            CompatUtils.setVisible(this.notificationSettingsRow, notificationSettingsVisible);
        }
        if ((dirtyFlags & 0x110) != 0) {
            CompatUtils.setVisible(this.backgroundWhitelistRow, backgroundWhitelistVisible);
        }

        if ((dirtyFlags & 0x104) != 0) {
            // CompoundButtonBindingAdapter.setChecked does nothing when the box already has that
            // state, so an unchanged value does not fire a checked-change listener again.
            CompoundButtonBindingAdapter.setChecked(this.batteryOptimizationCheckBox, ignoringBatteryOptimizationChecked);
        }

        if ((dirtyFlags & 0x102) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.overlayPermissionCheckBox, permissionGrantedChecked);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true lets the framework request a rebind for the bit just set.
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

    /**
     * Local id 1 is permissionGranted; setting 0x2 makes the next pass recompute
     * overlayPermissionCheckBox.
     */
    public final boolean onChangeSecondField(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }

    /**
     * Local id 2 is ignoringBatteryOptimization; setting 0x4 makes the next pass recompute
     * batteryOptimizationCheckBox.
     */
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
