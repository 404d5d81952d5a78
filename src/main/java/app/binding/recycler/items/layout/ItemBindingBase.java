/*
 * Abstract ViewDataBinding base that passes the component, the root view and the observed-field
 * count to its superclass.
 */
package app.binding.recycler.items.layout;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBindingBase extends ViewDataBinding {

    public ItemBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
