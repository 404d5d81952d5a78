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
     * Rows are stored in parameter order, firstRow to seventhRow in the same order.
     */
    public ToggleListBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout firstRow, LinearLayout secondRow, LinearLayout thirdRow, LinearLayout fourthRow,
                                LinearLayout fifthRow, LinearLayout sixthRow, LinearLayout seventhRow, TitleToolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
    }

    public abstract void setExpandedState(ObservableBoolean expandedState);

    public abstract void setSelectedState(ObservableBoolean selectedState);

    public abstract void setNotifyEnabled(Boolean notifyEnabled);

    public abstract void setAutoSyncEnabled(Boolean autoSyncEnabled);

    public abstract void setWifiOnly(Boolean wifiOnly);

    public abstract void setDarkMode(Boolean darkMode);

    public abstract void setVibrateEnabled(Boolean vibrateEnabled);
}
