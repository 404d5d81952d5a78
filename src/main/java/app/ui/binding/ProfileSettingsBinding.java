/*
 * Declares the binding for a profile settings layout. The constructor receives the inflated views
 * and keeps the rows, avatar, name, gender, version and sign texts, notification switch and footer
 * as final public fields that callers can read or attach handlers to. Four variables (user,
 * switchState, loading and nickname) are public fields, each paired with an abstract setter. A
 * concrete subclass must therefore store each value and schedule a rebind, as
 * SubjectCheckBinding's setters do by setting a dirty bit and calling requestRebind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.tabbar.TitleToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import me.grantland.widget.AutofitTextView;

public abstract class ProfileSettingsBinding extends ViewDataBinding {

    // region field and constructor

    public final LinearLayout nameRow;

    public final LinearLayout genderRow;

    public final LinearLayout birthdayRow;

    public final LinearLayout cityRow;

    public final LinearLayout signRow;

    public final LinearLayout phoneRow;

    public final LinearLayout emailRow;

    public final CircleImageView avatar;

    public final TextView nameText;

    public final TextView genderText;

    public final LinearLayout logoutRow;

    public final LinearLayout privacyRow;

    public final Switch notifySwitch;

    public final TextView versionText;

    public final AutofitTextView signText;

    public final LinearLayout footerRow;

    public ProfileSettingsBinding(
            Object bindingComponent, View root, int localFieldCount, LinearLayout nameRow,
            LinearLayout genderRow, LinearLayout birthdayRow, LinearLayout cityRow, LinearLayout signRow, LinearLayout phoneRow,
            LinearLayout emailRow, CircleImageView avatar, TextView nameText, TextView genderText, ImageView backIcon,
            LinearLayout logoutRow, LinearLayout privacyRow, Switch notifySwitch, TitleToolbar titleToolbar, TextView versionText,
            AutofitTextView signText, LinearLayout footerRow
    ) {
        // The base constructor takes the binding component, root view and number of observed local
        // fields before any view field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.nameRow = nameRow;
        this.genderRow = genderRow;
        this.birthdayRow = birthdayRow;
        this.cityRow = cityRow;
        this.signRow = signRow;
        this.phoneRow = phoneRow;
        this.emailRow = emailRow;
        this.avatar = avatar;
        this.nameText = nameText;
        this.genderText = genderText;
        this.logoutRow = logoutRow;
        this.privacyRow = privacyRow;
        this.notifySwitch = notifySwitch;
        this.versionText = versionText;
        this.signText = signText;
        this.footerRow = footerRow;
    }

    // endregion

    // region abstract property

    public UserInfo user;

    public abstract void setUser(UserInfo user);

    /**
     * switchState and loading are ObservableBoolean, so a subclass that registers them as local
     * fields can refresh views on later set() calls without the setter being called again.
     */
    public ObservableBoolean switchState;

    public abstract void setSwitchState(ObservableBoolean switchState);

    public ObservableBoolean loading;

    public abstract void setLoading(ObservableBoolean loading);

    public String nickname;

    public abstract void setNickname(String nickname);

    // endregion
}
