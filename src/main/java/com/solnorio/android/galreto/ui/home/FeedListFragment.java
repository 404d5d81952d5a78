/*
 * Shows a paged, pull-to-refresh list of saved feed entries for one tab, and the actions a user
 * can take on each entry. The tab's bizId picks the query: -1 reads all feeds, 0 reads feeds
 * without a subject, and any other value reads one subject's feeds, in pages of 20. loadData
 * rebuilds the shared subjectNames map and replaces the list with page 0. loadPage appends later
 * pages, and search replaces the list with keyword matches and turns load-more off. replaceFeeds
 * and appendFeeds read that map to label each row, so row labels depend on loadData having run
 * first. Row clicks open an action popup handled by handleCategory, a subject chooser dialog or
 * the web view. Child screens return through onActivityResult to trigger a refresh.
 */
package com.solnorio.android.galreto.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.request.callback.ActionCallback;
import app.request.callback.SafeTask;
import app.common.DisplayUtils;
import app.common.ToastUtils;
import app.util2.ContentUtils;
import app.db.helper.DbManager;
import app.db.schema.FeedTable;
import app.db.transaction.SubjectHelper;
import app.galreto.ui.feed.group.GroupPicker;
import app.feedlist.CategoryPickListener;
import app.feedlist.FeedListAdapter;
import app.feedlist.SubjectPickListener;
import app.webtools.DeviceHelper;
import util.intent.IntentUtils;
import app.feed.item.BaseItem;
import app.feed.item.ReadFeedItem;
import app.storage.StorageHelper;
import app.ui.category.CategoryPopup;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.Item;
import app.binding.recycler.items.LongClickListener;
import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.binding.recycler.holders.decoration.FeedPresenter;
import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.model.PageTabInfo;
import com.solnorio.android.galreto.ui.subject.AddSubjectActivity;
import com.solnorio.android.galreto.ui.subject.FeedManagerAct;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.galreto.web.WebViewAct;
import com.solnorio.android.ui.BaseEnjoyListFragment;
import com.solnorio.android.views.Category;
import com.solnorio.android.views.EmptyViewInfo;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CompatUtils;

