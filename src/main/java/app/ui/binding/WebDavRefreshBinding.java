/*
 * Abstract binding base for the WebDAV backup screen. It keeps references to its refresh layout,
 * two layouts and four text views, and holds the bindable config and enabledState, whose setters a
 * subclass implements.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lornelio.malt.api.model.WebDAVConfig;
import com.solnorio.android.tabbar.TitleToolbar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class WebDavRefreshBinding extends ViewDataBinding {
    public final LinearLayout autoBackupLayout;
    public final TextView backupText;
    public final TextView helpText;
    public final LinearLayout configLayout;
    public final SmartRefreshLayout refreshLayout;
    public WebDAVConfig config;
    public final TextView restoreText;
    public final TextView localRestoreText;
    public ObservableBoolean enabledState;

    /**
     * Field declaration order differs from parameter order; each field is assigned from the
     * parameter of the same name, so a subclass must pass the views in this parameter order.
     */
    public WebDavRefreshBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView listView, SmartRefreshLayout refreshLayout, LinearLayout autoBackupLayout,
            TitleToolbar toolbar, TextView backupText, TextView helpText, TextView restoreText, TextView localRestoreText, LinearLayout configLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.refreshLayout = refreshLayout;
        this.autoBackupLayout = autoBackupLayout;
        this.helpText = helpText;
        this.backupText = backupText;
        this.localRestoreText = localRestoreText;
        this.configLayout = configLayout;
        this.restoreText = restoreText;
    }

    public abstract void setEnabledState(ObservableBoolean enabledState);

    public abstract void setConfig(WebDAVConfig config);
}
