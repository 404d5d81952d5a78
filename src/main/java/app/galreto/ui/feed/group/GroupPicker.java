/*
 * Shows a dialog listing the saved groups for a single FeedInfo, with its current group
 * pre-selected, and moves the feed to the group the user confirms. The row click listener stores
 * the pick in the static selectedGroup, and the confirm callback reads it to set the feed's group
 * fields, upsert the feed and post FlaggedValue(1). The add button opens a name prompt handled by
 * createGroup, which reopens this picker after inserting the group.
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
import app.db.transaction.SubjectHelper;
import app.model2.FlaggedValue;
import app.feed.item.SubjectItem;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import app.util.CompatUtils;

public class GroupPicker {

    public static SubjectItem selectedGroup;

    public static void showGroupPicker(Context context, FeedInfo info) {
        // Reset on each open, so a pre-selected row alone does not count as a pick; the confirm
        // button changes nothing until a row is tapped.
        selectedGroup = null;
        List<SubjectInfo> subjects = SubjectHelper.loadSubjects();
        MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(context);
        builder.title("分组");
        builder.positiveText(R.string.cc);
        builder.customView(R.layout.bo, false);
        builder.onPositive((dialog, input) -> {
            if (selectedGroup != null) {
                info.subject = selectedGroup.subject.title;
                // The id is stored as text, matching the string comparison used for pre-selection
                // below.
                info.subjectId = "" + selectedGroup.subject.localId;
                CompatUtils.upsertFeed(info);
                EventBus.getDefault().post(new FlaggedValue(1));
            }
        });
        MaterialDialog dialog = builder.show();
        View customView = dialog.getCustomView();
        RecyclerView recyclerView = customView.findViewById(R.id.js);
        BindingRecyclerAdapter<SubjectItem> adapter = new BindingRecyclerAdapter<SubjectItem>() {};
        recyclerView.setAdapter(adapter);
        // Marks the tapped row selected and clears every other row, including the pre-selected
        // one.
        adapter.clickListener = (v, item) -> {
            selectedGroup = item;
            for (SubjectItem row : adapter.items) {
                row.selected.set(item == row);
            }
        };

        // Pre-select the group the feed currently belongs to
        for (SubjectInfo subject : subjects) {
            // Compares as strings: localId 12 becomes "12" and matches a feed whose subjectId is
            // "12".
            if ((subject.localId + "").equals(info.subjectId)) {
                adapter.add(new SubjectItem(subject, true), false);
            } else {
                adapter.add(new SubjectItem(subject), false);
            }
        }

        adapter.notifyDataSetChanged();
        customView.findViewById(R.id.n4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(context);
                builder.title("增加分组");
                builder.positiveText(R.string.cc);
                builder.input("分组名称", "", false, (d, text) ->
                        createGroup(context, info, d, text));
                builder.show();
                // Closes this picker while the name prompt is shown; a successful createGroup
                // opens a new one.
                dialog.dismiss();
            }
        });
    }

    public static void createGroup(Context context, FeedInfo info, MaterialDialog dialog, CharSequence text) {
        String title = text.toString();
        // Empty or duplicate names show an error toast; a failed insert, where insertSubject
        // returns zero or less, shows another.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showResId(context, R.string.a8);
        } else if (SubjectHelper.hasSubjectTitle(title)) {
            ToastUtils.showResId(context, R.string.a9);
        } else {
            SubjectInfo subjectInfo = new SubjectInfo(title);
            boolean result = SubjectHelper.insertSubject(subjectInfo) > 0;
            if (result) {
                // Reopen the picker so the new group is listed, then post FlaggedValue(1) on the
                // event bus.
                showGroupPicker(context, info);
                EventBus.getDefault().post(new FlaggedValue(1));
            } else {
                ToastUtils.showResId(context, R.string.ee);
            }
        }
    }
}
