/*
 * Declares a note editing layout's views as final fields fixed by the constructor, plus a mutable
 * NoteInfo changed through the abstract setNote; the TitleToolbar argument is not stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.tabbar.TitleToolbar;

public abstract class NoteEditBinding extends ViewDataBinding {
    public final EditText contentInput;

    public final LinearLayout actionsLayout;

    public final LinearLayout footerLayout;

    public final TextView titleText;

    public NoteInfo note;

    public NoteEditBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText contentInput,
            LinearLayout actionsLayout, LinearLayout footerLayout, TitleToolbar toolbar, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentInput = contentInput;
        this.actionsLayout = actionsLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
    }

    /**
     * NoteEditBindingImpl stores the note, marks it dirty and schedules a rebind that copies its
     * fields into the views.
     */
    public abstract void setNote(NoteInfo note);
}
