/*
 * Builds a popup window holding a vertical, divider-separated list of categories. The constructor
 * inflates popup_category, wires its RecyclerView to a new CategoryAdapter over the given list,
 * and installs that view as the window's content. Callers reach item taps through the public
 * adapter's listener field.
 */
package app.ui.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorio.android.views.Category;

import java.util.List;

import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.solnorio.android.galreto.R;

/**
 *
 * 页面: 分类弹框展示
 */
public class CategoryPopup extends PopupWindow {

    public Context context;
    public RecyclerView recyclerView;
    public CategoryAdapter adapter;

    public CategoryPopup(Context context,  List<Category> categories) {
        super(context);
        this.context = context;
        View viewRoot = LayoutInflater.from(this.context).inflate(R.layout.popup_category, null);
        recyclerView = viewRoot.findViewById(R.id.rvCategory);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context, false, false));
        adapter = new CategoryAdapter(categories);
        recyclerView.setAdapter(adapter);
        setContentView(viewRoot);
        // A BitmapDrawable with no bitmap gives the window a non-null background that paints
        // nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }
}
