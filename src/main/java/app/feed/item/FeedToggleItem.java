/*
 * Feed list item with two observable flags, selected and expanded, that both start false, so bound
 * views can react to selecting and expanding independently.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;

public class FeedToggleItem extends BaseItem {
    public FeedInfo feed;
    public ObservableBoolean selected = new ObservableBoolean();
    public ObservableBoolean expanded = new ObservableBoolean();

    public FeedToggleItem(FeedInfo feed) {
        this.feed = feed;
    }

    @Override
    public int getItemType() {
        return R.layout.dw;
    }
}
