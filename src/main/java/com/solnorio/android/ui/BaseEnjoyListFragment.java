/*
 * Base for paged list fragments that load lazily: onLazyLoad shows a delayed activity progress
 * indicator and calls loadData for the first page. loadMore asks the subclass for page + 1, and
 * refreshData resets page to 0 and reloads; both are skipped while loading is true. Page results
 * go through handleData, often via postDataToView, which stops load-more once a page comes back
 * short. finishLoading ends the animations and clears loading. dataObserver keeps the empty view
 * in step with the adapter once registerObserver has attached it.
 */
package com.solnorio.android.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ListRefresher;
import app.binding.recycler.items.BindingRecyclerAdapter;
import app.binding.recycler.items.ListCallback;
import app.binding.recycler.items.Item;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.solnorio.android.support.library.WeLazyFragment;
import com.solnorio.android.views.EmptyViewInfo;

import java.util.Collection;

abstract public class BaseEnjoyListFragment<T extends Item> extends WeLazyFragment implements ListCallback {
    public BindingRecyclerAdapter<T> adapter;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public EmptyViewInfo emptyViewInfo;

    /**
     * Index of the last loaded page, starting at 0. This class only resets it in refreshData and
     * never advances it, so the subclass updates it after a page loads.
     */
    public int page = 0;
    public int pageSize = 10;
    public boolean loading = false;
    public boolean observerRegistered = false;

    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * 加载第一页数据
     */
    abstract public void loadData();

    /**
     * 加载下一页数据
     */
    abstract public void loadPage(int page);

    /**
     * 处理加载到的数据，如果数据个数小于分页个数，隐藏加载更多
     */
    public void handleData(Collection<?> dataList) {
        // With pageSize 10, a page of 7 items, an empty page or null all mark no more data, turn
        // load-more off and hide its footer. A full page of 10 just ends the load-more animation
        // after 300 ms. Either way loading is cleared.
        if (dataList != null && dataList.size() > 0) {
            if (dataList.size() < pageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableLoadMore(false);
                adapter.hideLoadMore();//隐藏加载更多
            } else {
                refreshLayout.finishLoadMore(300);
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.setEnableLoadMore(false);
            adapter.hideLoadMore();//隐藏加载更多
        }
        loading = false;
    }

    public void onEmptyViewSet(EmptyViewInfo emptyViewInfo) {
    }

    public void setEmptyViewInfo(EmptyViewInfo emptyViewInfo) {
        if (this.emptyViewInfo == null) {
            this.emptyViewInfo = emptyViewInfo;
        }
        // The hook receives the argument, not the stored field, so it may differ from
        // emptyViewInfo when one was already set.
        onEmptyViewSet(emptyViewInfo);
    }

    @Override
    public void onLazyUnload() {
    }

    @Override
    public void onLazyLoad() {
        showActivityDelayedProgress(500L);
        loadData();
    }


    public void updateEmptyState() {
        if (emptyViewInfo == null || adapter == null) {
            return;
        }
        if (adapter.getDataCount() == 0) {
            if (adapter.emptyViewCount == 0) {
                adapter.showEmptyView(emptyViewInfo);
            }
            if (refreshLayout != null) {
                refreshLayout.setEnableLoadMore(false);
            }
        } else {
            adapter.hideEmptyView(emptyViewInfo);
        }
    }


    public void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        // page itself is unchanged here; the request is for the page after it.
        recyclerView.post(new ListRefresher(this));
        loadPage(page + 1);
    }

    public void refreshData() {
        if (loading) {
            return;
        }
        // Load-more is re-enabled on the view's queue, undoing a disable from handleData or
        // updateEmptyState. Without a RecyclerView that step is skipped, but loadData still runs.
        page = 0;
        loading = true;
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (isRefreshEnabled()) {
                        refreshLayout.setEnableLoadMore(true);
                    }
                }
            });
        }
        loadData();
    }

    public void finishLoading() {
        hideActivityProgress();
        if (refreshLayout != null) {
            // Both animations end after 100 ms, and loading is cleared so the next loadMore or
            // refreshData can start.
            refreshLayout.finishRefresh(100);
            refreshLayout.finishLoadMore(100);
        }
        loading = false;
    }

    public void registerObserver() {
        if (!observerRegistered && emptyViewInfo != null && adapter != null) {
            observerRegistered = true;
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void reregisterObserver() {
        registerObserver();
    }

    /**
     * Full changes, inserts, removals and moves re-check the empty state; changes in place keep
     * the row count and are not observed.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    /**
     * Hands results from any thread to handleData on the view's UI thread; a null view drops them.
     */
    public void postDataToView(View view, final Collection<?> dataList) {
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                handleData(dataList);
            }
        });
    }

}
