/*
 * Builds the views of a feed row from the layout's view array, then renders a FeedItem into them:
 * icon visibility, title, label and the radio button's checked state. Setters record what changed
 * as bits in dirtyFlags and request a rebind. executeBindings later takes those bits and updates
 * only the views they cover. The item's selected ObservableBoolean is observed, so toggling it
 * alone re-marks the radio state. Both click listeners route back through onItemClick to the
 * handler, which is read at click time, not during binding.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.FeedInfo;

import app.feed.item.FeedItem;
import app.util.CompatUtils;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

/**
 * Binds one feed row with a radio button to a FeedItem. Clicks on the layout or the label go to
 * the ClickListener.
 */
public class FeedItemBinding extends RadioItemBinding implements widget.listeners.ClickListener.OnItemClickCallback {

    public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = null;
    }

    /**
     * Bits of pending change: 0x1 selected value, 0x2 handler, 0x4 feed item, 0x8 full
     * invalidation; the constructor's invalidateAll replaces the initial -1 with 0x8.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout itemLayout;
    public final TextView titleView;
    public final View.OnClickListener onItemClickListener;
    public final View.OnClickListener onRadioClickListener;

    public FeedItemBinding(DataBindingComponent bindingComponent, View root) {
        // Five views are collected into an array whose indices the private constructor casts back
        // to view types.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
    }

    private FeedItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices 2, 1 and 3 go to the superclass as icon, radio button and label; 0 and 4 are
        // kept here as the row layout and title.
        super(bindingComponent, root, 1,
                (ImageView) bindings[2],
                (AppCompatRadioButton) bindings[1],
                (TextView) bindings[3]);

        // Views.
        this.iconView.setTag(null);
        this.radioButton.setTag(null);
        this.itemLayout = (LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.titleView = (TextView) bindings[4];
        this.titleView.setTag(null);
        this.labelText.setTag(null);

        // Tag.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);

        // Click.
        onItemClickListener = new widget.listeners.ClickListener(this, 2);
        // Click id 1 serves the row layout and id 2 the label, as wired at the end of
        // executeBindings; both ids end in the same handler call.
        onRadioClickListener = new widget.listeners.ClickListener(this, 1);

        // Dirty.
        invalidateAll();
    }

    /**
     * Setting bit 0x4 makes the next pass recompute icon, title, label and checked state.
     */
    public void setFeedInfo(FeedItem model) {
        this.viewModel = model;
        synchronized(this) {
            dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs: 0x8 falls under every mask in executeBindings, so all views and
        // both click listeners are redone.
        synchronized(this) {
            dirtyFlags = 0x8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int var, Object value) {
        boolean bound = true;

        // The casts throw ClassCastException on a value of the wrong type; any id other than 4 or
        // 3 returns false so the caller knows nothing was bound.
        if (4 == var) {
            setFeedInfo((FeedItem) value);
        } else if (3 == var) {
            setHandler((ClickListener) value);
        } else {
            bound = false;
        }
        return bound;
    }

    public void setHandler(ClickListener model) {
        this.handler = model;
        synchronized(this) {
            // No mask in executeBindings tests 0x2, so a new handler changes no view and only
            // matters when a click is dispatched.
            dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change made during this pass sets fresh bits for
        // another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        FeedItem viewModel = this.viewModel;

        boolean showIcon = false;
        boolean isChecked = false;
        boolean hide = false;

        String title = null;
        String info = null;

        // 0xd covers selection, feed item and invalidation; for example flags 0x1 from a toggled
        // selected value skip the 0xc block and only refresh isChecked.
        if ((dirtyFlags & 0xd) != 0) {
            if ((dirtyFlags & 0xc) != 0) {

                FeedInfo feedInfo = null;
                if (viewModel != null) {
                    feedInfo = viewModel.feed;
                }

                if (feedInfo != null) {
                    showIcon = feedInfo.hasIcon();
                    title = feedInfo.getTitle();
                    info = feedInfo.getLabel();
                }

                // A null model or feed leaves title null, so the title view is hidden.
                hide = TextUtils.isEmpty(title);
            }

            ObservableBoolean selected = null;
            if (viewModel != null) {
                selected = viewModel.selected;
            }
            // Observing selected as local field 0 makes a later change reach onFieldChange and set
            // bit 0x1.
            updateRegistration(0, selected);

            if (selected != null) {
                isChecked = selected.get();
            }
        }
        if ((dirtyFlags & 0xc) != 0) {
            CompatUtils.setVisible(this.iconView, showIcon);
            TextViewBindingAdapter.setText(this.titleView, title);
            CompatUtils.setGone(this.titleView, hide);
            TextViewBindingAdapter.setText(this.labelText, info);
        }
        if ((dirtyFlags & 0xd) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.radioButton, isChecked);
        }
        // Listeners are attached only on a full invalidation, since the final listener objects
        // never change.
        if ((dirtyFlags & 0x8) != 0) {
            this.itemLayout.setOnClickListener(onRadioClickListener);
            this.labelText.setOnClickListener(onItemClickListener);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 : {
                ObservableBoolean observable = (ObservableBoolean) object;
                return onChangeFieldZero(fieldId);
            }
        }
        return false;
    }

    public final boolean onChangeFieldZero(int fieldId) {
        // Only field id 0 marks the checked state dirty; returning true lets the framework request
        // a rebind, while false ignores the change.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(int clickId, View view) {
        switch(clickId) {
            case 1: {
                // handler.
                ClickListener handler = this.handler;
                // feedInfo.
                FeedItem model = this.viewModel;

                // Without a handler the click is dropped; the model passed along may be null if no
                // feed item was set.
                boolean callbackCond = (handler != null);
                if (callbackCond) {
                    handler.onItemClick(view, model);
                }
                break;
            }
            case 2: {
                // handler.
                ClickListener handler = this.handler;
                // feedInfo.
                FeedItem model = this.viewModel;

                boolean callbackCond = (handler != null);
                if (callbackCond) {
                    handler.onItemClick(view, model);
                }
                break;
            }
        }
    }
}
