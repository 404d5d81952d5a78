package app.binding.recycler.items;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the binding for an item view and builds one from the view's layout tag when none exists
 * yet.
 */
public class BindingViewHolder extends RecyclerView.ViewHolder {

    public ViewDataBinding binding;

    public BindingViewHolder(@NonNull View itemView) {
        super(itemView);
        DataBindingComponent component = DataBindingUtil.ʼ;
        ViewDataBinding bound = ViewDataBinding.ʻ(itemView);
        // Not bound yet: create the binding from the layout tag.
        if (null == bound) {
            final Object tag = itemView.getTag();
            // Only a String tag can name a layout. Null and any other type are rejected.
            if (!(tag instanceof String)) {
                throw new IllegalArgumentException("View is not a binding layout");
            } else {
                final String tagString = (String) tag;
                final int layoutId = DataBindingUtil.ʻ.getLayoutId(tagString);
                // The mapper returns 0 for a tag it does not know.
                if (layoutId == 0) {
                    throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
                } else {
                    bound = DataBindingUtil.ʻ.getDataBinder(component, itemView, layoutId);
                }
            }
        }
        binding = bound;
    }
}
