/*
 * Base binding for a form input that keeps the row's edit field and label, and passes the binding
 * component, root view and observed-field count to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InputBaseBinding extends ViewDataBinding {
    public final EditText editText;
    public final TextView labelText;

    public InputBaseBinding(Object bindingComponent, View root, int localFieldCount, EditText editText, TextView labelText) {
        super(bindingComponent, root, localFieldCount);
        this.editText = editText;
        this.labelText = labelText;
    }
}
