package com.solnorio.android.galreto.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import core.support.task.TaskHelper;

import core.list.base.adapter.listener.ListCallback;
import core.list.base.view.widget.ItemSpacingDecoration;
import core.list.base.view.widget.LoadMoreListener;
import core.app.common.module.collection.FeedAdapter;
import core.app.common.module.collection.FeedLoadTask;
import core.app.common.module.collection.FeedPageTask;
import core.app.common.module.collection.ToolbarListener;
import core.app.common.module.navigation.ActivityNavigator;
import core.app.common.module.paging.PaginationHelper;
import core.app.common.module.model.FeedItem;
import core.ui.widget.toolbar.view.TitleBar;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.ui.BaseEnjoyListActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectionListAct extends BaseEnjoyListActivity<FeedItem> implements View.OnClickListener, ListCallback<FeedItem> {
    public void appendFeeds(List<FeedInfo> feeds) {
        if (feeds == null || feeds.size() == 0) {
            return;
        }

        // Taken before adding, this is the first new adapter position after the header rows and
        // existing items. For example, 1 header and 10 items put the new batch at 11.
        int prevSize = feedAdapter.getDataCount() + feedAdapter.headerCount;

        for (FeedInfo feed : feeds) {
            feedAdapter.add(new FeedItem(feed), false);
        }

        // The whole batch is reported in one range after the loop. If the range update throws, a
        // full refresh is the fallback.
        try {
            feedAdapter.notifyItemRangeInserted(prevSize, feeds.size());
        } catch (Exception ex) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    public void bindFeeds(List<FeedInfo> feeds) {
        // Old items are always dropped first, so an empty or null result leaves an empty list with
        // the empty view shown.
        feedAdapter.clear(false);

        if (feeds != null && feeds.size() > 0) {
            for (FeedInfo feed : feeds) {
                feedAdapter.add(new FeedItem(feed), false);
            }

            feedAdapter.notifyDataSetChanged();
        } else {
            showEmptyView();
            feedAdapter.notifyDataSetChanged();
        }

        // Runs on both branches so the loading state ends even when nothing came back.
        finishLoading();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.a6);

        titleBar = (TitleBar) findViewById(R.id.h1);
        initRecyclerView();

        titleBar.setBackVisible(true);
        titleBar.setRefreshEnabled(isRefreshEnabled());
        titleBar.setTitleVisible(true);
        titleBar.setListener(new ToolbarListener(this));
    }

    @Override
    public void loadData() {
        ArrayList<FeedInfo> list = new ArrayList<>();
        FeedLoadTask task = new FeedLoadTask(this, list);
        addDisposable(TaskHelper.execute(task));
    }

    @Override
    public void loadMore(int page) {
        ArrayList<FeedInfo> list = new ArrayList<>();
        // The page number from the load-more callback is handed to the task unchanged.
        FeedPageTask task = new FeedPageTask(this, list, page);
        addDisposable(TaskHelper.execute(task));
    }

    @Override
    public void onItemClick(View view, FeedItem item) {
        // TextUtils.isEmpty also covers a null url, so items without a url do nothing on click.
        if (!android.text.TextUtils.isEmpty(item.feedInfo.url)) {
            ARouter.getInstance().build("/web/html5")
                    // 要跳转的标题
                    .withString("title_key", item.feedInfo.getTitle())
                    // 要跳转的网址
                    .withString("url_key", item.feedInfo.getUrl())
                    .navigation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jo) {
            ActivityNavigator.startForResult(this, AddContentAct.class, 600);
        }
    }

    @Override
    public void setupRightButton() {
        topBar.rightButton.setVisibility(View.VISIBLE);
        topBar.rightButton.setText("添加");
        topBar.rightButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // This reads recyclerView, so initRecyclerView must have assigned it before this runs.
        addDisposable(PaginationHelper.observe(this, recyclerView));
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.gz);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, false, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        feedAdapter = new FeedAdapter(this);
        feedAdapter.loadMoreListener = new LoadMoreListener(this);
        recyclerView.setAdapter(feedAdapter);

        feedAdapter.onItemClickListener = this;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 600 must match the request code used in onClick. A successful add reloads the list from
        // the first page.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public String getEmptyText() {
        return null;
    }
}
