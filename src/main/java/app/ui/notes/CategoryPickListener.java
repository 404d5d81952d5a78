/*
 * Handles a tap in the category popup opened for one note: it closes the popup, then passes the
 * tapped position and that note to the note-list fragment's action handler.
 */
package app.ui.notes;

import com.solnorio.android.galreto.ui.notes.NoteListFragment;
import com.solnorio.android.views.Category;

import app.feed.item.NoteItem;
import app.ui.category.CategoryAdapter;
import app.ui.category.CategoryPopup;

public class CategoryPickListener implements CategoryAdapter.OnCategoryClickListener {

    public final NoteListFragment fragment;
    public final CategoryPopup popup;
    public final NoteItem item;

    public CategoryPickListener(NoteListFragment fragment,
                                CategoryPopup popup,
                                NoteItem item) {
        this.fragment = fragment;
        this.popup = popup;
        this.item = item;
    }

    @Override
    public void onItemClick(int position, Category model) {
        popup.dismiss();
        // The Category model is not passed on; only its position identifies the choice.
        NoteListFragment.onItemActionSelected(fragment, position, item);
    }
}
