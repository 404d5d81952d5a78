/*
 * Lists the feeds of one subject, of all subjects or of no subject, and lets the user select
 * several and act on them together. loadData hands CompatUtils.subscribeRequest a callback. Its
 * run rebuilds subjectTitles and fills a local list, and its onComplete passes that list to
 * showFeeds, which copies subject titles onto each feed before adding rows. Selection state lives
 * in each FeedItem's selected flag: a row tap flips one flag, and the select-all button sets every
 * flag. Each action button collects the selected rows from adapter.items, then marks them with
 * ext_2 = 1, hands them to a group picker that reloads afterwards, or deletes them after a
 * confirmation dialog.
 */
package com.solnorio.android.galreto.ui.subject;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;
import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.db.transaction.SubjectHelper;
import app.galreto.ui.feed.group.FeedGroupPicker;
import app.feed.item.FeedItem;
import app.request.callback.ActionCallback;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.CompatUtils;

public class FeedManagerAct extends BaseEnjoyListActivity<FeedItem> implements ClickListener, View.OnClickListener {

    public String subjectId;
    public RadioButton selectAllButton;
    /**
     * Maps a subject's localId, as a string, to its title; it is rebuilt at the start of each load
     * and read only by showFeeds.
     */
    public Map<String, String> subjectTitles = new HashMap<>();
    /**
     * Only the select-all button changes this flag; per-row toggles and reloads leave it as it is,
     * so it can differ from the rows' actual selection.
     */
    public boolean allSelected = false;

    /**
     * The transition is overridden right after super.finish() so that it applies to this
     * activity's closing animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    /**
     * A row tap only flips that row's selection; it opens nothing.
     */
    @Override
    public void onItemClick(View view, Item item) {
        toggleItem((FeedItem) item);
    }

