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
    public final CategoryPopup dialog;
    public final FeedToggleItem subject;

    public CategoryChooser(GalreToAct activity, CategoryPopup dialog, FeedToggleItem subject) {
        this.activity = activity;
        this.dialog = dialog;
        this.subject = subject;
    }

    @Override
    public void onItemClick(int position, Category data) {
        dialog.dismiss();
        // The popup is closed first. The clicked position is what gets forwarded with the subject,
        // not the Category.
        GalreToAct.onItemOptionSelected(activity, position, subject);
    }
}
