/*
 * Holds two EditText inputs and a submit TextView as final fields set once by the constructor; the
 * TitleToolbar argument is not kept.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class InputFormBinding extends ViewDataBinding {
    public final EditText oldPasswordInput;

    public final EditText newPasswordInput;

    public final TextView submitText;

    /**
     * Both inputs share a type, so swapped arguments compile and land in the wrong fields.
     */
    public InputFormBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText oldPasswordInput,
            EditText newPasswordInput, TitleToolbar toolbar, TextView submitText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.oldPasswordInput = oldPasswordInput;
        this.newPasswordInput = newPasswordInput;
        this.submitText = submitText;
    }
}
