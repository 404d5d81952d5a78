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

/**
 * Abstract base for the WebDAV list screen binding. It keeps the view references, while config and
 * enabledState are stored by the subclass setters.
 */
public abstract class WebDavRefreshBinding extends ViewDataBinding {
    public final LinearLayout emptyLayout;
    public final TextView nameText;
    public final TextView summaryText;
    public final LinearLayout footerLayout;
    public final SmartRefreshLayout refreshLayout;
    public WebDAVConfig config;
    public final TextView accountText;
    public final TextView urlText;
    public ObservableBoolean enabledState;

    public WebDavRefreshBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView listView, SmartRefreshLayout refreshLayout, LinearLayout emptyLayout,
            TitleToolbar toolbar, TextView name, TextView summary, TextView accountText, TextView urlText, LinearLayout footerLayout
    ) {
        // localFieldCount is the number of observables the subclass may register for change
        // callbacks.
        super(bindingComponent, root, localFieldCount);
        this.refreshLayout = refreshLayout;
        this.emptyLayout = emptyLayout;
        this.summaryText = summary;
        this.nameText = name;
        this.urlText = urlText;
        this.footerLayout = footerLayout;
        this.accountText = accountText;
    }

    public abstract void setEnabledState(ObservableBoolean enabledState);

    public abstract void setConfig(WebDAVConfig config);
}
