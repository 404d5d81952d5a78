/*
 * Declares a form of three EditText inputs and four TextView buttons as final fields set once by
 * the constructor; the TitleToolbar argument is not kept.
 */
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

    /**
     * Parameters come in a different order from the fields: webUrlInput, linkInput, tokenInput,
     * then extraButton, webButton, linkButton, tokenButton. Because types repeat, a swap compiles
     * and binds the wrong view.
     */
    public ToolbarFormBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText webUrlInput,
            EditText linkInput, EditText tokenInput, TitleToolbar toolbar, TextView extraButton,
            TextView webButton, TextView linkButton, TextView tokenButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tokenInput = tokenInput;
        this.linkInput = linkInput;
        this.webUrlInput = webUrlInput;
        this.tokenButton = tokenButton;
        this.webButton = webButton;
        this.linkButton = linkButton;
        this.extraButton = extraButton;
    }
}
