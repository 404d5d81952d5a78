/*
 * Upserts each FeedInfo in a raw list through CompatUtils. Run through runInTransaction, the batch
 * commits as one, and an element that is not a FeedInfo throws, rolling every element back.
 */
package app.db.transaction;

import com.lornelio.malt.api.model.FeedInfo;

import java.util.List;

import app.db.helper.TransactionBlock;
import app.util.CompatUtils;

public final class SaveFeedsTransaction implements TransactionBlock {

    public final List mFeeds;

    public SaveFeedsTransaction(List feeds) {
        mFeeds = feeds;
    }

    @Override
    public Object run() {
        for (Object feed : mFeeds) {
            CompatUtils.upsertFeed((FeedInfo) feed);
        }
        return true;
    }
}
