/*
 * Click handler for one category row: it captures the adapter, the bound position and the item,
 * and on a tap forwards them to the adapter's current OnCategoryClickListener, doing nothing while
 * none is set.
 */
package app.ui.category;

import android.view.View;

import com.solnorio.android.views.Category;

public class CategoryClickListener implements View.OnClickListener{
    public final CategoryAdapter adapter;
    public final int position;
    public final Category category;

    public CategoryClickListener(CategoryAdapter adapter, int pos, Category category) {
        this.adapter = adapter;
        position = pos;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        CategoryAdapter.OnCategoryClickListener listener = adapter.listener;
        if (listener != null) {
            listener.onItemClick(position, category);
        }
    }

}
