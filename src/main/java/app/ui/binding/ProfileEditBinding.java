/*
 * Keeps the profile edit views in step with an observable loading flag and a UserInfo. Each setter
 * stores its variable, ORs a bit into mDirtyFlags under the object lock and requests a rebind. A
 * later set on the registered ObservableBoolean arrives through onFieldChange and marks the same
 * bit. executeBindings takes and clears the flags in one locked step and rewrites only the views
 * whose bits are set, and the first pass after construction covers every view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds the profile edit layout: the name input shows the user's nickname, the avatar loads the
 * user's avatar, and two icons swap visibility with the loading flag.
 */
public class ProfileEditBinding extends UserEditBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These ids fill slots 5 to 9 of the bindings array; slots 0 to 4 are tagged views whose tags
     * the constructor clears.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.mp, 5);
        sViewsWithIds.put(R.id.jv, 6);
        sViewsWithIds.put(R.id.f_, 7);
        sViewsWithIds.put(R.id.fa, 8);
        sViewsWithIds.put(R.id.oa, 9);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout rootLayout;
    @NonNull
    public final ImageView idleIcon;
    @NonNull
    public final ImageView loadingIcon;
    // dirty flag
    public long mDirtyFlags = -1L;

    public ProfileEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ProfileEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 gives ViewDataBinding one observable slot, index 0, used by setLoading; each cast
        // fixes which array slot feeds which superclass view.
        super(bindingComponent, root, 1
            , (EditText) bindings[2]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[6]
            , (TitleToolbar) bindings[5]
            , (TextView) bindings[9]
        );
        // Clears the tags mapBindings used to locate these views, while the root is tagged with
        // this binding so it can be found from the view.
        this.nameInput.setTag(null);
        this.avatar.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.idleIcon = (ImageView) bindings[3];
        this.idleIcon.setTag(null);
        this.loadingIcon = (ImageView) bindings[4];
        this.loadingIcon.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bits in mDirtyFlags are 0x1 loading, 0x2 user and 0x4 full refresh; this assignment
            // replaces pending bits with 0x4, which both masks in executeBindings include.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Any other id returns false, telling the caller this layout has no such variable.
        if (15 == variableId) {
            setLoading((ObservableBoolean) variable);
        }
        else if (5 == variableId) {
            setUser((UserInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoading(@Nullable ObservableBoolean loading) {
        // Moves the slot 0 listener to the new observable so later toggles reach onFieldChange.
        updateRegistration(0, loading);
        this.loading = loading;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setUser(@Nullable UserInfo user) {
        // The user is not observed, so edits inside the same UserInfo show only after setUser or
        // invalidateAll runs again.
        this.user = user;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                ObservableBoolean loading = (ObservableBoolean) object;
                return onChangeEnabled(fieldId);
        }
        return false;
    }
    public final boolean onChangeEnabled(int fieldId) {
        // Field id 0 is the whole-object change that ObservableBoolean.set reports; only it marks
        // 0x1 and returns true so a rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen together under the lock, so a setter running during this
            // pass leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableBoolean loadingEnabled = loading;
        UserInfo user = this.user;
        boolean loadingEnabledGet = false;
        boolean loadingDisabled;
        java.lang.String userAvatar = null;
        java.lang.String userNickname;

        // Example: after setLoading alone the flags are 0x1; 0x1 & 0x5 is non-zero so the icons
        // update, while 0x1 & 0x6 is 0 and the name and avatar stay as they were.
        if ((dirtyFlags & 0x5L) != 0) {
                // A null observable counts as not loading, so idleIcon shows and loadingIcon
                // hides.
                if (loadingEnabled != null) {
                    loadingEnabledGet = loadingEnabled.get();
                }
                loadingDisabled = !loadingEnabledGet;
        } else {
                loadingDisabled = false;
        }
        // A null user clears the name input and passes a null URL to loadImage.
        if ((dirtyFlags & 0x6L) != 0 && user != null) {
                userAvatar = user.getAvatar();
                userNickname = user.getNickname();
        } else {
                userNickname = null;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, userNickname);
            CompatUtils.loadImage(this.avatar, userAvatar);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // one icon shows while loading, the other while idle
            CompatUtils.setVisible(this.idleIcon, loadingDisabled);
            CompatUtils.setVisible(this.loadingIcon, loadingEnabledGet);
        }
    }
}
