/*
 * Binds a list of Category items to RecyclerView rows that show each item's category text, and
 * routes row taps to an optional click callback. onCreateViewHolder inflates item_category into a
 * CategoryViewHolder. onBindViewHolder fills its title and attaches a CategoryClickListener, which
 * reads the adapter's listener field at click time, so the callback can be assigned after binding.
 */
package app.ui.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.views.Category;

import java.util.List;

import com.solnorio.android.galreto.R;

public class CategoryAdapter extends RecyclerView.Adapter {

    public List<Category> categories;

    /**
     * Caches the row's title TextView so binding avoids repeated view lookups.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_category);
        }
    }

    public interface OnCategoryClickListener {
        void onItemClick(int position, Category category);
    }

    public OnCategoryClickListener listener;

    public CategoryAdapter(List<Category> data) {
        this.categories = data;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only produces CategoryViewHolder instances.
        CategoryViewHolder vh = (CategoryViewHolder) holder;
        Category category = categories.get(pos);
        vh.titleView.setText(category.category);
        vh.itemView.setOnClickListener(new CategoryClickListener(this, pos, category));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_category, parent, false);
        CategoryViewHolder vh = new CategoryViewHolder(itemView);
        return vh;
    }
}
