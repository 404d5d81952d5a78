/*
 * Drives the settings screen from nine observables: eight booleans set the checked state of eight
 * switches, and one int picks the theme label. Setters and observable change events both set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and rewrites only the views whose own bit, or the full-rebind bit, is set. The view fields
 * live in SettingsBinding and are filled from the slot array that mapBindings builds, so slot
 * numbers must agree across the id table, the layout's binding tags and the casts in the private
 * constructor.
 */
package app.base.core.databinding.impl;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import app.ui.binding.SettingsBinding;
import me.grantland.widget.AutofitTextView;

/**
 * Binds the app settings layout (act_app_settings). Each switch follows the ObservableBoolean of
 * the same name, and the theme text shows the name of the theme mode themeIndex holds (R.array.b,
 * the list the theme dialog offers). The rows carry no expressions; AppSettingsAct tells them
 * apart by id only.
 */
public class AppSettingsBinding extends SettingsBinding {

    /**
     * Rows, toolbar and tinted icon are found by id into slots 10 to 23. Slots 0 to 9 are the
     * root, the eight switches and the theme text, found by binding tag.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // A slot moved here must also move in the super call of the private constructor. Otherwise
        // the cast there throws ClassCastException or hands SettingsBinding the wrong view. Every
        // slot must stay below the 24 passed to mapBindings.
        sViewsWithIds.put(R.id.mp, 10);
        sViewsWithIds.put(R.id.br, 11);
        sViewsWithIds.put(R.id.bs, 12);
        sViewsWithIds.put(R.id.ba, 13);
        sViewsWithIds.put(R.id.bb, 14);
        sViewsWithIds.put(R.id.be, 15);
        sViewsWithIds.put(R.id.bn, 16);
        sViewsWithIds.put(R.id.bh, 17);
        sViewsWithIds.put(R.id.bi, 18);
        sViewsWithIds.put(R.id.b9, 19);
        sViewsWithIds.put(R.id.bl, 20);
        sViewsWithIds.put(R.id.bm, 21);
        sViewsWithIds.put(R.id.bd, 22);
        sViewsWithIds.put(R.id.gc, 23);
    }

    /**
     * Slot 0 is kept here and not passed to SettingsBinding, which receives only slots 1 to 23.
     */
    public final LinearLayout rootLayout;

    /**
     * Dirty bits: 0x1 galreTo, 0x2 showDefault, 0x4 darkMode, 0x8 hiddenApp, 0x10 openClipboard, 0x20
     * showImage, 0x40 adFilter, 0x80 themeIndex, 0x100 autoSaveBox, 0x200 full rebind. Each
     * observable is registered under the local field of the same order, 0 to 8.
     */
    public long mDirtyFlags = -1L;

    /**
     * mapBindings walks root once, filling slots by binding tag and by sViewsWithIds; the private
     * constructor then unpacks the array.
     */
    public AppSettingsBinding(DataBindingComponent bindingComponent, View root) {
        // 24 slots, 0 to 23.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, sViewsWithIds));
    }

