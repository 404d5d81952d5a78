package app.feedlist;

import android.text.TextUtils;
import android.view.View;

import com.solnorio.android.galreto.ui.home.FeedListFragment;

import java.util.List;

import app.util.u2071;

import app.dialog.core.Dialog;
import app.feed.item.ReadFeedItem;

public class SubjectPickListener implements Dialog.ItemSelectListener {

    public final ReadFeedItem target;
    public final List subjects;

    public SubjectPickListener(FeedListFragment fragment, ReadFeedItem target, List subjects) {
        this.target = target;
        this.subjects = subjects;
    }

    @Override
    public boolean onSelected(Dialog dialog, View itemView, int position, CharSequence text) {
        // Ignores negative positions and empty text, so nothing is saved for them.
        if (position >= 0 && !TextUtils.isEmpty(text)) {
            target.feedInfo.subject = text.toString();
            // subjects must match the dialog rows by position and hold Strings, or the cast
            // throws.
            target.feedInfo.subjectId = (String) subjects.get(position);
            u2071.ʼ(target.feedInfo);
        }
        // Always returns false.
        return false;
    }
}
