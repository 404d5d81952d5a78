/*
 * Abstract binding base for one device row. It takes two buttons and two text views that a
 * subclass has already found, keeps them in final fields, and passes the binding component, root
 * and local field count to ViewDataBinding. device and handler are left for a subclass to assign
 * and bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.binding.recycler.items.ClickListener;
import app.ui.activedevices.DeviceItem;

/**
 * Abstract base for an active-device row: its two action buttons (R.id.c9 re-activate, R.id.c_
 * deactivate) and the code text. device and handler are plain fields with no setters here.
 */
public abstract class RowBindingBase extends ViewDataBinding {
    public final Button detailButton;

    public final Button copyButton;

    public final TextView renameButton;

    public final TextView labelText;

    public DeviceItem device;

    public ClickListener handler;

    /**
     * The four views are assigned once here and never replaced; none of them is checked for null.
     */
    public RowBindingBase(Object bindingComponent, View root, int localFieldCount, Button detailButton,
            Button copyButton, TextView renameButton, TextView labelText) {
        super(bindingComponent, root, localFieldCount);
        this.detailButton = detailButton;
        this.copyButton = copyButton;
        this.renameButton = renameButton;
        this.labelText = labelText;
    }
}