    /**
     * The argument order is fixed by SettingsBinding's constructor: rows 11 to 22, the icon at 23,
     * switches 1 to 8, the toolbar at 10 and the theme text at 9.
     */
    private AppSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine observable slots, one per setter.
        super(bindingComponent, root, 9
            , (LinearLayout) bindings[11]
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[20]
            , (LinearLayout) bindings[21]
            , (LinearLayout) bindings[22]
            , (ImageView) bindings[23]
            , (Switch) bindings[1]
            , (Switch) bindings[2]
            , (Switch) bindings[3]
            , (Switch) bindings[4]
            , (Switch) bindings[5]
            , (Switch) bindings[6]
            , (Switch) bindings[7]
            , (Switch) bindings[8]
            , (TitleToolbar) bindings[10]
            , (AutofitTextView) bindings[9]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The binding tags were only needed by mapBindings to find these views; clearing them
        // leaves each view's tag free again.
        this.rootLayout.setTag(null);
        this.switchAdFilter.setTag(null);
        this.switchAutoSaveBox.setTag(null);
        this.switchOpenClipboard.setTag(null);
        this.switchHiddenApp.setTag(null);
        this.switchShowDefault.setTag(null);
        this.switchShowImage.setTag(null);
        this.switchDark.setTag(null);
        this.switchGalreTo.setTag(null);
        this.themeText.setTag(null);
        // DataBindingUtil.getBinding(root) finds this binding through this tag.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The first pass then sets every switch and the theme text even before any setter runs.
        // With null observables, that means every switch off and the text cleared.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x200 is in every mask in executeBindings, so one pass rewrites every bound view.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit is a change that executeBindings has not yet consumed.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Each id must match the one its setter passes to notifyPropertyChanged. Unmatched ids
        // return false.
        if (6 == variableId) {
            // A variable of the wrong type throws ClassCastException here instead of returning
            // false.
            setGalreTo((ObservableBoolean) variable);
        } else if (8 == variableId) {
            setShowDefault((ObservableBoolean) variable);
        } else if (10 == variableId) {
            setDarkMode((ObservableBoolean) variable);
        } else if (21 == variableId) {
            setHiddenApp((ObservableBoolean) variable);
        } else if (14 == variableId) {
            setOpenClipboard((ObservableBoolean) variable);
        } else if (19 == variableId) {
            setShowImage((ObservableBoolean) variable);
        } else if (23 == variableId) {
            setAdFilter((ObservableBoolean) variable);
        } else if (26 == variableId) {
            setThemeIndex((ObservableInt) variable);
        } else if (28 == variableId) {
            setAutoSaveBox((ObservableBoolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    // Each setter registers the observable first, so later set() calls reach onFieldChange
    // without the setter being called again.

    @Override
    public void setGalreTo(ObservableBoolean galreTo) {
        // Registration replaces the listener held in slot 0. For example, after setGalreTo(x), a
        // later x.set(true) reaches onFieldChange with local id 0 and sets bit 0x1.
        updateRegistration(0, galreTo);
        this.galreTo = galreTo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setShowDefault(ObservableBoolean showDefault) {
        updateRegistration(1, showDefault);
        this.showDefault = showDefault;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setDarkMode(ObservableBoolean darkMode) {
        updateRegistration(2, darkMode);
        // The field is named darkModeEnabled, unlike the setter, and executeBindings reads the
        // field.
        this.darkModeEnabled = darkMode;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setHiddenApp(ObservableBoolean hiddenApp) {
        updateRegistration(3, hiddenApp);
        this.hiddenApp = hiddenApp;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setOpenClipboard(ObservableBoolean openClipboard) {
        updateRegistration(4, openClipboard);
        this.openClipboard = openClipboard;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setShowImage(ObservableBoolean showImage) {
        updateRegistration(5, showImage);
        this.showImage = showImage;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public void setAdFilter(ObservableBoolean adFilter) {
        updateRegistration(6, adFilter);
        this.adFilter = adFilter;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setThemeIndex(ObservableInt index) {
        // Slot 7 maps to bit 1L << 7 = 0x80, which is the theme text's bit in executeBindings.
        updateRegistration(7, index);
        this.themeIndex = index;
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    public void setAutoSaveBox(ObservableBoolean autoSaveBox) {
        // Slot 8 maps to 1L << 8 = 0x100, which shares the mask 0x300 with the full-rebind bit.
        updateRegistration(8, autoSaveBox);
        this.autoSaveBox = autoSaveBox;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field id 0, the change an observable reports on set(), marks its bit; the local
        // field id is the bit's position.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId < 9) {
            synchronized (this) {
                // For example, showImage.set(true) reports local id 5, so 1L << 5 = 0x20 is set
                // and only the showImage switch is rewritten on the next pass.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Read and clear under the lock, so a change arriving mid-binding sets fresh bits for the
        // next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A null observable leaves its switch off.
        if ((dirtyFlags & 0x201L) != 0) {
            // CompoundButtonBindingAdapter.setChecked skips the call when the switch already shows
            // this state, so its change listener does not fire again for the same value.
            CompoundButtonBindingAdapter.setChecked(this.switchGalreTo, galreTo != null && galreTo.get());
        }
        if ((dirtyFlags & 0x202L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchShowDefault, showDefault != null && showDefault.get());
        }
        if ((dirtyFlags & 0x204L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchDark, darkModeEnabled != null && darkModeEnabled.get());
        }
        if ((dirtyFlags & 0x208L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchHiddenApp, hiddenApp != null && hiddenApp.get());
        }
        if ((dirtyFlags & 0x210L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchOpenClipboard, openClipboard != null && openClipboard.get());
        }
        if ((dirtyFlags & 0x220L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchShowImage, showImage != null && showImage.get());
        }
        if ((dirtyFlags & 0x240L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchAdFilter, adFilter != null && adFilter.get());
        }
        if ((dirtyFlags & 0x280L) != 0) {
            // A null observable or a mode outside the list clears the text.
            int index = themeIndex != null ? themeIndex.get() : -1;
            // The array is read from the view's resources on every pass that touches this bit; it
            // is not cached.
            String[] themeNames = this.themeText.getResources().getStringArray(R.array.b);
            TextViewBindingAdapter.setText(this.themeText,
                    index >= 0 && index < themeNames.length ? themeNames[index] : null);
        }
        // 0x300 is 0x100 for autoSaveBox plus 0x200 for a full rebind.
        if ((dirtyFlags & 0x300L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchAutoSaveBox, autoSaveBox != null && autoSaveBox.get());
        }
    }
}
