package com.solnorio.android.galreto.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.solnorio.android.galreto.R;
import com.solnorio.android.ui.BaseEnjoyListFragment;

import app.binding.recycler.items.BindingRecyclerAdapter;
import com.binding.recycler.holders.decoration.FeedPresenter;
import app.binding.recycler.items.ClickListener;
import app.util2.ContentUtils;
import app.ui.activedevices.DeviceItem;
import app.common.ToastUtils;

/**
 * List fragment of DeviceItem rows. It receives its own row clicks through ClickListener, wired in
 * initRecyclerView.
 */
public class BrowserFrg extends BaseEnjoyListFragment<DeviceItem> implements ClickListener<DeviceItem> {
    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initRecyclerView(view);
    }

    /**
     * Call only after the layout is inflated, because the list view is looked up in rootView. The
     * presenter is attached before setAdapter, and the click listener is set last, so every click
     * reaches onItemClick.
     */
    public void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.js);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter =
                new BindingRecyclerAdapter<DeviceItem>() {
                };
        recyclerView.setNestedScrollingEnabled(true);
        adapter.itemPresenter = new FeedPresenter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.clickListener = this;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadPage(int page) {

    }

    @Override
    public void onItemClick(View view, DeviceItem item) {
        // Clicks on the R.id.c9 view do nothing. Any other click in a row copies that row's code.
        if (view.getId() != R.id.c9) {
            // Copy the device's activation code and confirm with a toast
            if (ContentUtils.copyToClipboard(getContext(), item.device.activeCode)) {
                ToastUtils.showResId(getContext(), R.string.dm);
            }
        }
    }
}
