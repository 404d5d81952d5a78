/*
 * Passes the screen's context to feed row bindings as an ItemPresenter for BaseItem rows.
 */
package com.binding.recycler.holders.decoration;

import android.content.Context;

import app.binding.recycler.items.ItemPresenter;
import app.feed.item.BaseItem;

/**
 * Presenter handed to the feed rows (binding variable 1). It holds the screen's context; it is
 * transient because presenters are Serializable.
 */
public class FeedPresenter implements ItemPresenter<BaseItem> {

    /**
     * Null after deserialization, because Java does not restore transient fields.
     */
    public transient Context context;

    public FeedPresenter(Context context) {
        this.context = context;
    }
}
