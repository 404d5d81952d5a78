/*
 * Base binding for a user profile view. It keeps the avatar, the name and the layout sections, and
 * leaves setUser to subclasses. The constructor passes the binding component, the root view and
 * the field count to ViewDataBinding, then stores the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.tabbar.TitleToolbar;

public abstract class UserBinding extends ViewDataBinding {
    /**
     * Public and mutable; how it relates to setUser depends on the subclass.
     */
    public UserInfo userInfo;
    public final ImageView avatarView;
    public final TextView nameText;
    public final LinearLayout contentLayout;
    public final LinearLayout actionLayout;
    public final LinearLayout footerLayout;
    public final LinearLayout statsLayout;

    public UserBinding(Object bindingComponent, View root, int localFieldCount, ImageView avatarView, TextView nameText, LinearLayout contentLayout, TitleToolbar toolbar, LinearLayout actionLayout, LinearLayout footerLayout, LinearLayout statsLayout) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView;
        this.nameText = nameText;
        this.contentLayout = contentLayout;
        this.actionLayout = actionLayout;
        this.footerLayout = footerLayout;
        this.statsLayout = statsLayout;
    }

    /**
     * Subclasses decide how the given user is stored and shown in the views.
     */
    public abstract void setUser(UserInfo userInfo);
}
