/*
 * Binds a WebDAVConfig and an ObservableBoolean to a configuration screen. The config's display
 * name, account and url fill three text views, and the boolean sets the switch's checked state.
 * Setters store the variable, OR a bit into dirtyFlags and request a rebind, and the registered
 * boolean also reports its own changes through onFieldChange. The bits are 0x1 enabled state, 0x4
 * config and 0x8 full rebind. executeBindings clears them under the lock and updates only the
 * views whose mask they hit.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;


import com.lornelio.malt.api.model.WebDAVConfig;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class WebDavConfigBinding extends WebDavRefreshBinding {
    /**
     * Lists the views found by id and gives them slots 5 to 13 of the fourteen-slot bindings
     * array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mp, 5);
        sViewsWithIds.put(R.id.ju, 6);
        sViewsWithIds.put(R.id.kc, 7);
        sViewsWithIds.put(R.id.ob, 8);
        sViewsWithIds.put(R.id.nw, 9);
        sViewsWithIds.put(R.id.pa, 10);
        sViewsWithIds.put(R.id.n9, 11);
        sViewsWithIds.put(R.id.o8, 12);
        sViewsWithIds.put(R.id.js, 13);
    }

    public final LinearLayout container;
    public final Switch enableSwitch;
    public final TextView nameText;
    public final TextView accountText;
    public final TextView urlText;
    public long dirtyFlags = -1;

    public WebDavConfigBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills fourteen slots, 0 to 13. Slots 0 to 4 are the container, the switch
        // and the three texts this class binds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    // Views are mapped once and handed to this constructor.
    private WebDavConfigBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 5 to 13 fill the base class. Text is written to nameText, accountText and
        // urlText (slots 2 to 4), not to the base's backupText, restoreText or localRestoreText.
        super(bindingComponent, root, 1,
                (RecyclerView) bindings[13],
                (SmartRefreshLayout) bindings[6],
                (LinearLayout) bindings[7],
                (TitleToolbar) bindings[5],
                (TextView) bindings[11],
                (TextView) bindings[9],
                (TextView) bindings[12],
                (TextView) bindings[8],
                (LinearLayout) bindings[10]
        );
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.enableSwitch = (Switch) bindings[1];
        this.enableSwitch.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        this.accountText = (TextView) bindings[3];
        this.accountText.setTag(null);
        this.urlText = (TextView) bindings[4];
        this.urlText.setTag(null);
        // Stores this binding on the root view under the data binding tag, so the binding can be
        // looked up from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is included in both masks checked by executeBindings, 0x9 and 0xc, so a full
            // rebind refreshes the switch and all three texts.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 20 and 33 route to setEnabledState and setConfig, and unknown ids return false.
        if (25 == variableId) {
            String text = (String) variable;
        } else if (20 == variableId) {
            setEnabledState((ObservableBoolean) variable);
        } else if (33 == variableId) {
            setConfig((WebDAVConfig) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, the slot that setEnabledState registers; any other id returns
        // false.
        switch (localFieldId) {
            case 0: {
                ObservableBoolean switchEnabled = (ObservableBoolean) object;
                return onChangeSwitchEnabled(fieldId);
            }
        }
        return false;
    }

    public final boolean onChangeSwitchEnabled(int fieldId) {
        // A change notice with field id 0 sets 0x1, the same bit setEnabledState sets. Returning
        // true makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;

    }

    @Override
    public void setEnabledState(ObservableBoolean enabledState) {
        // Registering first moves the slot-0 listener from any previous observable to this one, so
        // only the current object can later mark the switch dirty.
        updateRegistration(0, enabledState);
        this.enabledState = enabledState;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setConfig(WebDAVConfig config) {
        // config is not registered as an observable here. Later edits to its fields appear only
        // after another setConfig or invalidateAll.
        this.config = config;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String urlTextStr = null;
        boolean switchEnabledFlag = false;
        String displayNameStr = null;
        String accountTextStr = null;
        final ObservableBoolean enabledState = this.enabledState;
        final WebDAVConfig config = this.config;
        // Example: setConfig leaves 0x4, which matches 0xc but not 0x9, so only the three texts
        // are rewritten and the switch keeps its state.
        if ((dirtyFlags & 0x9L) != 0) {

            // A null enabledState leaves the flag false, which unchecks the switch.
            if (enabledState != null) {
                switchEnabledFlag = enabledState.get();
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // A null config leaves all three strings null before they are written to the views.
            if (config != null) {
                urlTextStr = config.url;
                displayNameStr = config.getDisplayName();
                accountTextStr = config.account;
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.enableSwitch, switchEnabledFlag);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.nameText, displayNameStr);
            TextViewBindingAdapter.setText(this.accountText, accountTextStr);
            TextViewBindingAdapter.setText(this.urlText, urlTextStr);
        }
    }
}
