/*
 * Reacts to a category click in a popup by closing the popup and passing the picked category to
 * FeedListFragment.handleCategory, together with the fragment and feed item fixed at construction.
 */
package app.feedlist;

import com.solnorio.android.galreto.ui.home.FeedListFragment;
import com.solnorio.android.views.Category;

import app.ui.category.CategoryAdapter;
import app.ui.category.CategoryPopup;
import app.feed.item.ReadFeedItem;

public class CategoryPickListener implements CategoryAdapter.OnCategoryClickListener {

    public final FeedListFragment fragment;
    public final CategoryPopup picker;
    public final ReadFeedItem feedItem;

    public CategoryPickListener(FeedListFragment fragment, CategoryPopup picker, ReadFeedItem item) {
        this.fragment = fragment;
        this.picker = picker;
        this.feedItem = item;
    }

    @Override
    public void onItemClick(int pos, Category item) {
        // The popup is dismissed before handleCategory runs.
        picker.dismiss();
        FeedListFragment.handleCategory(fragment, item, feedItem);
    }
}
