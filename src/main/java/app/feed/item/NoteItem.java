/*
 * List item wrapping one NoteInfo; its item type is a fixed layout resource.
 */
package app.feed.item;

import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.galreto.R;

public class NoteItem extends BaseItem {
    public NoteInfo note;

    public NoteItem(NoteInfo note) {
        this.note = note;
    }

    @Override
    public int getItemType() {
        return R.layout.dx;
    }
}
