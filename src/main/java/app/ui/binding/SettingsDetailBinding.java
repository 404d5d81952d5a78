/*
 * Binds a profile settings screen to four variables: a loading observable, a switch-state
 * observable, a UserInfo and a nickname string. Setters store the value, OR a bit into mDirtyFlags
 * and request a rebind; the two observables are also registered in listener slots 0 and 2, so
 * later sets on them reach onFieldChange and mark the same bits. executeBindings takes and clears
 * the flags, derives a hint string, the switch state and the user fields, then writes only views
 * whose bits or the full-refresh bit 0x20 are set.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import me.grantland.widget.AutofitTextView;

import app.db.transaction.SubjectHelper;
import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class SettingsDetailBinding extends ProfileSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These ids fill slots 9 to 20; slots 0 to 8 are tagged views whose tags the constructor
     * clears.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.mo, 9);
        sViewsWithIds.put(R.id.ov, 10);
        sViewsWithIds.put(R.id.gh, 11);
        sViewsWithIds.put(R.id.b_, 12);
        sViewsWithIds.put(R.id.dm, 13);
        sViewsWithIds.put(R.id.bq, 14);
        sViewsWithIds.put(R.id.bj, 15);
        sViewsWithIds.put(R.id.bk, 16);
        sViewsWithIds.put(R.id.bc, 17);
        sViewsWithIds.put(R.id.bg, 18);
        sViewsWithIds.put(R.id.gk, 19);
        sViewsWithIds.put(R.id.kt, 20);
    }
    // views
    @NonNull
    public final CoordinatorLayout mboundView0;
    @NonNull
    public final TextView mboundView4;
    @NonNull
    public final TextView mboundView5;
    // dirty flag
    public long mDirtyFlags = -1L;

    public SettingsDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private SettingsDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots; setLoading fills 0 and setSwitchState fills 2 through
        // updateRegistration.
        super(bindingComponent, root, 3
            , (LinearLayout) bindings[12]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[13]
            , (CircleImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (ImageView) bindings[11]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[20]
            , (Switch) bindings[6]
            , (TitleToolbar) bindings[9]
            , (TextView) bindings[8]
            , (AutofitTextView) bindings[7]
            , (LinearLayout) bindings[10]
        );
        this.avatar.setTag(null);
        this.nameText.setTag(null);
        this.genderText.setTag(null);
        // mboundView4 and mboundView5 are kept because executeBindings writes the status label and
        // the hint text into them.
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.notifySwitch.setTag(null);
        this.versionText.setTag(null);
        this.signText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Bits are 0x1 loading, 0x2 from onChangeWifi, 0x4 switchState, 0x8 user, 0x10 nickname
        // and 0x20 full refresh; any set bit counts as pending.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 36, 30, 34 and 9 reach the setters; any other id returns false.
        if (36 == variableId) {
            setLoading((ObservableBoolean) variable);
        }
        else if (16 == variableId) {
            ObservableBoolean observable = (ObservableBoolean) variable;
            // Nothing holds this variable, so it is not reported as set.
            variableSet = false;
        }
        else if (30 == variableId) {
            setSwitchState((ObservableBoolean) variable);
        }
        else if (34 == variableId) {
            setUser((UserInfo) variable);
        }
        else if (9 == variableId) {
            setNickname((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoading(@Nullable ObservableBoolean loading) {
        // Slot 0 pairs with onChangeDarkMode, which marks the same 0x1 bit this setter does.
        updateRegistration(0, loading);
        this.loading = loading;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }
    @Override
    public void setNickname(@Nullable String nickname) {
        // The nickname feeds only signText, through the 0x30 mask.
        this.nickname = nickname;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setSwitchState(@Nullable ObservableBoolean switchState) {
        // Slot 2 pairs with onChangeLocation, which marks 0x4 just as this setter does.
        updateRegistration(2, switchState);
        this.switchState = switchState;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    @Override
    public void setUser(@Nullable UserInfo user) {
        // UserInfo is not observed, so its fields are reread only after setUser or invalidateAll.
        this.user = user;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case numbers match the updateRegistration slots; the fieldId test inside each handler
        // decides whether a rebind follows.
        switch (localFieldId) {
            case 0 :
                ObservableBoolean darkMode = (ObservableBoolean) object;
                return onChangeDarkMode(fieldId);
            case 1 :
                ObservableBoolean wifi = (ObservableBoolean) object;
                return onChangeWifi(fieldId);
            case 2 :
                ObservableBoolean location = (ObservableBoolean) object;
                return onChangeLocation(fieldId);
        }
        return false;
    }
    public final boolean onChangeDarkMode(int fieldId) {
        // Field id 0 is the whole-object change ObservableBoolean.set sends; any other id returns
        // false and leaves the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeWifi(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeLocation(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset in one locked step, so a bit set by a setter during this pass
            // survives for the next.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean loading = this.loading;
        ObservableBoolean switchState = this.switchState;
        UserInfo user = this.user;
        java.lang.String nickname = this.nickname;
        java.lang.String userInfoAvatar = null;
        java.lang.String hintString;

        // 0x21 means loading changed or a full refresh is due; a null loading observable counts as
        // false.
        long loadingDirty = dirtyFlags & 0x21L;
        if (loadingDirty != 0) {
            boolean loadingEnabled;
            if (loading != null) {
                loadingEnabled = loading.get();
            } else {
                loadingEnabled = false;
            }
            if (loadingDirty != 0) {
                dirtyFlags |= loadingEnabled ? 0x80L : 0x40L;
            }
            Resources resources;
            int hintRes;
            // Example: loading.get() true picks R.string.ah, while false or a null observable
            // picks R.string.af, read through mboundView5's resources and written there below.
            if (loadingEnabled) {
                resources = this.mboundView5.getResources();
                hintRes = R.string.ah;
            } else {
                resources = this.mboundView5.getResources();
                hintRes = R.string.af;
            }
            hintString = resources.getString(hintRes);
        } else {
            hintString = null;
        }
        long switchDirty = dirtyFlags & 0x24L;
        // A null switchState while dirty unchecks the switch; when its bits are clear the false
        // here is never applied, because the write below tests the same mask.
        boolean componentLoadingEnabled2 = switchDirty != 0 && switchState != null ? switchState.get() : false;
        long userDirty = dirtyFlags & 0x28L;
        java.lang.String userName;
        java.lang.String userGender;
        // 0x28 means user changed or a full refresh; with a null user the avatar URL, name and
        // gender all go out as null.
        if (userDirty != 0 && user != null) {
            userInfoAvatar = user.getAvatar();
            userName = user.getUserName();
            userGender = user.getGender();
        } else {
            userGender = null;
            userName = null;
        }
        long nicknameDirty = dirtyFlags & 0x30L;
        if (userDirty != 0) {
            CompatUtils.loadImage(this.avatar, userInfoAvatar);
            TextViewBindingAdapter.setText(this.nameText, userName);
            TextViewBindingAdapter.setText(this.genderText, userGender);
            // The status label reads the shared SubjectHelper.userInfo, not user. It refreshes
            // only when the user bits (0x28) are dirty.
            TextView statusView = this.mboundView4;
            // account status label depends on whether the current user is activated
            if (SubjectHelper.userInfo.isActivate) {
                statusView.setText(statusView.getContext().getString(R.string.jr));
            } else {
                statusView.setText(R.string.am);
            }
        }
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView5, hintString);
        }
        if (switchDirty != 0) {
            CompoundButtonBindingAdapter.setChecked(this.notifySwitch, componentLoadingEnabled2);
        }
        // Only the full-refresh bit redraws versionText, whose text is R.string.an formatted with
        // a fixed string and no variable.
        if ((dirtyFlags & 0x20L) != 0) {
            TextView versionView = this.versionText;
            TextViewBindingAdapter.setText(versionView, versionView.getResources().getString(R.string.an, "1.2.6"));
        }
        // 0x30 means nickname changed or a full refresh, so setUser alone leaves signText
        // untouched.
        if (nicknameDirty != 0) {
            TextViewBindingAdapter.setText(this.signText, nickname);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces every pending bit with 0x20, which each mask in executeBindings includes,
            // so one pass refreshes all views.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

}
