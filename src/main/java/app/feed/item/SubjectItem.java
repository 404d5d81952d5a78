/*
 * Selectable list item for one SubjectInfo. The one-argument constructor leaves selected at false,
 * while the two-argument one sets the starting state, so callers can restore an earlier choice.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;

public class SubjectItem extends BaseItem {
    public SubjectInfo subject;
    public ObservableBoolean selected = new ObservableBoolean();

    public SubjectItem(SubjectInfo subject) {
        this.subject = subject;
    }

    public SubjectItem(SubjectInfo subject, boolean selected) {
        this.subject = subject;
        this.selected.set(selected);
    }

    @Override
    public int getItemType() {
        return R.layout.dy;
    }
}
