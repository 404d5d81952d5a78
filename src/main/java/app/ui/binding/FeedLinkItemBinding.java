/*
 * Binds a feed list card. presenter and feedItem come in through setVariable or the setters.
 * executeBindings shows the progress bar, message and retry text from feedItem.feed's retry string
 * and the observable selected and expanded flags. Changes to those two observables arrive through
 * onFieldChange and set dirty bits, so only the dependent views are recomputed on the next pass.
 * Two click listeners built once in the constructor route clicks on loadingLayout and
 * contentContainer through onItemClick to the presenter.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.feed.item.FeedToggleItem;
import app.util.CompatUtils;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.google.android.material.card.MaterialCardView;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Implements the item-click callback so the two ClickListener instances can call back into this
 * binding with their source id.
 */
public class FeedLinkItemBinding extends ProgressBindingBase implements widget.listeners.ClickListener.OnItemClickCallback {

    /**
     * Only R.id.es gets an explicit slot (6). Slots 0 to 5 are the views without ids, whose tags
     * are cleared below.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.es, 6);
    }
    /**
     * The root card from slot 0, kept here because the superclass does not take it.
     */
    public final MaterialCardView cardView;
    public final LinearLayout contentContainer;
    /**
     * Built once with source id 1 and attached to contentContainer on the full rebind.
     */
    public final View.OnClickListener containerClickListener;
    /**
     * Built with source id 2 and attached to loadingLayout.
     */
    public final View.OnClickListener rootClickListener;

