package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

/**
 * Abstract base for a settings screen of seven toggle rows. The abstract setters are implemented
 * by a concrete subclass.
 */
public abstract class ToggleListBinding extends ViewDataBinding {
    public final LinearLayout fifthRow;
    public final LinearLayout sixthRow;
    public final LinearLayout firstRow;
    public final LinearLayout thirdRow;
    public final LinearLayout secondRow;

    public final LinearLayout seventhRow;

    public final LinearLayout fourthRow;

    public ObservableBoolean selectedState;

    public ObservableBoolean expandedState;

    /**
     * Boxed flags can be null, which is distinct from false.
     */
    public Boolean vibrateEnabled;

    public Boolean autoSyncEnabled;

    public Boolean darkMode;

    public Boolean wifiOnly;

    public Boolean notifyEnabled;

    /**
     * Rows are stored in parameter order, listItem as firstRow through notifyBtn as seventhRow.
     */
    public ToggleListBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout listItem, LinearLayout vibrateBtn, LinearLayout syncBtn, LinearLayout wifiBtn,
                                LinearLayout darkModeBtn, LinearLayout toggleEntry, LinearLayout notifyBtn, TitleToolbar TitleBar) {
        super(bindingComponent, root, localFieldCount);
        this.firstRow = listItem;
        this.secondRow = vibrateBtn;
        this.thirdRow = syncBtn;
        this.fourthRow = wifiBtn;
        this.fifthRow = darkModeBtn;
        this.sixthRow = toggleEntry;
        this.seventhRow = notifyBtn;
    }

    public abstract void setExpandedState(ObservableBoolean State);

    public abstract void setSelectedState(ObservableBoolean State);

    public abstract void setNotifyEnabled(Boolean Flag);

    public abstract void setAutoSyncEnabled(Boolean Flag);

    public abstract void setWifiOnly(Boolean Flag);

    public abstract void setDarkMode(Boolean Flag);

    public abstract void setVibrateEnabled(Boolean Flag);
}
