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

/**
 * Base for the settings screen binding. View fields are final and assigned once in the
 * constructor. The observable fields are public, non-final, and start out null.
 */
public abstract class SettingsBinding extends ViewDataBinding {

    public ObservableBoolean autoPlay;

    @NonNull
    public final LinearLayout rowVibrate;

    public ObservableBoolean vibrateEnabled;

    @NonNull
    public final LinearLayout rowTheme;

    public ObservableInt themeIndex;

    @NonNull
    public final LinearLayout rowPush;

    @NonNull
    public final LinearLayout rowSound;

    public ObservableBoolean privacyMode;

    @NonNull
    public final LinearLayout rowLocation;

    public ObservableBoolean soundEnabled;

    public ObservableBoolean locationEnabled;

    public ObservableBoolean pushEnabled;

    @NonNull
    public final LinearLayout rowWifi;

    @NonNull
    public final LinearLayout rowAutoPlay;

    @NonNull
    public final LinearLayout rowPrivacy;

    @NonNull
    public final LinearLayout rowAbout;

    @NonNull
    public final LinearLayout rowLogout;

    @NonNull
    public final LinearLayout rowHelp;

    @NonNull
    public final LinearLayout rowFeedback;

    public ObservableBoolean wifiOnly;

    public ObservableBoolean darkModeEnabled;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final Switch switchPush;

    @NonNull
    public final Switch switchSound;

    @NonNull
    public final Switch switchLocation;

    @NonNull
    public final Switch switchWifi;

    @NonNull
    public final Switch switchAutoPlay;

    @NonNull
    public final Switch switchPrivacy;

    @NonNull
    public final Switch switchDark;

    @NonNull
    public final Switch switchNotify;

    @NonNull
    public final AutofitTextView versionText;

    /**
     * Arguments are positional. A subclass passes its mapBindings entries in exactly this order,
     * so reordering parameters of the same type swaps views without any compile error.
     * localFieldCount goes to ViewDataBinding as the number of observable slots.
     */
    public SettingsBinding(Object component, View root, int localFieldCount
        , LinearLayout rowVibrate
        , LinearLayout rowTheme
        , LinearLayout rowPush
        , LinearLayout rowSound
        , LinearLayout rowLocation
        , LinearLayout rowWifi
        , LinearLayout rowAutoPlay
        , LinearLayout rowPrivacy
        , LinearLayout rowAbout
        , LinearLayout rowLogout
        , LinearLayout rowHelp
        , LinearLayout rowFeedback
        , ImageView avatarImage
        , Switch switchPush
        , Switch switchSound
        , Switch switchLocation
        , Switch switchWifi
        , Switch switchAutoPlay
        , Switch switchPrivacy
        , Switch switchDark
        , Switch switchNotify
        , TitleToolbar toolbar
        , AutofitTextView versionText
    ) {
        super(component, root, localFieldCount);
        this.rowVibrate = rowVibrate;
        this.rowTheme = rowTheme;
        this.rowPush = rowPush;
        this.rowSound = rowSound;
        this.rowLocation = rowLocation;
        this.rowWifi = rowWifi;
        this.rowAutoPlay = rowAutoPlay;
        this.rowPrivacy = rowPrivacy;
        this.rowAbout = rowAbout;
        this.rowLogout = rowLogout;
        this.rowHelp = rowHelp;
        this.rowFeedback = rowFeedback;
        this.avatarImage = avatarImage;
        this.switchPush = switchPush;
        this.switchSound = switchSound;
        this.switchLocation = switchLocation;
        this.switchWifi = switchWifi;
        this.switchAutoPlay = switchAutoPlay;
        this.switchPrivacy = switchPrivacy;
        this.switchDark = switchDark;
        this.switchNotify = switchNotify;
        this.versionText = versionText;
    }

    /**
     * Each abstract setter takes an observable. A subclass that registers it sees later value
     * changes without the setter being called again.
     */
    public abstract void setNotify(ObservableBoolean notify);

    public abstract void setAutoPlay(ObservableBoolean autoPlay);

    public abstract void setDarkMode(ObservableBoolean darkMode);

    public abstract void setWifiOnly(ObservableBoolean wifiOnly);

    public abstract void setLocationEnabled(ObservableBoolean locationEnabled);

    public abstract void setPrivacyMode(ObservableBoolean privacyMode);

    public abstract void setPushEnabled(ObservableBoolean pushEnabled);

    /**
     * Unlike the other setters, this one takes an ObservableInt.
     */
    public abstract void setThemeIndex(ObservableInt index);

    public abstract void setSoundEnabled(ObservableBoolean soundEnabled);
}
