/*
 * Shows the stored subjects in sortId order with their feed counts, lets the user drag rows to
 * reorder them, and opens AddSubjectActivity to add or edit one. loadData reads the subjects on a
 * background task and hands them to showSubjects. The adapter's onMove records the drag positions,
 * and clearView, run when the row is released, writes the new order to the database, reloads and
 * posts a sticky FlaggedValue(1). A RESULT_OK return from AddSubjectActivity runs loadData again;
 * load-more is disabled and loadPage does nothing.
 */
package com.solnorio.android.galreto.ui.subject;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyListFragment;
import com.solnorio.android.views.EmptyViewInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.CompatUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;
import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.common.ToastUtils;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.db.schema.SubjectTable;
import app.db.transaction.SubjectHelper;
import app.db.transaction.UpdateSortTransaction;
import app.model2.FlaggedValue;
import app.feed.item.SubjectToggleItem;
import app.ui.selectable.SelectableListAdapter;
import app.swipe.DragStarter;
import app.swipe.SwipeCallback;
import util.intent.IntentUtils;
import app.webtools.DeviceHelper;
import app.request.callback.SafeTask;

public class ChannelListFragment extends BaseEnjoyListFragment<SubjectToggleItem> implements ClickListener, View.OnClickListener, DragStarter {

    /**
     * One request code serves both the add and the edit launch, so a single onActivityResult
     * branch handles both.
     */
    private static final int REQUEST_ADD_SUBJECT = 600;

    /**
     * Written on the background thread only for activated users and shown in onSuccess;
     * showSubjects then adds each subject's total to it after that text is set.
     */
    public long feedCount = 0;
    public TextView countView;

    /**
     * State of one drag gesture: set by onMove, then read and reset by clearView in the
     * SwipeCallback.
     */
    public boolean sortChanged;
    public int fromPosition, toPosition;
    public ItemTouchHelper itemTouchHelper;

    public SelectableListAdapter<SubjectToggleItem> subjectAdapter = new SelectableListAdapter<SubjectToggleItem>() {
        @Override
        public boolean onMove(int fromPosition, int toPosition) {
            super.onMove(fromPosition, toPosition);
            // Only the first move of a gesture records fromPosition, so dragging a row from 2
            // through 3 to 4 leaves fromPosition 2 and toPosition 4.
            if (!sortChanged) {
                sortChanged = true;
                ChannelListFragment.this.fromPosition = fromPosition;
            }

            ChannelListFragment.this.toPosition = toPosition;
            return true;
        }
    };

    public static TextView getCountView(ChannelListFragment fragment) {
        return fragment.countView;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void loadPage(int page) {
    }

    public void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.js);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.ed, true, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // adapter and subjectAdapter are the same object; the base class uses adapter, while the
        // drag callback and dragStarter use subjectAdapter.
        adapter = subjectAdapter;
        adapter.itemPresenter = new FeedPresenter(requireContext());
        recyclerView.setAdapter(adapter);
        adapter.clickListener = this;

        subjectAdapter.dragStarter = this;

