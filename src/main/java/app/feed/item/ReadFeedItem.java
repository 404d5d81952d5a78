/*
 * Feed list item whose observable read flag is seeded once from feed.isRead() in the constructor.
 * After that, this code does not keep the flag and the feed in step.
 */
package app.feed.item;

import androidx.databinding.ObservableBoolean;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;

public class ReadFeedItem extends BaseItem {
    public FeedInfo feed;
    public ObservableBoolean read = new ObservableBoolean();

    public ReadFeedItem(FeedInfo feed) {
        this.feed = feed;
        read.set(feed.isRead());
    }

    @Override
    public int getItemType() {
        return R.layout.dt;
    }
}
