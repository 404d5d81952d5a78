package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;
import com.xw.repo.BubbleSeekBar;

/**
 * holds the views of a settings row and its title, subtitle and checked values; the setters are
 * left to subclasses
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {

    public final android.widget.LinearLayout actionContainer;
    public final com.xw.repo.BubbleSeekBar seekBar;
    public final android.widget.LinearLayout seekBarContainer;
    public final android.widget.Switch switchView;
    public final android.widget.LinearLayout switchContainer;
    public final android.widget.TextView subtitleView;
    public final android.widget.LinearLayout infoContainer;
    public final android.widget.TextView titleView;

    public String title;
    public String subtitle;
    /**
     * an ObservableBoolean, so a change of its state can be observed without setting a new object
     */
    public androidx.databinding.ObservableBoolean checked;

    public SettingsBaseBinding(java.lang.Object bindingComponent, android.view.View root, int localFieldCount
        , android.widget.TextView titleView
        , android.widget.LinearLayout seekBarContainer
        , com.xw.repo.BubbleSeekBar seekBar
        , android.widget.TextView valueView
        , android.widget.LinearLayout switchContainer
        , android.widget.LinearLayout infoContainer
        , android.widget.LinearLayout actionContainer
        , android.widget.Switch switchView
        , com.solnorio.android.tabbar.TitleToolbar toolbar
        , android.widget.TextView hintView
        , android.widget.TextView subtitleView
        ) {
        // localFieldCount is the number of observable slots, passed straight to ViewDataBinding
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.seekBarContainer = seekBarContainer;
        this.seekBar = seekBar;
        this.switchContainer = switchContainer;
        this.infoContainer = infoContainer;
        this.actionContainer = actionContainer;
        this.switchView = switchView;
        this.subtitleView = subtitleView;
    }

    public abstract void setChecked(androidx.databinding.ObservableBoolean checked);

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);
}