    public FeedLinkItemBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots, 0 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    /**
     * Slots 2 to 6 go to the superclass, which exposes them through fields such as loadingLayout,
     * progressBar, messageText and retryText.
     */
    private FeedLinkItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 tracks feedItem.expanded and 1 tracks feedItem.selected, matching
        // the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (RelativeLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (ProgressBar) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            );
        this.loadingLayout.setTag(null);
        this.cardView = (MaterialCardView) bindings[0];
        this.cardView.setTag(null);
        this.contentContainer = (LinearLayout) bindings[1];
        this.contentContainer.setTag(null);
        this.progressBar.setTag(null);
        this.messageText.setTag(null);
        this.retryText.setTag(null);
        // Storing this binding under the dataBinding tag lets code holding only the root view get
        // this binding back.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The source ids 1 and 2 must match the cases in onItemClick. The listeners are attached
        // only on a full rebind (0x10) and read presenter and feedItem when clicked, so they never
        // need reattaching.
        this.containerClickListener = new widget.listeners.ClickListener(this, 1);
        this.rootClickListener = new widget.listeners.ClickListener(this, 2);
        // Starts with a full rebind, so the first pass attaches the listeners and computes every
        // view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // The initial all-ones value also counts as pending until invalidateAll replaces it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is the full-rebind bit and is part of every mask below. 0x40 is not, but it is
            // set during the pass whenever 0x1b matches.
            mDirtyFlags = 0x10L;
        }
        // Schedules the pass; executeBindings copies and clears the bits then.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 3 and 4 match the ids the setters pass to notifyPropertyChanged, and any other id
        // returns false. A value of the wrong type fails the cast with a ClassCastException.
        boolean variableSet = true;
        if (3 == variableId) {
            setPresenter((ClickListener) variable);
        }
        else if (4 == variableId) {
            setFeedItem((FeedToggleItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets 0x4, which no mask in executeBindings includes, so the pass it triggers changes no
     * views; the new presenter is picked up on the next click.
     */
    public void setPresenter(ClickListener presenter) {
        this.presenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Sets 0x8, which falls under 0x1b, 0x18 and 0x1a, so the retry text, selected registration,
     * progress and message are all recomputed. The expanded registration is renewed only if the
     * new item is selected.
     */
    public void setFeedItem(FeedToggleItem feedItem) {
        this.feedItem = feedItem;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock keeps a bit set by a concurrent setter or
            // observable for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the whole pass uses one feedItem even if setFeedItem runs meanwhile.
        FeedToggleItem feedItem = this.feedItem;
        String feedItemFeedRetry = null;
        boolean feedItemFeedRetryEmpty = false;
        boolean feedItemSelectedGet = false;
        boolean feedItemExpandedNotGet = false;
        boolean progressVisible = false;

        // 0x1b is expanded, selected, feedItem and full rebind. The presenter bit 0x4 is left out
        // because the presenter is only read on click.
        if ((dirtyFlags & 0x1bL) != 0) {

            // The retry text depends only on feedItem.feed (0x8 or 0x10). TextUtils.isEmpty treats
            // null as empty, so a missing feedItem or feed hides retryText.
            if ((dirtyFlags & 0x18L) != 0) {
                    FeedInfo feedItemFeed = null;
                    if (feedItem != null) {
                        // read feedItem.feed
                        feedItemFeed = feedItem.feed;
                    }

                    if (feedItemFeed != null) {
                        // read feedItem.feed.retry
                        feedItemFeedRetry = feedItemFeed.getRetry();
                    }
                // read TextUtils.isEmpty(feedItem.feed.retry)
                feedItemFeedRetryEmpty = TextUtils.isEmpty(feedItemFeedRetry);
            }
                ObservableBoolean feedItemSelected = null;
                if (feedItem != null) {
                    // read feedItem.selected
                    feedItemSelected = feedItem.selected;
                }
            // Registration is renewed on each pass so that slot 1 follows the selected flag of the
            // current feedItem.
            updateRegistration(1, feedItemSelected);

                // A null item or null observable leaves selected false, which hides the message
                // and the progress bar.
                if (feedItemSelected != null) {
                    // read feedItem.selected.get()
                    feedItemSelectedGet = feedItemSelected.get();
                }

            // These bits are local to this pass. Only 0x40 (selected) leads to reading and
            // registering feedItem.expanded.
            if ((dirtyFlags & 0x1bL) != 0) {
                if (feedItemSelectedGet) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }

        // When not selected, expanded is not read and progressVisible stays false.
        if ((dirtyFlags & 0x40L) != 0) {
                ObservableBoolean feedItemExpanded = null;
                if (feedItem != null) {
                    // read feedItem.expanded
                    feedItemExpanded = feedItem.expanded;
                }
            // When selected, slot 0 follows the current expanded observable, so its later changes
            // reach onExpandedChanged. When not selected, this line is skipped and the earlier
            // registration stays as it was.
            updateRegistration(0, feedItemExpanded);

                boolean feedItemExpandedGet = false;
                if (feedItemExpanded != null) {
                    // read feedItem.expanded.get()
                    feedItemExpandedGet = feedItemExpanded.get();
                }

                // read !feedItem.expanded.get()
                feedItemExpandedNotGet = !feedItemExpandedGet;
        }
        // progress shows only while selected and not expanded
        if ((dirtyFlags & 0x1bL) != 0 && feedItemSelectedGet) {
            progressVisible = feedItemExpandedNotGet;
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // This runs only on a full rebind. The listener objects are final, so attaching them
            // once is enough.
            this.loadingLayout.setOnClickListener(this.rootClickListener);
            this.contentContainer.setOnClickListener(this.containerClickListener);
        }
        // Example: a change to expanded alone sets 0x1. 0x1 & 0x1b is nonzero, so selected is
        // reread, 0x40 is set if it is true, expanded is reread and the progress bar is updated.
        // 0x1 & 0x1a and 0x1 & 0x18 are zero, so the message and retry views are left untouched.
        if ((dirtyFlags & 0x1bL) != 0) {
            CompatUtils.setVisible(this.progressBar, progressVisible);
        }
        // 0x1a is selected, feedItem and full rebind. The message is visible exactly when the feedItem
        // is selected.
        if ((dirtyFlags & 0x1aL) != 0) {
            CompatUtils.setVisible(this.messageText, feedItemSelectedGet);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // The text is set even when it is null or empty; the emptiness flag computed above
            // then hides the view.
            TextViewBindingAdapter.setText(this.retryText, feedItemFeedRetry);
            CompatUtils.setGone(this.retryText, feedItemFeedRetryEmpty);
        }
    }
    @Override
    public final void onItemClick(int sourceId, View view) {
        // Both sources pass the current feedItem to the presenter. A click with no presenter set
        // does nothing, and unknown source ids are ignored.
        switch(sourceId) {
            case 2: {
                // presenter and feedItem are read at click time, so a click uses the latest values
                // without a rebind. feedItem may be null and is passed on as it is.
                ClickListener presenter = this.presenter;
                FeedToggleItem feedItem = this.feedItem;
                if (presenter != null) {
                    presenter.onItemClick(view, feedItem);
                }
                break;
            }
            case 1: {
                ClickListener presenter = this.presenter;
                FeedToggleItem feedItem = this.feedItem;
                if (presenter != null) {
                    presenter.onItemClick(view, feedItem);
                }
                break;
            }
        }
    }
    /**
     * Local id 0 is expanded and 1 is selected, as registered in executeBindings. Returning true
     * tells the framework the binding needs a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 : {
                ObservableBoolean feedItemExpanded = (ObservableBoolean) object;
                return onExpandedChanged(fieldId);
            }
            case 1 : {
                ObservableBoolean feedItemSelected = (ObservableBoolean) object;
                return onSelectedChanged(fieldId);
            }
        }
        return false;
    }
    /**
     * Sets 0x2, which falls under 0x1b and 0x1a, so both the progress and message visibility are
     * recomputed.
     */
    public final boolean onSelectedChanged(int fieldId) {
        // Only fieldId 0, which ObservableBoolean reports when its value is set, marks the bit;
        // other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    /**
     * Sets 0x1, which falls only under 0x1b, so only the progress visibility is recomputed.
     */
    public final boolean onExpandedChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    // Dirty bits: 0x1 feedItem.expanded, 0x2 feedItem.selected, 0x4 presenter, 0x8 feedItem,
    // 0x10 full rebind, 0x20 / 0x40 feedItem.selected is false / true.
    public long mDirtyFlags = 0xffffffffffffffffL;
}
