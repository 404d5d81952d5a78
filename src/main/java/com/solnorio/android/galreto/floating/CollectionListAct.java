/*
 * Shows a refreshable list of feed items with an add button that opens a content-creation screen.
 * initView builds the recycler view and adapter, wires pull-to-refresh to loadData, and sets the
 * empty view. loadData and loadMore each pass this activity and a new empty list to a feed task
 * subscribed through CompatUtils, and register the subscription. bindFeeds replaces the adapter's
 * contents and appendFeeds adds to them. A successful result from the add screen reloads the whole
 * list.
 */
package com.solnorio.android.galreto.floating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solnorio.android.galreto.web.WebViewAct;

import app.util.CompatUtils;

import app.binding.recycler.items.ClickListener;
import com.binding.recycler.holders.decoration.DividerItemDecoration;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.BindingRecyclerAdapter;
import core.app.common.module.collection.FeedLoadTask;
import core.app.common.module.collection.FeedPageTask;
import util.intent.IntentUtils;
import core.app.common.module.paging.PaginationHelper;
import app.feed.item.FeedItem;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.ugc.AddContentAct;
import com.solnorio.android.ui.BaseEnjoyListActivity;

import app.webtools.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionListAct extends BaseEnjoyListActivity<FeedItem> implements View.OnClickListener, ClickListener<FeedItem> {
    public void appendFeeds(List<FeedInfo> feeds) {
        if (feeds == null || feeds.size() == 0) {
            return;
        }

        // Inserted rows start after the headers and the existing data, e.g. with 2 headers, 10
        // items and 5 new feeds the notification is for positions 12 to 16.
        int prevSize = adapter.getDataCount() + adapter.headerCount;

        for (FeedInfo feed : feeds) {
            adapter.add(new FeedItem(feed), false);
        }

        // If the range notification throws, the whole list is refreshed instead so the adapter
        // stays consistent.
        try {
            adapter.notifyItemRangeInserted(prevSize, feeds.size());
        } catch (Exception ex) {
            adapter.notifyDataSetChanged();
        }
    }

    public void bindFeeds(List<FeedInfo> feeds) {
        // Each mutation passes false and is followed by a single notifyDataSetChanged, so items
        // are added as a batch.
        adapter.clear(false);

        if (feeds != null && feeds.size() > 0) {
            for (FeedInfo feed : feeds) {
                adapter.add(new FeedItem(feed), false);
            }

            adapter.notifyDataSetChanged();
        } else {
            // Null or empty input leaves the adapter cleared and updates the empty state before
            // the refresh; finishLoading runs in both branches.
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }

        finishLoading();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.act_collection_list);

        refreshLayout = findViewById(R.id.ju);
        initRecyclerView();

        setupRightButton();
        setEmptyViewInfo(DeviceHelper.inflateEmptyView(this, recyclerView));
        registerObserver();
        refreshLayout.setEnableRefresh(isRefreshEnabled());
        // Load-more on the refresh layout is turned off; paging is set up through PaginationHelper
        // in initData.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> loadData());
    }

    @Override
    public void loadData() {
        ArrayList<FeedInfo> list = new ArrayList<>();
        FeedLoadTask task = new FeedLoadTask(this, list);
        addSubscription(CompatUtils.subscribeRequest(task));
    }

    public void loadMore(int page) {
        ArrayList<FeedInfo> list = new ArrayList<>();
        FeedPageTask task = new FeedPageTask(this, list, page);
        addSubscription(CompatUtils.subscribeRequest(task));
    }

    @Override
    public void onItemClick(View view, FeedItem item) {
        // Items without a URL are ignored on click.
        if (!android.text.TextUtils.isEmpty(item.feed.url)) {
            WebViewAct.start(this, item.feed, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jo) {
            // Request code 600 is matched in onActivityResult to trigger the reload.
            IntentUtils.startActivityForResult(this, AddContentAct.class, 600);
        }
    }

    public void setupRightButton() {
        TextView rightButton = findViewById(R.id.jo);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("添加");
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        addSubscription(PaginationHelper.observe(this, recyclerView));
    }

    public void initRecyclerView() {
        recyclerView = findViewById(R.id.gz);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, false, true));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BindingRecyclerAdapter<FeedItem>() {
        };
        adapter.itemPresenter = new FeedPresenter(this);
        recyclerView.setAdapter(adapter);

        // Routes item clicks from the adapter to onItemClick.
        adapter.clickListener = this;
    }

    /**
     * Read once in initView to decide whether pull-to-refresh is enabled; it returns true here.
     */
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or a cancelled result leaves the current list unchanged.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    public String getEmptyText() {
        return null;
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
