/*
 * Declares the views of a feed editing screen as final fields, each fixed once by the constructor,
 * next to one mutable FeedInfo model. A concrete subclass supplies the views and implements
 * setFeed to store the model and show it in those views.
 */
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
 * Holds the feed editing views. markdownRadio and the toolbar are taken in but not kept.
 */
public abstract class FeedEditBinding extends ViewDataBinding {
    public final FixedTextInputEditText contentInput;

    public final FixedTextInputEditText titleInput;

    public final FixedTextInputEditText urlInput;

    public final LinearLayout linkLayout;

    public final LinearLayout markdownLayout;

    public final RadioButton linkRadio;

    public final RadioGroup typeGroup;

    public final Spinner categorySpinner;

    public final EditText attachmentInput;

    public final TextView deleteAttachmentText;

    public final TextView saveText;

    /**
     * Public and not final, so any caller can replace it; a direct write skips setFeed and
     * whatever the subclass does there.
     */
    public FeedInfo feed;

    /**
     * The three inputs share one type and both LinearLayouts another, so swapped arguments still
     * compile and bind the wrong views.
     */
    public FeedEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FixedTextInputEditText contentInput, FixedTextInputEditText titleInput, FixedTextInputEditText urlInput,
            LinearLayout linkLayout, LinearLayout markdownLayout, RadioButton linkRadio, RadioButton markdownRadio,
            RadioGroup typeGroup, Spinner categorySpinner, TitleToolbar toolbar, EditText attachmentInput,
            TextView deleteAttachmentText, TextView saveText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentInput = contentInput;
        this.titleInput = titleInput;
        this.urlInput = urlInput;
        this.linkLayout = linkLayout;
        this.markdownLayout = markdownLayout;
        this.linkRadio = linkRadio;
        this.typeGroup = typeGroup;
        this.categorySpinner = categorySpinner;
        this.attachmentInput = attachmentInput;
        this.deleteAttachmentText = deleteAttachmentText;
        this.saveText = saveText;
    }

    /**
     * Each concrete binding decides what a null feed does.
     */
    public abstract void setFeed(FeedInfo feed);
}
