/*
 * List activity that shows the loading dialog and starts fetchListData in onPostCreate, after
 * onCreate and onInit have finished, so fetching can use views set up there.
 */
package com.solnorio.android.support.library;

import android.os.Bundle;

import app.binding.recycler.holders.list.ListDataLoader;
import app.binding.recycler.items.Item;

public abstract class WeListActivity
        <T extends Item>
        extends BaseWeActivity
        implements ListDataLoader{

    public void loadList() {
        fetchListData();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showLoadingIfAlive();
        loadList();
    }

    public abstract void fetchListData();
}
