/*
 * Subject list item whose selected flag starts false and is then set by the only constructor, so
 * every instance carries an explicit starting selection.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;

public class SubjectToggleItem extends BaseItem {
    public SubjectInfo subject;
    public ObservableBoolean selected = new ObservableBoolean(false);

    public SubjectToggleItem(SubjectInfo subject, boolean selected) {
        this.subject = subject;
        this.selected.set(selected);
    }

    @Override
    public int getItemType() {
        return R.layout.dz;
    }
}
