/*
 * Saves each NoteInfo in a raw list through CompatUtils. Run through runInTransaction, the batch
 * commits as one, and an element that is not a NoteInfo throws, rolling every element back.
 */
package app.db.transaction;

import com.lornelio.malt.api.model.NoteInfo;

import java.util.List;

import app.db.helper.TransactionBlock;
import app.util.CompatUtils;

public final class SaveNotesTransaction implements TransactionBlock {

    public final List mNotes;

    public SaveNotesTransaction(List notes) {
        mNotes = notes;
    }

    @Override
    public Object run() {
        for (Object note : mNotes) {
            CompatUtils.saveNote((NoteInfo) note);
        }
        return true;
    }
}
