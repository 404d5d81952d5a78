package app.galreto.ui.feed;

import com.solnorio.android.galreto.ui.GalreToAct;
import com.solnorio.android.views.Category;

import app.ui.category.CategoryAdapter;
import app.ui.category.CategoryPopup;
import app.feed.item.FeedToggleItem;

/**
 * Click listener for a category popup.
 */
public class CategoryChooser implements CategoryAdapter.OnCategoryClickListener {

    public final GalreToAct activity;
    public final CategoryPopup popup;
    public final FeedToggleItem item;

    public CategoryChooser(GalreToAct activity, CategoryPopup popup, FeedToggleItem item) {
        this.activity = activity;
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void onItemClick(int position, Category data) {
        popup.dismiss();
        // The popup is closed first. The clicked position is what gets forwarded with the item,
        // not the Category.
        GalreToAct.onItemOptionSelected(activity, position, item);
    }
}
