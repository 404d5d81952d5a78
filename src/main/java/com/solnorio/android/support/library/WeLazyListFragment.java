/*
 * Lazy fragment whose first load shows the host activity's loading indicator and then starts
 * loadListData; hiding it does nothing.
 */
package com.solnorio.android.support.library;

import app.binding.recycler.holders.list.ListDataLoader;
import app.binding.recycler.items.Item;

public abstract class WeLazyListFragment
        <T extends Item>
        extends WeLazyFragment
        implements ListDataLoader {

    @Override
    public void onLazyLoad() {
        showActivityLoading();
        loadListData();
    }

    @Override
    public void onLazyUnload() {
        // empty
    }

    public abstract void loadListData();
}
