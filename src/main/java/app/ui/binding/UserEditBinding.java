/*
 * Base binding for a user edit layout: keeps the name input, avatar and gender rows, avatar image,
 * save row and status text as final fields. It declares user and loading variables whose abstract
 * setters a subclass implements to store the value and request a rebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.tabbar.TitleToolbar;

public abstract class UserEditBinding extends ViewDataBinding {

    // region field and constructor

    public final EditText nameInput;

    public final LinearLayout avatarRow;

    public final LinearLayout genderRow;

    public final ImageView avatar;

    public final LinearLayout saveRow;

    public final TextView statusText;

    public UserEditBinding(
            Object bindingComponent, View root, int localFieldCount, EditText nameInput,
            LinearLayout avatarRow, LinearLayout genderRow, ImageView avatar, LinearLayout saveRow,
            TitleToolbar titleToolbar, TextView statusText) {
        super(bindingComponent, root, localFieldCount);
        this.nameInput = nameInput;
        this.avatarRow = avatarRow;
        this.genderRow = genderRow;
        this.avatar = avatar;
        this.saveRow = saveRow;
        this.statusText = statusText;
    }

    // endregion

    // region abstract property

    public ObservableBoolean loading;

    public UserInfo user;

    public abstract void setUser(UserInfo user);

    public abstract void setLoading(ObservableBoolean loading);

    // endregion
}
