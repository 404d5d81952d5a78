package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class InputFormBinding extends ViewDataBinding {
    public final EditText nameInput;

    public final EditText phoneInput;

    public final TextView submitText;

    /**
     * The toolbar is accepted but not stored. The implementation passes views by position, so both
     * EditText parameters must keep this order.
     */
    public InputFormBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText nameInput,
            EditText phoneInput, TitleToolbar toolbar, TextView submitText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
        this.submitText = submitText;
    }
}
