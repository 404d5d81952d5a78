/*
 * Applies a single-choice subject pick to a feed. For a valid row with non-empty text, it stores
 * the row text as the subject and the matching id, saves the feed and posts FlaggedValue(1) on the
 * default EventBus.
 */
package app.feedlist;

import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.ui.home.FeedListFragment;

import java.util.List;

import app.model2.FlaggedValue;
import app.util.CompatUtils;

import org.greenrobot.eventbus.EventBus;

import com.afollestad.materialdialogs.MaterialDialog;
import app.feed.item.ReadFeedItem;

public class SubjectPickListener implements MaterialDialog.ListCallbackSingleChoice {

    public final ReadFeedItem target;
    public final List subjectIds;

    public SubjectPickListener(FeedListFragment fragment, ReadFeedItem target, List subjectIds) {
        this.target = target;
        this.subjectIds = subjectIds;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // A negative position or empty text leaves the feed unchanged and posts nothing.
        if (position >= 0 && !TextUtils.isEmpty(text)) {
            target.feed.subject = text.toString();
            // subjectIds must match the dialog rows by position and hold Strings, or the cast
            // throws.
            target.feed.subjectId = (String) subjectIds.get(position);
            CompatUtils.upsertFeed(target.feed);
            EventBus.getDefault().post(new FlaggedValue(1));
        }
        return false;
    }
}
