/*
 * Abstract data-binding base for a layout holding one Button, which subclasses pass to the
 * constructor and read through the public final field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.solnorio.android.tabbar.TitleToolbar;

public abstract class ButtonBaseBinding extends ViewDataBinding {

    public final Button button;

    public ButtonBaseBinding(Object bindingComponent, View root, int localFieldCount, Button button, TitleToolbar toolbar) {
        super(bindingComponent, root, localFieldCount);

        this.button = button;
    }
}
