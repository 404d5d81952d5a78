/*
 * Abstract binding base for a settings screen of permission and battery rows. It keeps seven row
 * layouts and declares setters for two ObservableBoolean states and five Boolean support flags. A
 * concrete subclass implements those setters and binds the values.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class ToggleListBinding extends ViewDataBinding {
    public final LinearLayout overlayPermissionRow;
    public final LinearLayout notificationSettingsRow;
    public final LinearLayout batteryOptimizationRow;
    public final LinearLayout instructionsRow;
    public final LinearLayout autoStartRow;

    public final LinearLayout backgroundWhitelistRow;

    public final LinearLayout miuiPermissionRow;

    /**
     * The two ObservableBoolean fields can notify observers of later changes. The Boolean flags
     * are plain values that change only through their setters.
     */
    public ObservableBoolean ignoringBatteryOptimization;

    public ObservableBoolean permissionGranted;

    /**
     * Boxed Boolean, so each flag has three states: true, false, or null when never set.
     */
    public Boolean backgroundWhitelistSupported;

    public Boolean miuiPermissionSupported;

    public Boolean batteryOptimizationSupported;

    public Boolean notificationSettingsSupported;

    public Boolean autoStartSupported;

    /**
     * Rows are stored in parameter order, batteryOptimizationRow to backgroundWhitelistRow in the same order.
     */
    public ToggleListBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout batteryOptimizationRow, LinearLayout autoStartRow, LinearLayout instructionsRow, LinearLayout miuiPermissionRow,
                                LinearLayout overlayPermissionRow, LinearLayout notificationSettingsRow, LinearLayout backgroundWhitelistRow, TitleToolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.batteryOptimizationRow = batteryOptimizationRow;
        this.autoStartRow = autoStartRow;
        this.instructionsRow = instructionsRow;
        this.miuiPermissionRow = miuiPermissionRow;
        this.overlayPermissionRow = overlayPermissionRow;
        this.notificationSettingsRow = notificationSettingsRow;
        this.backgroundWhitelistRow = backgroundWhitelistRow;
    }

    /**
     * Every setter is abstract, so storing the value, marking it dirty and scheduling a rebind are
     * left to the subclass.
     */
    public abstract void setPermissionGranted(ObservableBoolean permissionGranted);

    public abstract void setIgnoringBatteryOptimization(ObservableBoolean ignoringBatteryOptimization);

    public abstract void setAutoStartSupported(Boolean autoStartSupported);

    public abstract void setMiuiPermissionSupported(Boolean miuiPermissionSupported);

    public abstract void setNotificationSettingsSupported(Boolean notificationSettingsSupported);

    public abstract void setBatteryOptimizationSupported(Boolean batteryOptimizationSupported);

    public abstract void setBackgroundWhitelistSupported(Boolean backgroundWhitelistSupported);
}
