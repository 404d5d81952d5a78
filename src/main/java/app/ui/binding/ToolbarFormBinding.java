package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class ToolbarFormBinding extends ViewDataBinding {
    // act_test_app's views under the names TestAppAct uses.
    public final EditText tokenInput;
    public final EditText linkInput;
    public final EditText webUrlInput;
    public final TextView tokenButton;
    public final TextView webButton;
    public final TextView linkButton;
    public final TextView extraButton;

    public ToolbarFormBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText busyInput,
            EditText phoneInput, EditText textInput, TitleToolbar toolbar, TextView typeContactText,
            TextView typeEmailText, TextView typeThingText, TextView typeTodoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tokenInput = textInput;
        this.linkInput = phoneInput;
        this.webUrlInput = busyInput;
        this.tokenButton = typeTodoText;
        this.webButton = typeEmailText;
        this.linkButton = typeThingText;
        this.extraButton = typeContactText;
    }
}
