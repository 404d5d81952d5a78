/*
 * Data-binding class that shows a user's avatar, name and description in a layout. The constructor
 * resolves ten views through mapBindings and sViewsWithIds, passes the id-mapped views and the
 * avatar to UserBinding, keeps the root and the two text views itself, then calls invalidateAll.
 * setUser stores the user and sets a dirty bit. executeBindings later takes and clears mDirtyFlags
 * under the lock and, when either low bit is set, pushes the user's fields into the views.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;

import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class UserInfoBinding extends UserBinding {

    /**
     * Maps layout ids to slots in the views array; slots 0 to 3 do not appear in this map.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.mp, 4);
        sViewsWithIds.put(R.id.ox, 5);
        sViewsWithIds.put(R.id.ow, 6);
        sViewsWithIds.put(R.id.ou, 7);
        sViewsWithIds.put(R.id.jj, 8);
        sViewsWithIds.put(R.id.gu, 9);
    }

    public final LinearLayout mRoot;
    public final TextView mNameText;
    public final TextView mDescText;

    // bit 0: user changed, bit 1: rebind everything
    public long mDirtyFlags = -1L;

    public UserInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // 10 is the size of the views array, covering slots 0 to 9.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 10, null, sViewsWithIds));
    }

    private UserInfoBinding(
            @NonNull DataBindingComponent bindingComponent,
            @NonNull View root,
            @NonNull Object[] views
    ) {
        // Slot 1 is the avatar and slots 4 to 9 are the id-mapped views, passed by position, so
        // their order must match UserBinding's constructor parameters.
        super(bindingComponent, root, 0,
                (ImageView) views[1],
                (TextView) views[9],
                (LinearLayout) views[8],
                (TitleToolbar) views[4],
                (LinearLayout) views[7],
                (LinearLayout) views[6],
                (LinearLayout) views[5]
        );

        avatarView.setTag(null);
        mRoot = (LinearLayout) views[0];
        mRoot.setTag(null);
        mNameText = (TextView) views[2];
        mNameText.setTag(null);
        mDescText = (TextView) views[3];
        mDescText.setTag(null);

        // Stores this binding on the root view under the dataBinding tag key.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);

        // Sets the full-rebind bit so that the first pass fills every view even before a user is
        // set.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean variableSet = true;
        // 5 is the variable id for the user; any other id is reported as not handled.
        if (5 == variableId) {
            setUser((UserInfo) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so edits to the same UserInfo object appear only after setUser
        // or invalidateAll.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a setUser that arrives during the
        // pass sets a fresh bit for another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String name = null;
        String desc = null;
        String icon = null;

        UserInfo info = userInfo;
        // Mask 3 covers bit 0 (user changed) and bit 1 (rebind everything); for example, after
        // invalidateAll the flags are 2, and 2 & 3 = 2, so the views update.
        if ((dirtyFlags & 3L) != 0) {
            if (info != null) {
                icon = info.getAvatar();
                name = info.getName();
                desc = info.getDescription();
            }
        }

        if ((dirtyFlags & 3L) != 0) {
            // With a null user all three values stay null, which clears both texts and passes a
            // null icon to loadImage.
            CompatUtils.loadImage(avatarView, icon);
            TextViewBindingAdapter.setText(mNameText, name);
            TextViewBindingAdapter.setText(mDescText, desc);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from any invalidateAll or setUser until the next executeBindings clears the
            // flags.
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        // requestRebind schedules executeBindings rather than running it immediately.
        requestRebind();
    }

    @Override
    public void setUser(@Nullable UserInfo user) {
        this.userInfo = user;
        synchronized (this) {
            // The bit is set before notifyPropertyChanged(5) so the pending pass sees the user as
            // changed.
            mDirtyFlags |= 1L;
        }
        // Notifies observers of property 5, the same id that setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
}
