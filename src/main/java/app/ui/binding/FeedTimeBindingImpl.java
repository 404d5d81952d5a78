/*
 * Binds a feed item's publish time into a two-view row. setItem stores the ReadFeedItem in the
 * inherited viewModel, marks bit 1 dirty and schedules a rebind. executeBindings then reads and
 * clears the dirty bits under the object lock and hands the item's publishTime to
 * CompatUtils.setDateText.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.FeedInfo;

import app.feed.item.ReadFeedItem;
import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;

public class FeedTimeBindingImpl extends ItemBindingBase {
    /**
     * Null because both views are found through their layout tags rather than by id.
     */
    public static final SparseIntArray viewIdMap = null;

    public final TextView timeText;
    public final LinearLayout rootLayout;
    /**
     * Bit 1 marks a new item and bit 2 a full invalidation; the constructor's invalidateAll
     * replaces the initial -1 with 2 before any rebind.
     */
    public long dirtyFlags = -1L;

    public FeedTimeBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 2, null, viewIdMap));
    }

    private FeedTimeBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        super(_bindingComponent, _root, 0);

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        timeText = (TextView) bindings[1];
        timeText.setTag(null);
        _root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean ret = false;
        // Only variable id 4 is accepted; any other id returns false, so the caller knows it was
        // not bound here.
        if (4 == variableId) {
            ret = true;
            setItem((ReadFeedItem) value);
        }
        return ret;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L)
                return true;
            else
                return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    public void setItem(ReadFeedItem item) {
        this.viewModel = item;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long updateTime;
        long flags;

        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        final ReadFeedItem item = this.viewModel;
        final long flag = flags & 0x3L;

        final FeedInfo entry = (item != null) ? item.feed : null;

        // With no item or no feed the time falls back to 0 and is still passed on. The first
        // rebind after construction runs with flags 2, so setDateText is called even before
        // setItem.
        updateTime = (flag != 0L && entry != null) ? entry.publishTime : 0L;

        if (flag != 0L) {
            CompatUtils.setDateText(timeText, updateTime);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
