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

    public SubjectItemClick(MainAct act, List list, String u) {
        activity = act;
        subjects = list;
        url = u;
    }

    public SubjectItemClick(MainActivity act, List list, String u) {
        this((MainAct) null, list, u);
        older = act;
    }

    @Override
    public boolean onSelection(MaterialDialog adapter, View view, int position, CharSequence text) {
        // Every element of subjects must be a SubjectInfo, or this cast throws.
        SubjectInfo feedInfo = (SubjectInfo) subjects.get(position);
        FeedInfo info = new FeedInfo();
        info.url = url;
        // A local id of zero or below leaves subjectId unset.
        if (feedInfo.localId > 0) {
            info.subjectId = String.valueOf(feedInfo.localId);
        }
        CompatUtils.upsertFeedByUrl(info);
        if (older != null) {
            MainActivity.fetchAndSave(older, url);
        } else {
            activity.saveFeedFromUrl(url);
        }
        // Always returns false after the feed update and the url save.
        return false;
    }
}