    /**
     * setContentView must run before the findViewById calls and initRecyclerView, which look up
     * views in this layout.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.a5, R.anim.a6);
        // subjectId picks the source in loadData: "-1" reads every row of the local "feeds" table,
        // "0" uses getUngroupedFeedsPage, and any other value loads that subject's feeds.
        subjectId = getExtra(String.class, "subject_id_key");
        setContentView(R.layout.a7);

        selectAllButton = findViewById(R.id.ch);
        selectAllButton.setOnClickListener(this);

        findViewById(R.id.o7).setOnClickListener(this);
        findViewById(R.id.o3).setOnClickListener(this);
        findViewById(R.id.np).setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    public void loadData() {

        // A fresh list is created on each call, so a reload never mixes its results with those of
        // an earlier load; run fills it and onComplete reads it.
        final List<FeedInfo> feeds = new ArrayList<>();

        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {

            @Override
            public void run() throws Exception {
                // Cleared before refilling so that subjects removed since the last load leave no
                // stale titles behind.
                subjectTitles.clear();
                List<SubjectInfo> subjects = SubjectHelper.loadSubjects();
                for (SubjectInfo subject : subjects) {
                    // Keys are built with + "" so that they match the String subjectId that
                    // showFeeds looks up.
                    subjectTitles.put(subject.localId + "", subject.title);
                }

                if ("-1".equals(subjectId)) {
                    DbManager dbManager = DbManager.getInstance();
                    List<FeedInfo> savedFeeds = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // No selection or arguments are given, so every row is read, newest
                        // pubTime first.
                        cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(), null, null, null, null,
                                FeedTable.pubTime.name() + " DESC");
                        while (cursor.moveToNext()) {
                            savedFeeds.add(FeedTable.toFeedInfo(cursor));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    feeds.addAll(savedFeeds);
                } else if ("0".equals(subjectId)) {
                    feeds.addAll(CompatUtils.getUngroupedFeedsPage(0, 99999, true));
                } else {
                    feeds.addAll(CompatUtils.getFeedsBySubjectPage(subjectId, 0, 99999, true));
                }
            }

            @Override
            public void onComplete() {
                showFeeds(feeds);
                finishLoading();
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShort(FeedManagerAct.this, e.getLocalizedMessage());
                hideProgress();
            }
        }));
    }

    public void initRecyclerView() {
        recyclerView = findViewById(R.id.js);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.ed, false, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // clickListener is set below so that onItemClick receives row taps, and FeedPresenter is
        // given this activity.
        adapter = new BindingRecyclerAdapter<FeedItem>() {
        };
        recyclerView.setNestedScrollingEnabled(true);
        adapter.itemPresenter = new FeedPresenter(this);
        recyclerView.setAdapter(adapter);
        adapter.clickListener = this;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.by);
    }

    /**
     * Rows are cleared and added without notifying, then one notifyDataSetChanged refreshes the
     * view. For example, a feed whose subjectId is "3" gets the title of the subject with localId
     * 3; if no subject has that id, info.subject becomes null. A null or empty list shows the
     * empty state instead.
     */
    public void showFeeds(List<FeedInfo> feeds) {
        adapter.clear(false);
        if (feeds != null && feeds.size() > 0) {
            for (FeedInfo info : feeds) {
                if (!TextUtils.isEmpty(info.subjectId)) {
                    info.subject = subjectTitles.get(info.subjectId);
                }
                adapter.add(new FeedItem(info), false);
            }

            adapter.notifyDataSetChanged();
        } else {
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
        reregisterObserver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets ext_2 to 1 on the selected rows of "feeds". It neither reloads the list nor
            // clears the selection.
            case R.id.o7:
                List<FeedInfo> feedList = new ArrayList<>();

                for (FeedItem item : adapter.items) {
                    if (item.selected.get()) {
                        feedList.add(item.feed);
                    }
                }

                if (feedList.size() == 0) {
                    ToastUtils.showShort(FeedManagerAct.this, "没有选中的内容~");
                    return;
                }
                int size = feedList.size();
                if (size == 0) {
                    break;
                }
                // One "?" placeholder per selected feed: _id in(?,?,...)
                String[] args = new String[size];
                args[0] = feedList.get(0).localId + "";
                StringBuilder where = new StringBuilder();
                where.append(FeedTable._id.name());
                where.append(" in(");
                where.append("?");
                for (int i = 1; i < feedList.size(); i++) {
                    where.append(",?");
                    args[i] = feedList.get(i).localId + "";
                }
                // For selected local ids 5 and 9, this gives "_id in(?,?)" with args {"5", "9"}.
                String selection = where.append(")").toString();
                ContentValues values = new ContentValues();
                values.put(FeedTable.ext_2.name(), Integer.valueOf(1));
                SubjectHelper.updateRows("feeds", values, selection, args);
                break;
            // The picker reads the selection through FeedSource.getFeeds, and when it calls
            // refreshFeeds the whole list is reloaded through loadData.
            case R.id.o3:
                final List<FeedInfo> movedFeeds = new ArrayList<>();
                for (FeedItem item : adapter.items) {
                    if (item.selected.get()) {
                        movedFeeds.add(item.feed);
                    }
                }

                if (movedFeeds.size() == 0) {
                    ToastUtils.showShort(FeedManagerAct.this, "没有选中的内容~");
                    return;
                }

                FeedGroupPicker.showGroupPicker(this, new FeedGroupPicker.FeedSource() {
                    @Override
                    public List<FeedInfo> getFeeds() {
                        return movedFeeds;
                    }

                    @Override
                    public void refreshFeeds() {
                        loadData();
                    }
                });
                break;
            case R.id.np:
                // Items and feeds are collected in matching lists before the dialog opens, so the
                // rows removed from the adapter and the rows deleted from the table come from the
                // same snapshot.
                final List<FeedItem> selectedItems = new ArrayList<>();
                final List<FeedInfo> selectedFeeds = new ArrayList<>();

                for (FeedItem item : adapter.items) {
                    if (item.selected.get()) {
                        selectedItems.add(item);
                        selectedFeeds.add(item.feed);
                    }
                }

                if (selectedItems.size() == 0) {
                    ToastUtils.showShort(FeedManagerAct.this, "没有选中的内容~");
                    return;
                }

                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(FeedManagerAct.this);
                builder.title(R.string.c7);
                builder.content(R.string.a6);
                builder.positiveText(R.string.c7);
                // Nothing is removed unless the positive button is pressed. Adapter rows are
                // dropped first, then the matching "feeds" rows are deleted by _id, without a
                // reload.
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        for (FeedItem item : selectedItems) {
                            adapter.remove(item, false);
                        }
                        adapter.notifyDataSetChanged();
                        int count = selectedFeeds.size();
                        if (count != 0) {
                            // One "?" placeholder per selected feed: _id in(?,?,...)
                            String[] ids = new String[count];
                            ids[0] = selectedFeeds.get(0).localId + "";
                            StringBuilder idWhere = new StringBuilder();
                            idWhere.append(FeedTable._id.name());
                            idWhere.append(" in(");
                            idWhere.append("?");
                            for (int i = 1; i < selectedFeeds.size(); i++) {
                                idWhere.append(",?");
                                ids[i] = selectedFeeds.get(i).localId + "";
                            }
                            // Built the same way as the ext_2 update: ids 5 and 9 give "_id
                            // in(?,?)" with ids {"5", "9"}.
                            String idSelection = idWhere.append(")").toString();
                            if (!TextUtils.isEmpty(idSelection)) {
                                DbManager.getInstance().mDatabase.delete("feeds", idSelection, ids);
                            }
                        }
                    }
                });
                builder.negativeText(R.string.c4);
                builder.show();
                break;
            case R.id.ch:
                // Each press flips the flag and forces every row to match it. For example, with
                // some rows selected and the flag false, one press selects all rows and a second
                // press clears all.
                allSelected = !allSelected;
                selectAllButton.setChecked(allSelected);
                for (FeedItem item : adapter.items) {
                    item.selected.set(allSelected);
                }
                break;
        }
    }

    /**
     * Flipping the ObservableBoolean lets the row bound to it redraw without an adapter notify.
     */
    public void toggleItem(FeedItem item) {
        ObservableBoolean selected = item.selected;
        selected.set(!selected.get());
    }
}