        SwipeCallback callback = new SwipeCallback(subjectAdapter) {
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // clearView runs on every release of a row; only a gesture that actually moved it
                // writes anything.
                if (sortChanged) {
                    sortChanged = false;
                    int from = fromPosition;
                    int to = toPosition;
                    // onMove has already moved the rows: the dragged subject now sits at to, and the
                    // one that was at to has shifted one place back towards from.
                    SubjectToggleItem fromItem = ChannelListFragment.this.adapter.getItem(to);
                    // Drag from 2 to 4 over rows A B C D E: the list is now A B D E C, so fromItem
                    // is C at 4 and toItem is E at 3, the row that was at 4. From 4 to 2 it is A B
                    // E C D, toItem C at 3, which held 2. When from equals to, both are the same
                    // item.
                    SubjectToggleItem toItem = ChannelListFragment.this.adapter.getItem(from < to ? to - 1 : from > to ? to + 1 : to);
                    // Equal sort ids cannot be ordered by shifting a range, so the whole list is
                    // rewritten by UpdateSortTransaction in its current on-screen order.
                    if (fromItem.subject.sortId == toItem.subject.sortId) {
                        List<SubjectToggleItem> items = ChannelListFragment.this.adapter.items;
                        items.remove(fromItem);
                        items.add(to, fromItem);
                        if (items.size() != 0) {
                            DbManager.getInstance().runInTransaction(new UpdateSortTransaction(items));
                        }
                    } else {
                        long subjectId = fromItem.subject.localId;
                        // Dragging sortId 5 onto the row with sortId 2: forward is true, rows 2 to
                        // 5 become 3 to 6, then the dragged row is set to 2. The reverse drag
                        // shifts rows 2 to 5 down to 1 to 4 and sets the dragged row to 5.
                        long begin = Math.min(fromItem.subject.sortId, toItem.subject.sortId);
                        long end = Math.max(fromItem.subject.sortId, toItem.subject.sortId);
                        long targetSortId = toItem.subject.sortId;
                        boolean forward = fromItem.subject.sortId > toItem.subject.sortId;
                        // A dragged subject without a positive local id gets no database write;
                        // only the reload below runs.
                        if (subjectId > 0) {
                            // Shift the sort ids between both positions by one, then move the dragged subject.
                            DbManager.getInstance().mDatabase.execSQL(
                                    String.format(Locale.US, "UPDATE %s SET %s = (%s %s 1) WHERE %s >= ? AND %s <= ?",
                                            SubjectTable.tableName(), SubjectTable.sortId.name(),
                                            SubjectTable.sortId.name(), forward ? "+" : "-",
                                            SubjectTable.sortId.name(), SubjectTable.sortId.name()),
                                    new Object[]{begin, end});

                            ContentValues values = new ContentValues();
                            values.put(SubjectTable.sortId.name(), targetSortId);
                            SubjectHelper.updateSubject(subjectId + "", values);
                        }

                    }

                    // Reloading from the database makes the list show the stored order; the sticky
                    // event lets other screens pick up the change.
                    refreshData();
                    EventBus.getDefault().postSticky(new FlaggedValue(1));
                }
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void loadData() {
        CompatUtils.subscribeWith(new SafeTask() {
            @Override
            public Object call() throws Exception {
                // The feed total is counted only for activated users; otherwise feedCount keeps
                // its previous value.
                if (SubjectHelper.userInfo.isActivate) {
                    feedCount = DatabaseUtils.queryNumEntries(DbManager.getDatabase(), FeedTable.getTableName());
                }

                DbManager db = DbManager.getInstance();
                List<SubjectInfo> subjects = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = db.query(SubjectTable.tableName(), SubjectTable.storedColumnNames(), null, null, null, null,
                            SubjectTable.sortId.name() + " ASC");
                    while (cursor.moveToNext()) {
                        SubjectInfo subject = SubjectTable.fromCursor(cursor);
                        // Runs one count query per subject on this background thread.
                        subject.total = CompatUtils.countFeeds(subject.localId);
                        subjects.add(subject);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return subjects;
            }

            @Override
            public void onSuccess(Object result) {
                List<SubjectInfo> subjects = (List<SubjectInfo>) result;
                if (SubjectHelper.userInfo.isActivate) {
                    // Formats feedCount into string eg; non-activated users get an empty label.
                    getCountView(ChannelListFragment.this).setText(getString(R.string.eg, feedCount));
                } else {
                    getCountView(ChannelListFragment.this).setText("");
                }
                showSubjects(subjects);
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                // Without this, loading stays set and refreshData() returns early from then on.
                finishLoading();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.c1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // nf is the built-in all-subjects entry; tapping it only shows a toast saying the default
        // group cannot be edited.
        view.findViewById(R.id.nf).setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.ju);
        countView = view.findViewById(R.id.nn);
        setupRecyclerView(view);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshData();
            }

            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });
        // onEmptyViewSet then shows the empty view's action button and routes its click to
        // onClick.
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(requireContext(), recyclerView));
    }

    @Override
    public void onEmptyViewSet(EmptyViewInfo info) {
        emptyViewInfo.actionButton.setVisibility(View.VISIBLE);
        emptyViewInfo.actionButton.setText("添加");
        emptyViewInfo.actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nf: {
                ToastUtils.showAtGravity(requireContext(), "默认全部分组不能编辑", "CENTER");
                break;
            }

            // An empty bundle carries no subject, so AddSubjectActivity opens in add mode.
            case R.id.n1: {
                Bundle bundle = new Bundle();
                IntentUtils.startFragmentForResult(this, AddSubjectActivity.class, bundle, REQUEST_ADD_SUBJECT);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_SUBJECT && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onItemClick(View view, Item item) {
        editSubject((SubjectToggleItem) item);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    public void editSubject(SubjectToggleItem item) {
        // The default subject cannot be edited; any other is passed as Serializable under
        // "subject_key", which AddSubjectActivity reads to enter edit mode.
        if (item.subject.isDefault()) {
            ToastUtils.showAtGravity(requireContext(), "默认全部分组不能编辑", "CENTER");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("subject_key", item.subject);
        IntentUtils.startFragmentForResult(this, AddSubjectActivity.class, bundle, REQUEST_ADD_SUBJECT);
    }

    public void showSubjects(List<SubjectInfo> subjects) {
        // The list is rebuilt from scratch on every load and redrawn with one notifyDataSetChanged
        // call.
        adapter.clear(false);
        if (subjects != null && subjects.size() > 0) {
            for (SubjectInfo subject : subjects) {
                SubjectToggleItem item = new SubjectToggleItem(subject, true);
                adapter.add(item, false);
                feedCount += subject.total;
            }

            adapter.notifyDataSetChanged();
            reregisterObserver();
            // The observer may only be registered just now, after the notify above, so an empty view
            // left from an earlier empty load is removed here.
            updateEmptyState();
        } else {
            // With no subjects the empty state is shown before the adapter is notified.
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
    }
}
