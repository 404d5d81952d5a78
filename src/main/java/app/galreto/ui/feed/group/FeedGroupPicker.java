/*
 * Shows a dialog listing the saved groups and moves the feeds supplied by a FeedSource into the
 * one the user picks. The row click listener records the pick in the static selectedGroup, which
 * the confirm callback then reads to rewrite each feed, save them all in one transaction and ask
 * the source to reload. The add button opens a name prompt whose handler, createGroup, inserts the
 * group and reopens the picker.
 */
package app.galreto.ui.feed.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;

import java.util.List;

import app.binding.recycler.items.BindingRecyclerAdapter;
import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.transaction.SaveFeedsTransaction;
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;
import app.feed.item.SubjectItem;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import app.util.CompatUtils;

public class FeedGroupPicker {

    public static SubjectItem selectedGroup;

    public static void showGroupPicker(Context context, FeedSource source) {
        // Cleared on every open so a pick from an earlier dialog is never applied here.
        selectedGroup = null;
        List<SubjectInfo> subjects = SubjectHelper.loadSubjects();
        MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(context);
        builder.title("分组");
        builder.positiveText(R.string.cc);
        builder.customView(R.layout.bo, false);
        builder.onPositive((dialog, input) -> {
            if (selectedGroup != null) {
                if (source != null) {
                    SubjectInfo subjectInfo = selectedGroup.subject;
                    // Move the caller's feeds into the chosen group, save them and refresh its list
                    for (FeedInfo feed : source.getFeeds()) {
                        feed.subject = subjectInfo.title;
                        // The group id is stored as text, e.g. localId 7 becomes "7".
                        feed.subjectId = "" + subjectInfo.localId;
                    }
                    List feeds = source.getFeeds();
                    DbManager.getInstance().runInTransaction(new SaveFeedsTransaction(feeds));
                    // The caller reloads its list once the feeds are saved.
                    source.refreshFeeds();
                }
            }
        });
        MaterialDialog dialog = builder.show();
        View customView = dialog.getCustomView();
        RecyclerView recyclerView = customView.findViewById(R.id.js);
        BindingRecyclerAdapter<SubjectItem> adapter = new BindingRecyclerAdapter<SubjectItem>() {};
        recyclerView.setAdapter(adapter);
        // Single selection: the tapped row is flagged selected and every other row is cleared.
        adapter.clickListener = (v, item) -> {
            selectedGroup = item;
            for (SubjectItem row : adapter.items) {
                row.selected.set(item == row);
            }
        };

        for (SubjectInfo subject : subjects) {
            adapter.add(new SubjectItem(subject), false);
        }

        // Refreshes the list once, after all groups have been added.
        adapter.notifyDataSetChanged();
        customView.findViewById(R.id.n4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(context);
                builder.title("增加分组");
                builder.positiveText(R.string.cc);
                builder.input("分组名称", "", false, (d, text) ->
                        createGroup(context, source, d, text));
                builder.show();
                // The picker is closed while the name prompt is up; createGroup opens a fresh one
                // on success.
                dialog.dismiss();
            }
        });
    }

    public static void createGroup(Context context, FeedSource source, MaterialDialog dialog, CharSequence text) {
        String title = text.toString();
        // Empty names and names already in use show an error toast and add nothing.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showResId(context, R.string.a8);
        } else if (SubjectHelper.hasSubjectTitle(title)) {
            ToastUtils.showResId(context, R.string.a9);
        } else {
            SubjectInfo subjectInfo = new SubjectInfo(title);
            // The insert counts as a success only when insertSubject returns a positive value.
            boolean result = SubjectHelper.insertSubject(subjectInfo) > 0;
            if (result) {
                // Reopens the picker with the same source so the new group appears, then posts
                // FlaggedValue(1) on the event bus.
                showGroupPicker(context, source);
                EventBus.getDefault().post(new FlaggedValue(1));
            } else {
                ToastUtils.showResId(context, R.string.ee);
            }
        }
    }

    /**
     * The caller of the picker: the feeds it wants to move, and how it reloads its list after the
     * move.
     */
    public interface FeedSource {
        List<FeedInfo> getFeeds();

        void refreshFeeds();
    }
}
