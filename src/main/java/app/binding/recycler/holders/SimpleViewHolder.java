package app.binding.recycler.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain holder that wraps only the root view, with no binding.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(SimpleAdapter adapter, View root) {
        super(root);
    }
}
