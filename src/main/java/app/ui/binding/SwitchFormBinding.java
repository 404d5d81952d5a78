/*
 * Declares a form whose three text inputs and five texts are fixed by the constructor, plus an
 * ObservableBoolean state that setState installs.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.solnorio.android.views.FixedTextInputEditText;

public abstract class SwitchFormBinding extends ViewDataBinding {
    public final FixedTextInputEditText codeInput;

    public final FixedTextInputEditText emailInput;

    public final TextView actionText;

    public final TextView hintText;

    public final TextView linkText;

    public final FixedTextInputEditText passwordInput;

    public final TextView subtitleText;

    public final TextView titleText;

    /**
     * Public and not final; assigning it directly skips setState and with it
     * SwitchFormBindingImpl's change registration and rebind.
     */
    public ObservableBoolean state;

    /**
     * The inputs share one type and the five texts another, so argument order alone decides which
     * view each field gets.
     */
    public SwitchFormBinding(Object _bindingComponent, View _root, int _localFieldCount, FixedTextInputEditText codeInput,
            FixedTextInputEditText emailInput, FixedTextInputEditText passwordInput, TextView titleText,
            TextView subtitleText, TextView hintText, TextView linkText, TextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.codeInput = codeInput;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.linkText = linkText;
        this.actionText = actionText;
    }

    public abstract void setState(ObservableBoolean state);
}
