/*
 * Selectable list item for one FeedInfo, whose observable selected flag starts false; getItemType
 * reports a layout resource as its view type.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;

public class FeedItem extends BaseItem {
    public FeedInfo feed;
    public ObservableBoolean selected = new ObservableBoolean();

    public FeedItem(FeedInfo feed) {
        this.feed = feed;
    }

    @Override
    public int getItemType() {
        return R.layout.ds;
    }
}
