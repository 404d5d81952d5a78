/*
 * Renumbers subjects consecutively in list order, starting from the first item's current sortId
 * and writing each new value through SubjectHelper.updateSubject.
 */
package app.db.transaction;

import android.content.ContentValues;

import java.util.List;

import app.db.helper.TransactionBlock;
import app.db.schema.SubjectTable;
import app.feed.item.SubjectToggleItem;

/**
 * 批量更新排序
 */
public final class UpdateSortTransaction implements TransactionBlock {

    public final List mItems;

    public UpdateSortTransaction(List items) {
        mItems = items;
    }

    @Override
    public Object run() {
        // Example: if the first item has sortId 7 and there are three items, they get 7, 8 and 9.
        // An empty list throws at get(0).
        SubjectToggleItem item = (SubjectToggleItem) mItems.get(0);
        long sortId = item.subject.sortId;

        for (Object element : mItems) {
            item = (SubjectToggleItem) element;

            ContentValues contentValues = new ContentValues();
            contentValues.put(SubjectTable.sortId.name(), sortId);

            SubjectHelper.updateSubject(item.subject.localId + "", contentValues);
            sortId++;
        }
        return true;
    }
}
