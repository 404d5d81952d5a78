/*
 * Holds a row's root view for RecyclerView; the constructor passes only that view to its base
 * holder.
 */
package app.binding.recycler.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.recycler.items.BindingRecyclerAdapter;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(BindingRecyclerAdapter adapter, View root) {
        super(root);
    }
}
