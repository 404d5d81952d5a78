/*
 * Abstract data-binding base for a settings screen with size, color and hidden rows, a seek bar
 * and a switch. The constructor hands the root and local field count to ViewDataBinding and keeps
 * the row views in public final fields. Subclasses implement the three setters and do the actual
 * binding.
 */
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
 * holds the views of a settings row and its ballSize, ballColor and ballHidden values; the setters are
 * left to subclasses
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {

    public final android.widget.LinearLayout sizeSection;
    public final com.xw.repo.BubbleSeekBar seekBar;
    public final android.widget.LinearLayout sizeRow;
    public final android.widget.Switch hiddenSwitch;
    public final android.widget.LinearLayout hiddenRow;
    public final android.widget.TextView colorText;
    public final android.widget.LinearLayout colorRow;
    public final android.widget.TextView sizeText;

    /**
     * This class never assigns the ball fields; any value in them comes from subclass code.
     */
    public String ballSize;
    public String ballColor;
    /**
     * Unlike the two string values, this one is an ObservableBoolean, so a subclass can register
     * it as a local field.
     */
    public androidx.databinding.ObservableBoolean ballHidden;

    public SettingsBaseBinding(java.lang.Object bindingComponent, android.view.View root, int localFieldCount
        , android.widget.TextView sizeText
        , android.widget.LinearLayout sizeRow
        , com.xw.repo.BubbleSeekBar seekBar
        , android.widget.TextView valueView
        , android.widget.LinearLayout hiddenRow
        , android.widget.LinearLayout colorRow
        , android.widget.LinearLayout sizeSection
        , android.widget.Switch hiddenSwitch
        , com.solnorio.android.tabbar.TitleToolbar toolbar
        , android.widget.TextView hintView
        , android.widget.TextView colorText
        ) {
        // localFieldCount is how many observables the subclass can register with ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.sizeText = sizeText;
        this.sizeRow = sizeRow;
        this.seekBar = seekBar;
        this.hiddenRow = hiddenRow;
        this.colorRow = colorRow;
        this.sizeSection = sizeSection;
        this.hiddenSwitch = hiddenSwitch;
        this.colorText = colorText;
    }

    /**
     * Each setter is abstract, so what it stores and which views it marks dirty is up to the
     * subclass.
     */
    public abstract void setBallHidden(androidx.databinding.ObservableBoolean ballHidden);

    public abstract void setBallSize(String ballSize);

    public abstract void setBallColor(String ballColor);
}
