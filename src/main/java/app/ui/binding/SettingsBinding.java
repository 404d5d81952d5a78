/*
 * Abstract binding for a settings screen that holds final references to its rows, switches, colour
 * image and theme text, plus the observable settings values. The constructor only copies the views
 * passed in and hands the observable slot count to ViewDataBinding. Each value arrives through an
 * abstract setter, and the implementing class decides how it is stored, observed and written to
 * the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

import me.grantland.widget.AutofitTextView;

public abstract class SettingsBinding extends ViewDataBinding {

    /**
     * Settings values are mutable and null until assigned, unlike the views, which are final once
     * the constructor returns.
     */
    public ObservableBoolean showDefault;

    @NonNull
    public final LinearLayout rowGalreTo;

    public ObservableBoolean galreTo;

    @NonNull
    public final LinearLayout rowTheme;

    /**
     * The only int-valued observable; every other settings value is an ObservableBoolean.
     */
    public ObservableInt themeIndex;

    @NonNull
    public final LinearLayout rowAdFilter;

    @NonNull
    public final LinearLayout rowAutoSaveBox;

    public ObservableBoolean showImage;

    @NonNull
    public final LinearLayout rowOpenClipboard;

    public ObservableBoolean autoSaveBox;

    public ObservableBoolean openClipboard;

    public ObservableBoolean adFilter;

    @NonNull
    public final LinearLayout rowHiddenApp;

    @NonNull
    public final LinearLayout rowShowDefault;

    @NonNull
    public final LinearLayout rowShowImage;

    @NonNull
    public final LinearLayout rowAbout;

    @NonNull
    public final LinearLayout rowCustomFloating;

    @NonNull
    public final LinearLayout rowPermissionCheck;

    @NonNull
    public final LinearLayout rowDarkMode;

    public ObservableBoolean hiddenApp;

    public ObservableBoolean darkModeEnabled;

    /**
     * The only ImageView here; the rest are rows, switches and the theme text.
     */
    @NonNull
    public final ImageView ballColorImage;

    /**
     * Switches are kept apart from their rows, and nothing in this class links a switch to a row
     * or to a settings value.
     */
    @NonNull
    public final Switch switchAdFilter;

    @NonNull
    public final Switch switchAutoSaveBox;

    @NonNull
    public final Switch switchOpenClipboard;

    @NonNull
    public final Switch switchHiddenApp;

    @NonNull
    public final Switch switchShowDefault;

    @NonNull
    public final Switch switchShowImage;

    @NonNull
    public final Switch switchDark;

    @NonNull
    public final Switch switchGalreTo;

    @NonNull
    public final AutofitTextView themeText;

    /**
     * localFieldCount sizes ViewDataBinding's table of observable listeners, one per observable a
     * subclass registers. Arguments must follow this exact order: many share the LinearLayout or
     * Switch type, so a swapped pair still compiles but binds the wrong view.
     */
    public SettingsBinding(Object component, View root, int localFieldCount
        , LinearLayout rowGalreTo
        , LinearLayout rowTheme
        , LinearLayout rowAdFilter
        , LinearLayout rowAutoSaveBox
        , LinearLayout rowOpenClipboard
        , LinearLayout rowHiddenApp
        , LinearLayout rowShowDefault
        , LinearLayout rowShowImage
        , LinearLayout rowAbout
        , LinearLayout rowCustomFloating
        , LinearLayout rowPermissionCheck
        , LinearLayout rowDarkMode
        , ImageView ballColorImage
        , Switch switchAdFilter
        , Switch switchAutoSaveBox
        , Switch switchOpenClipboard
        , Switch switchHiddenApp
        , Switch switchShowDefault
        , Switch switchShowImage
        , Switch switchDark
        , Switch switchGalreTo
        , TitleToolbar toolbar
        , AutofitTextView themeText
    ) {
        super(component, root, localFieldCount);
        this.rowGalreTo = rowGalreTo;
        this.rowTheme = rowTheme;
        this.rowAdFilter = rowAdFilter;
        this.rowAutoSaveBox = rowAutoSaveBox;
        this.rowOpenClipboard = rowOpenClipboard;
        this.rowHiddenApp = rowHiddenApp;
        this.rowShowDefault = rowShowDefault;
        this.rowShowImage = rowShowImage;
        this.rowAbout = rowAbout;
        this.rowCustomFloating = rowCustomFloating;
        this.rowPermissionCheck = rowPermissionCheck;
        this.rowDarkMode = rowDarkMode;
        this.ballColorImage = ballColorImage;
        this.switchAdFilter = switchAdFilter;
        this.switchAutoSaveBox = switchAutoSaveBox;
        this.switchOpenClipboard = switchOpenClipboard;
        this.switchHiddenApp = switchHiddenApp;
        this.switchShowDefault = switchShowDefault;
        this.switchShowImage = switchShowImage;
        this.switchDark = switchDark;
        this.switchGalreTo = switchGalreTo;
        this.themeText = themeText;
    }

    /**
     * Each setter receives one layout variable; storing it, registering a listener and requesting
     * a rebind are left to the subclass.
     */
    public abstract void setGalreTo(ObservableBoolean galreTo);

    public abstract void setShowDefault(ObservableBoolean showDefault);

    public abstract void setDarkMode(ObservableBoolean darkMode);

    public abstract void setHiddenApp(ObservableBoolean hiddenApp);

    public abstract void setOpenClipboard(ObservableBoolean openClipboard);

    public abstract void setShowImage(ObservableBoolean showImage);

    public abstract void setAdFilter(ObservableBoolean adFilter);

    /**
     * Takes an ObservableInt, the only setter not given an ObservableBoolean.
     */
    public abstract void setThemeIndex(ObservableInt index);

    public abstract void setAutoSaveBox(ObservableBoolean autoSaveBox);
}
