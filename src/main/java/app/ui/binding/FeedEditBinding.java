package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.views.FixedTextInputEditText;

/**
 * Holds the feed editing views. privateRadio and the toolbar are taken in but not kept.
 */
public abstract class FeedEditBinding extends ViewDataBinding {
    public final FixedTextInputEditText titleInput;

    public final FixedTextInputEditText summaryInput;

    public final FixedTextInputEditText bodyInput;

    public final LinearLayout typeLayout;

    public final LinearLayout tagLayout;

    public final RadioButton publicRadio;

    public final RadioGroup visibilityGroup;

    public final Spinner categorySpinner;

    public final EditText tagInput;

    public final TextView saveText;

    public final TextView cancelText;

    /**
     * Null until setFeed is called.
     */
    public FeedInfo feed;

    /**
     * Arguments are matched purely by position. Swapping any of the three text inputs or the two
     * LinearLayouts would bind the wrong view with no error.
     */
    public FeedEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FixedTextInputEditText titleInput, FixedTextInputEditText summaryInput, FixedTextInputEditText bodyInput,
            LinearLayout typeLayout, LinearLayout tagLayout, RadioButton publicRadio, RadioButton privateRadio,
            RadioGroup visibilityGroup, Spinner categorySpinner, TitleToolbar toolbar, EditText tagInput,
            TextView saveText, TextView cancelText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleInput = titleInput;
        this.summaryInput = summaryInput;
        this.bodyInput = bodyInput;
        this.typeLayout = typeLayout;
        this.tagLayout = tagLayout;
        this.publicRadio = publicRadio;
        this.visibilityGroup = visibilityGroup;
        this.categorySpinner = categorySpinner;
        this.tagInput = tagInput;
        this.saveText = saveText;
        this.cancelText = cancelText;
    }

    /**
     * Implementations should store feed and schedule a rebind, as the other setters in this
     * package do.
     */
    public abstract void setFeed(FeedInfo feed);
}
