/*
 * Binds a feed detail row to a ReadFeedItem's feed: title, description and creation time, with the
 * whole row forwarding clicks to a ClickListener. The setters store a value, OR a bit into
 * mDirtyFlags and request a rebind. executeBindings takes and clears the bits, then rewrites the
 * text views only when the item bit or the full-invalidate bit is set. No observables are
 * registered, so changes inside the item appear only after setFeedInfo or invalidateAll is called
 * again.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.feed.item.ReadFeedItem;
import com.lornelio.malt.api.model.FeedInfo;
import app.util.CompatUtils;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FeedDetailBinding extends FeedDetailBindingBase implements widget.listeners.ClickListener.OnItemClickCallback {
    public static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 handler, 0x2 item, 0x4 full invalidate. The constructor's invalidateAll replaces
     * the starting -1 with 0x4.
     */
    public long mDirtyFlags = -1L;
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView titleView;
    public final android.widget.TextView descView;
    public final android.widget.TextView timeView;
    public final android.view.View.OnClickListener rootClickListener;

    public FeedDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots, indexes 0 to 3, one for each bound view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FeedDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observables are registered, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[1];
        this.titleView.setTag(null);
        this.descView = (android.widget.TextView) bindings[2];
        this.descView.setTag(null);
        this.timeView = (android.widget.TextView) bindings[3];
        this.timeView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.rootClickListener = new widget.listeners.ClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Uses the same variable ids 3 and 4 as the other bindings here; a value of the wrong type
        // throws ClassCastException from the cast.
        if (3 == variableId) {
            setHandler((ClickListener) variable);
        }
        else if (4 == variableId) {
            setFeedInfo((ReadFeedItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void onItemClick(int targetId, android.view.View view) {
        // The only listener has target id 1, so targetId is not checked. With no handler the click
        // is dropped, and a null item is passed through as is.
        ClickListener handler = this.eventHandler;
        ReadFeedItem itemViewModel = this.viewModel;
        boolean handlerNonNull = handler != null;
        if (handlerNonNull) {
            handler.onItemClick(view, itemViewModel);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReadFeedItem itemViewModel = this.viewModel;
        // feedInfoTitle is initialized here because the branch below leaves it unassigned when the
        // feed is null; that null then counts as empty.
        boolean feedInfoDescEmpty = false;
        java.lang.String feedInfoTitle = null;
        // 0x6 covers the item bit and the full invalidate. A handler-only change (0x1) skips every
        // view write, since onItemClick reads eventHandler at click time.
        long itemDirtyFlags = 0x6L & dirtyFlags;
        java.lang.String feedInfoDesc;
        boolean feedInfoTitleEmpty;
        long feedInfoCreateTime;
        if (itemDirtyFlags != 0) {
            FeedInfo feedInfo;
            if (itemViewModel != null) {
                feedInfo = itemViewModel.feed;
            }
            else {
                feedInfo = null;
            }
            if (feedInfo != null) {
                feedInfoTitle = feedInfo.title;
                feedInfoCreateTime = feedInfo.createTime;
                feedInfoDesc = feedInfo.desc;
            }
            else {
                feedInfoCreateTime = 0;
                feedInfoDesc = null;
            }
            feedInfoTitleEmpty = TextUtils.isEmpty(feedInfoTitle);
            feedInfoDescEmpty = TextUtils.isEmpty(feedInfoDesc);
        }
        else {
            feedInfoCreateTime = 0;
            feedInfoDesc = null;
            feedInfoTitleEmpty = false;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on a full invalidate; setHandler alone never needs to
            // reattach it.
            this.rootLayout.setOnClickListener(rootClickListener);
        }
        if (itemDirtyFlags != 0) {
            TextViewBindingAdapter.setText(this.titleView, feedInfoTitle);
            // The title and the description each collapse when null or empty. A null feed, for
            // example, hides both and passes 0 as the creation time.
            CompatUtils.setGone(this.titleView, feedInfoTitleEmpty);
            TextViewBindingAdapter.setText(this.descView, feedInfoDesc);
            CompatUtils.setGone(this.descView, feedInfoDescEmpty);
            CompatUtils.setDateText(this.timeView, feedInfoCreateTime);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // This is an assignment: 0x4 lies inside the 0x6 mask, so it rewrites the text views
            // and also attaches the listener.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setHandler(ClickListener handler) {
        this.eventHandler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setFeedInfo(ReadFeedItem feedInfo) {
        this.viewModel = feedInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
