/*
 * Single-choice list callback that files a picked url under the chosen subject. It builds a
 * FeedInfo for the url, sets its subject id from the selected item's local id, upserts it by url,
 * then has the relevant main screen fetch and save that url.
 */
package app.main.dialogs;

import android.view.View;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import java.util.List;

import app.util.CompatUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class SubjectItemClick implements MaterialDialog.ListCallbackSingleChoice {
    public final MainAct activity;

    public final List subjects;

    public final String url;

    /** Set instead of activity when the older main screen offers the url. */
    public MainActivity older;

    public SubjectItemClick(MainAct act, List list, String pickedUrl) {
        activity = act;
        subjects = list;
        url = pickedUrl;
    }

    /**
     * Passes a null MainAct, so onSelection routes to the older screen's static fetchAndSave
     * instead of saveFeedFromUrl.
     */
    public SubjectItemClick(MainActivity act, List list, String pickedUrl) {
        this((MainAct) null, list, pickedUrl);
        older = act;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
        // Each list element must be a SubjectInfo, or the cast throws.
        SubjectInfo subject = (SubjectInfo) subjects.get(position);
        FeedInfo feed = new FeedInfo();
        feed.url = url;
        // A local id of 0 or less leaves subjectId unset; id 7 gives "7".
        if (subject.localId > 0) {
            feed.subjectId = String.valueOf(subject.localId);
        }
        CompatUtils.upsertFeedByUrl(feed);
        if (older != null) {
            MainActivity.fetchAndSave(older, url);
        } else {
            activity.saveFeedFromUrl(url);
        }
        // Returning false tells MaterialDialog not to mark the picked item as selected.
        return false;
    }
}
