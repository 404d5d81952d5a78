/*
 * Starts loading right after creation: onPostCreate calls showLoading(500L) and then the
 * subclass's loadData. Titles go to titleToolbar's centered text and are skipped while
 * titleToolbar is null or the title is empty.
 */
package com.solnorio.android.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.solnorio.android.tabbar.TitleToolbar;

import app.binding.recycler.items.Item;

abstract public class EnjoyListTabActivity<T extends Item> extends EnjoyTabActivity {

    public TitleToolbar titleToolbar;

    /**
     * 加载数据
     */
    public abstract void loadData();

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showLoading(500L);
        loadData();
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        if (titleToolbar != null && !TextUtils.isEmpty(title)) {
            titleToolbar.setTitle(title);
        }
    }

}
