package app.binding.recycler.items;

import android.view.View;

import androidx.annotation.NonNull;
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
        // Reuses the view's binding, or creates one from its "layout/..._0" tag through the app's
        // mapper; a view that is not a binding layout's root throws IllegalArgumentException.
        binding = DataBindingUtil.bind(itemView);
    }
}
