/*
 * Base for list screens. The final onInit runs the subclass's initView, then wires the
 * TitleToolbar with id mp, then calls the onViewCreated and onEmptyViewSet hooks in that order.
 * After onCreate finishes, initData shows a delayed progress indicator and calls loadData, and the
 * subclass calls finishLoading when results arrive. The loading flag keeps loadNextPage from
 * starting a second request in between. Once both adapter and emptyViewInfo are set,
 * registerObserver attaches dataObserver, which swaps the empty view in or out as rows are added,
 * removed or moved.
 */
package com.solnorio.android.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;
import com.solnorio.android.galreto.R;
import app.binding.recycler.items.BindingRecyclerAdapter;
import app.binding.recycler.items.Item;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.solnorio.android.support.library.BaseWeActivity;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.views.EmptyViewInfo;

import app.util.CompatUtils;

abstract public class BaseEnjoyListActivity<T extends Item> extends BaseWeActivity {
    public BindingRecyclerAdapter<T> adapter;

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public EmptyViewInfo emptyViewInfo;

    /**
     * True from loadNextPage until finishLoading; initData does not set it.
     */
    public boolean loading = false;
    public boolean observerRegistered = false;

    public TitleToolbar titleToolbar;

    /**
     * 是否启用上拉加载更多
     */
    public boolean isLoadMoreEnabled() {
        return false;
    }

    abstract public void initView(Bundle savedInstanceState);

    /**
     * 初始化页面内容
     */
    public void initData(Bundle savedInstanceState) {
        showDelayedProgress(500L);
        loadData();
    }

    /**
     * 加载第一页数据
     */
    public abstract void loadData();

    public void onViewCreated(Bundle savedInstanceState) {
    }

    public void onEmptyViewSet() {
    }

    /**
     * Ends both the refresh and load-more animations as successful and clears loading, so the next
     * loadNextPage call can run.
     */
    public void finishLoading() {
        hideProgress();
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
        }
        loading = false;
    }

    /**
     * No page index is kept here, and loadData takes no argument, so the subclass must track which
     * page to fetch. Re-enabling load-more is posted to the RecyclerView's queue, so it runs after
     * the current UI work rather than inside it.
     */
    public void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setEnableLoadMore(isLoadMoreEnabled());
            }
        });
        loadData();
    }

    /**
     * Does nothing until both emptyViewInfo and adapter exist, so it can be called early and again
     * later. observerRegistered keeps the observer from being added twice.
     */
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
     * Example: removing the last row fires onItemRangeRemoved and getDataCount() becomes 0. The
     * empty view is added only if none is shown yet, and load-more stays off until loadNextPage
     * sets it again.
     */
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

    @Override
    public final void onInit(Bundle savedInstanceState) {
        // initView must set the content view before the toolbar lookup, or the toolbar and title
        // setup are skipped.
        initView(savedInstanceState);
        titleToolbar = findViewById(R.id.mp);
        if (titleToolbar != null) {
            setupToolbar(titleToolbar.getToolbar());
            setToolbarTitle(getTitleText());
        }

        onViewCreated(savedInstanceState);
        onEmptyViewSet();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so loading starts once the activity's creation steps
        // are done.
        initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void applyTheme() {
        // Theme 1 is light with status bar dark mode off; 2 and every other value use dark styles
        // with it on. The status bar changes only on MIUI.
        switch (AppConfig.getTheme()) {
            case 1:
                setTheme(R.style.AppThemeLight_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, false);
                }
                break;
            case 2:
                setTheme(R.style.AppTheme_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, true);
                }
                break;
            default:
                setTheme(R.style.AppThemeBlack_NoActionBar);
                if (CompatUtils.isMiui()) {
                    setStatusBarDarkMode(this, true);
                }
                break;
        }
    }

    public void setToolbarTitle(CharSequence title) {
        if (titleToolbar != null && !TextUtils.isEmpty(title)) {
            titleToolbar.setTitle(title);
        }
    }

    /**
     * The first non-null value is kept and later ones are ignored, yet onEmptyViewSet runs on
     * every call.
     */
    public void setEmptyViewInfo(EmptyViewInfo emptyViewInfo) {
        if (this.emptyViewInfo == null) {
            this.emptyViewInfo = emptyViewInfo;
        }
        onEmptyViewSet();
    }

}
