package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class ToolbarFormBinding extends ViewDataBinding {
    /**
     * The view arguments are accepted but none is stored, so this binding exposes no view fields.
     */
    public ToolbarFormBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText busyInput,
            EditText phoneInput, EditText textInput, TitleToolbar toolbar, TextView typeContactText,
            TextView typeEmailText, TextView typeThingText, TextView typeTodoText) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