public class FeedListFragment extends BaseEnjoyListFragment<BaseItem> implements ClickListener<BaseItem>, View.OnClickListener, LongClickListener<Item> {
    /**
     * Read from the fragment arguments in onCreateView; its bizId chooses the query in loadData
     * and loadPage, and isTimeDesc sets their sort direction.
     */
    public PageTabInfo tabInfo;
    /**
     * Maps a subject's localId, as a string, to its title. It is empty until the first loadData
     * completes, and it also feeds the subject chooser in onItemClick.
     */
    public Map<String, String> subjectNames = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        tabInfo = getArgument(PageTabInfo.class, "feed_tab_key");
        return inflater.inflate(R.layout.bz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.ju);
        initRecyclerView(view);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Lets a first page shorter than the screen still trigger onLoadMore, so paging is not
        // stuck when few rows fit.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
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
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(getContext(), recyclerView));
    }

    public void initRecyclerView(View contentView) {
        recyclerView = contentView.findViewById(R.id.js);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.ed, false, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The FeedListAdapter setter and the clickListener field both point at this fragment, so
        // row taps reach onItemClick and long presses reach onLongClick.
        adapter = new FeedListAdapter(getChildFragmentManager());
        ((FeedListAdapter) adapter).setClickListener(this);
        adapter.itemPresenter = new FeedPresenter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.clickListener = this;
        adapter.longClickListener = this;
    }

    @Override
    public void onEmptyViewSet(EmptyViewInfo emptyViewInfo) {
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onRegister() {
        // Reads and clears the shared DeviceHelper.INSTANCE flag. Only the first fragment to
        // register after a change sees true and auto-refreshes; later ones see false.
        DeviceHelper helper = DeviceHelper.INSTANCE;
        boolean saved = helper.feedsChanged;
        if (saved) {
            helper.feedsChanged = false;
        }
        if (saved) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void loadData() {
        final List<FeedInfo> feeds = new ArrayList<>();
        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {
            @Override
            public void run() throws Exception {
                // Cleared before reloading so subjects deleted since the last load no longer label
                // rows or appear in the chooser.
                subjectNames.clear();
                List<SubjectInfo> subjects = SubjectHelper.loadSubjects();
                for (SubjectInfo subject: subjects) {
                    // The key is built with + "" so it compares equal to the string feed.subjectId
                    // used in replaceFeeds, appendFeeds and onItemClick.
                    subjectNames.put(subject.localId + "", subject.title);
                }
                // Always page 0 with a size of 20. The three branches match the tab kinds, and a
                // subject id is passed as its decimal string.
                if (tabInfo.getBizId() == -1L) {
                    feeds.addAll(CompatUtils.getFeedsPage(0, 20, tabInfo.isTimeDesc));
                } else if (tabInfo.getBizId() == 0L) {
                    feeds.addAll(CompatUtils.getUngroupedFeedsPage(0, 20, tabInfo.isTimeDesc));
                } else {
                    // any other tab id is a subject id
                    feeds.addAll(CompatUtils.getFeedsBySubjectPage("" + tabInfo.getBizId(), 0, 20, tabInfo.isTimeDesc));
                }
            }
            // A page shorter than 20 is handed on as null rather than the list. For example, 12
            // rows pass null and 20 rows pass the list itself.
            @Override
            public void onComplete() {
                // 第一步，先替换视图
                replaceFeeds(feeds);
                // 第二步，填充数据给展示视图
                FeedListFragment.this.postDataToView(recyclerView, feeds.size() < 20 ? null : feeds);
                // 第三步，结束加载状态以及状态回调
                finishLoading();
                hideActivityProgress();
            }
            @Override
            public void onError(Throwable t) {
                // The rows already shown are kept; only the progress indicator and the loading
                // state are ended.
                onLoadFailed(FeedListFragment.this);
            }
        }));
    }

    /**
     * Static hook used by loadData's error path; it hides the activity progress before ending the
     * refresh or load-more state.
     */
    public static void onLoadFailed(FeedListFragment fragment) {
        fragment.hideActivityProgress();
        fragment.finishLoading();
    }

    @Override
    public void loadPage(int page) {
        // Unlike loadData, this does not reload subjectNames, so appended rows are labelled from
        // the map built by the last full load.
        final List<FeedInfo> feeds = new ArrayList<>();
        addSubscription(CompatUtils.subscribeRequest(new ActionCallback() {
            @Override
            public void run() throws Exception {
                if (tabInfo.getBizId() == -1L) {
                    feeds.addAll(CompatUtils.getFeedsPage(page, 20, tabInfo.isTimeDesc));
                } else if (tabInfo.getBizId() == 0L) {
                    feeds.addAll(CompatUtils.getUngroupedFeedsPage(page, 20, tabInfo.isTimeDesc));
                } else {
                    feeds.addAll(CompatUtils.getFeedsBySubjectPage("" + tabInfo.getBizId(), page, 20, tabInfo.isTimeDesc));
                }
            }
            @Override
            public void onComplete() {
                if (feeds.size() > 0) {
                    // The page counter only advances when rows arrive, so an empty or failed load
                    // leaves it unchanged.
                    FeedListFragment.this.page = page;
                    FeedListFragment.this.appendFeeds(feeds);
                }
                // Uses the same short-page rule as loadData: fewer than 20 rows passes null.
                FeedListFragment.this.postDataToView(recyclerView, feeds.size() < 20 ? null : feeds);
                FeedListFragment.this.finishLoading();
                onLoadDone(FeedListFragment.this);
            }
            @Override
            public void onError(Throwable t) {
                FeedListFragment.this.finishLoading();
            }
        }));
    }

    public static void onLoadDone(FeedListFragment fragment) {
        fragment.hideActivityProgress();
    }

    /**
     * A null or empty keyword returns before any progress is shown or any query runs.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        showActivityDelayedProgress(500L);
        addSubscription(CompatUtils.subscribeWith(new SafeTask() {
            @Override
            public void onError(Throwable t) {
                onSearchFailed(FeedListFragment.this);
            }
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object o) {
                // call returns the List<FeedInfo> built below, which makes this cast hold.
                List<FeedInfo> list = (List<FeedInfo>) o;
                FeedListFragment.this.replaceFeeds(list);
                // Every match is already on screen, so load-more is turned off after a search.
                FeedListFragment.this.refreshLayout.setEnableLoadMore(false);
                FeedListFragment.this.finishLoading();
                FeedListFragment.this.hideActivityProgress();
            }
            @Override
            public Object call() throws Exception {
                DbManager dbManager = DbManager.getInstance();
                List<FeedInfo> list = new ArrayList<>();
                // The keyword is bound twice through ? placeholders and concatenated inside the
                // LIKE pattern. Text is matched anywhere in the title or URL, and any % or _ typed
                // by the user still acts as a wildcard.
                final String feedWhere = FeedTable.title.name() + " like '%' || ? || '%' or "
                        + FeedTable.url + " like '%' || ? || '%' ";
                // The query has no limit, so all matches come back at once, ordered by ext_0 and
                // then _id, both descending. try-with-resources closes the cursor even if a row
                // conversion throws.
                try (Cursor cursor = dbManager.query("feeds", FeedTable.getSelectableColumns(),
                        feedWhere, new String[]{keyword, keyword}, null, null,
                        FeedTable.ext_0 + " DESC," + FeedTable._id + " DESC"))
                {
                    while (cursor.moveToNext()) {
                        list.add(FeedTable.toFeedInfo(cursor));
                    }
                }
                return list;
            }
        }));
    }

    /**
     * On failure only the progress is hidden; the current list stays as it was.
     */
    public static void onSearchFailed(FeedListFragment fragment) {
        fragment.hideActivityProgress();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The old rows are cleared first. Items are added without a notification each, then one
     * notifyDataSetChanged covers the batch. An empty or null list shows the empty state instead.
     */
    public void replaceFeeds(List<FeedInfo> list) {
        adapter.hideLoadMore();
        adapter.clear(false);
        if (list != null && list.size() > 0) {
            for (FeedInfo feed: list) {
                // A subject id that is not in subjectNames leaves the label null.
                if (!TextUtils.isEmpty(feed.subjectId)) {
                    feed.subject = subjectNames.get(feed.subjectId);
                }
                adapter.add(new ReadFeedItem(feed), false);
            }
            adapter.notifyDataSetChanged();
        } else {
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }
        reregisterObserver();
    }

    public void appendFeeds(List<FeedInfo> list) {
        // 未获取到新的数据
        if (list == null || list.size() == 0) {
            return;
        }
        // Adapter position of the first new row. For example, with 20 data rows and 1 header, rows
        // are inserted starting at 21, for list.size() items.
        int index = adapter.getDataCount() + adapter.headerCount;
        for (FeedInfo feed: list) {
            if (!TextUtils.isEmpty(feed.subjectId)) {
                feed.subject = subjectNames.get(feed.subjectId);
            }
            adapter.add(new ReadFeedItem(feed), false);
        }
        try {
            adapter.notifyItemRangeInserted(index, list.size());
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, BaseItem item) {
        if (!(item instanceof ReadFeedItem)) {
            return;
        }
        final ReadFeedItem readable = (ReadFeedItem) item;

        int viewId = v.getId();
        // Labels 4 and 6 flip with the feed's current top and read state. handleCategory's cases
        // use these same texts, so a label change here needs the matching change there.
        if (viewId == R.id.c8) {
            int popupWidth = DisplayUtils.dpToPx(getContext(), 100f);
            Context ctx = getContext();
            boolean isTop = readable.feed.isTop();
            boolean isRead = readable.feed.isRead();
            List<Category> categories = new ArrayList<>();
            categories.add(new Category(0, "分享"));
            categories.add(new Category(1, "复制"));
            categories.add(new Category(2, "编辑"));
            categories.add(new Category(3, "删除"));
            String topPart = isTop ? "取消置顶" : "置顶";
            categories.add(new Category(4, topPart));
            categories.add(new Category(5, "设置分组"));
            String readPart = isRead ? "设置未读" : "设置已读";
            categories.add(new Category(6, readPart));
            CategoryPopup popupWindow = new CategoryPopup(ctx, categories);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(popupWidth);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Below API 24 the popup drops down from the anchor. Otherwise it is placed in screen
            // coordinates, right-aligned under the row. For example, a 1080 px screen with a popup
            // width of 300 px puts it at x = 780.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(v);
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];
                int h = v.getHeight();
                int bottom = y + h;
                // Only on API 25 is the height capped to the space below the row. For example, a
                // 1920 px screen with a row bottom at 1500 gives 420 px.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    popupWindow.setHeight(DisplayUtils.screenHeight - bottom);
                }
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, DisplayUtils.screenWidth - popupWidth, bottom);
            }
            // The pick listener is attached after the popup is shown and receives this fragment,
            // the popup and the tapped item.
            CategoryPickListener pickListener = new CategoryPickListener(this, popupWindow, readable);
            popupWindow.adapter.listener = pickListener;
        } else if (viewId == R.id.ne) {
            // With no subjects loaded, the user is sent to AddSubjectActivity under request 600; a
            // RESULT_OK return auto-refreshes the list.
            if (subjectNames.size() == 0) {
                ToastUtils.showAtGravity(getActivity(), "分组为空添加一个吧~", "CENTER");
                IntentUtils.startFragmentForResult(this, AddSubjectActivity.class, new Bundle(), 600);
                return;
            }
            List<String> subjectTitles = new ArrayList<>();
            List<String> subjectIds = new ArrayList<>();
            int index = 0;
            int selected = -1;
            // Titles and ids are filled in the same loop, so their indexes stay aligned in HashMap
            // iteration order, which is not sorted. selected is the index of the feed's current
            // subject, for example 2 when it is the third entry, or -1 when none matches.
            for (Map.Entry<String, String> entry : subjectNames.entrySet()) {
                if ((entry.getKey() + "").equals(readable.feed.subjectId)) {
                    selected = index;
                }
                subjectTitles.add(entry.getValue());
                subjectIds.add(entry.getKey());
                index ++;
            }
            MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(getActivity());
            builder.title("分组");
            builder.positiveText(R.string.cc);
            builder.items(subjectTitles);
            // SubjectPickListener receives subjectIds so that the chosen index can be turned back
            // into a subject id.
            builder.itemsCallbackSingleChoice(selected, new SubjectPickListener(this, readable, subjectIds));
            builder.show();
        } else {
            // Any other tapped view opens the entry in WebViewAct, passing the feed under
            // feed_key.
            Bundle args = new Bundle();
            args.putSerializable("feed_key", readable.feed);
            IntentUtils.startActivity(getActivity(), WebViewAct.class, args);
        }
    }

    @Override
    public boolean onLongClick(View view, Item item) {
        // Ignores which row was pressed. It opens FeedManagerAct for the whole tab, passing bizId
        // as a string, so -1 and 0 are passed as well.
        Bundle args = new Bundle();
        args.putString("subject_id_key", "" + tabInfo.getBizId());
        IntentUtils.startFragmentForResult(this, FeedManagerAct.class, args, 666);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 600 covers adding a subject and editing an entry, and refreshes only on
        // RESULT_OK. Request 666 from FeedManagerAct refreshes whatever the result.
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK) {
                refreshLayout.autoRefresh();
            }
        } else if (requestCode == 666) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Static entry point that forwards to the instance method below.
     */
    public static void handleCategory(FeedListFragment fragment, Category category, ReadFeedItem readable) {
        fragment.handleCategory(category, readable);
    }

    public final void handleCategory(Category category, final ReadFeedItem readable) {
        // Matches on the label text; a label that matches no case does nothing.
        switch (category.category) {
            case "分享":
                IntentUtils.shareText(getContext(), readable.feed.title, readable.feed.url);
                break;
            case "复制":
                boolean res = ContentUtils.copyToClipboard(getContext(), readable.feed.url);
                if (res) {
                    ToastUtils.showResId(getContext(), R.string.dk);
                } else {
                    ToastUtils.showResId(getContext(), R.string.di);
                }
                break;
            case "编辑":
                Bundle args = new Bundle();
                args.putBoolean("bool_key", true);
                args.putSerializable("feed_key", readable.feed);
                // Edits reuse request 600, so a RESULT_OK return refreshes the list.
                IntentUtils.startFragmentForResult(this, AddContentAct.class, args, 600);
                break;
            case "删除":
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(getContext());
                builder.title(R.string.ip);
                builder.positiveText(R.string.c7);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The row is removed from the adapter before the attached file and the
                        // stored feed are deleted, so this happens only after the user confirms.
                        adapter.remove(readable);
                        StorageHelper.deleteFromFilesDir(readable.feed.attach);
                        CompatUtils.deleteFeed(readable.feed);
                    }
                });
                builder.negativeText(R.string.c4);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case "设置分组":
                GroupPicker.showGroupPicker(getContext(), readable.feed);
                break;
            case "置顶":
            case "取消置顶":
                // Un-pinning saves the change and auto-refreshes so that the normal order is
                // rebuilt from storage.
                if (readable.feed.isTop()) {
                    readable.feed.topStatus = 0;
                    CompatUtils.upsertFeed(readable.feed);
                    refreshLayout.autoRefresh();
                } else {
                    readable.feed.topStatus = 1;
                    CompatUtils.upsertFeed(readable.feed);
                    // Pinning moves the row to the top without a reload. indexOf returns 0 when
                    // the row is already first and -1 when it is not found; in both cases only row
                    // 0 is redrawn.
                    int position = adapter.items.indexOf(readable);
                    if (position > 0) {
                        adapter.move(position, 0);
                    } else {
                        adapter.refreshItem(0);
                    }
                }
                break;
            case "设置未读":
            case "设置已读":
                if (readable.feed.isRead()) {
                    readable.feed.read = 0;
                } else {
                    readable.feed.read = 1;
                }
                // Updating the item's read observable redraws the row before the new state is
                // saved.
                readable.read.set(readable.feed.isRead());
                CompatUtils.upsertFeed(readable.feed);
                break;
        }
    }

    @Override
    public void handleData(Collection<?> data) {
        // 第一步，校验参数
        if (data == null || data.size() <= 0) {
            // A null or empty batch ends paging and hides the footer.
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableLoadMore(false);
            adapter.hideLoadMore();
        } else {
            // 第二步，如果不是最后一页，设置为加载更多即可
            if (data.size() < pageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableLoadMore(false);
                adapter.hideLoadMore();
            } else {
                // Closes the load-more footer after a 300 ms delay and leaves load-more enabled
                // for the next page.
                refreshLayout.finishLoadMore(300);
            }
        }
        // Cleared on every branch, so the next load can start.
        loading = false;
    }
}
