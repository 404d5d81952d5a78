/*
 * Binds one feed card layout to a ReadFeedItem: title, caption, publish time, cover and image
 * icons, a favorite avatar and a read badge, plus forwarding of clicks and long clicks. Setters
 * and the observed read flag OR bits into mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes those bits, clears them and writes only the views whose bits are
 * set. Click listeners are attached on a full invalidate and look up the current handler and item
 * when a click happens, so swapping a handler needs no view work. The item's read
 * ObservableBoolean is registered as local field 0 and reports back through onFieldChange.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.feed.item.ReadFeedItem;
import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import app.util.CompatUtils;
import app.webtools.DeviceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.LongClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FeedCardBinding extends IconGridBinding implements widget.listeners.ClickListener.OnItemClickCallback, widget.listeners.LongClickListener.OnItemLongClickCallback {
    public static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bit map: 0x1 read flag changed, 0x2 long-click handler, 0x4 click handler, 0x8 item, 0x10
     * full invalidate. The 0x20/0x40 and 0x80/0x100 pairs are only ever set on the local copy
     * inside executeBindings. The starting -1 is replaced by invalidateAll before the constructor
     * returns.
     */
    public long mDirtyFlags = -1L;
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView titleView;
    public final android.widget.TextView timeView;
    public final android.widget.ImageView avatarView;
    public final android.widget.ImageView badgeView;
    public final android.view.View.OnClickListener imageClickListener;
    public final android.view.View.OnClickListener rootClickListener;
    public final android.view.View.OnClickListener authorClickListener;
    public final android.view.View.OnLongClickListener rootLongClickListener;

    public FeedCardBinding(DataBindingComponent bindingComponent, View root) {
        // 9 is the size of the bindings array; the private constructor reads indexes 0 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private FeedCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves the single observable slot, used for the item's read flag.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // clears the tags the layout left on bound views; the root then carries this binding under
        // the dataBinding tag key so it can be found from the view
        this.firstIcon.setTag(null);
        this.secondIcon.setTag(null);
        this.thirdIcon.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[3];
        this.titleView.setTag(null);
        this.timeView = (android.widget.TextView) bindings[5];
        this.timeView.setTag(null);
        this.avatarView = (android.widget.ImageView) bindings[6];
        this.avatarView.setTag(null);
        this.badgeView = (android.widget.ImageView) bindings[7];
        this.badgeView.setTag(null);
        this.captionText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Each listener carries a target id that comes back as targetId: 1, 3 and 4 reach
        // onItemClick and 2 reaches onItemLongClick.
        this.imageClickListener = new widget.listeners.ClickListener(this, 3);
        this.rootClickListener = new widget.listeners.ClickListener(this, 1);
        this.authorClickListener = new widget.listeners.ClickListener(this, 4);
        this.rootLongClickListener = new widget.listeners.LongClickListener(this, 2);
        // Sets the full-invalidate bit so the first executeBindings attaches the listeners and
        // writes every view.
        this.invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids match those the setters pass to notifyPropertyChanged. A value of the wrong type
        // throws ClassCastException from the cast, and unknown ids return false.
        if (2 == variableId) {
            setLongClickHandler((LongClickListener) variable);
        }
        else if (3 == variableId) {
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
        // All three click targets forward the same way: to the current handler with the current
        // item, passing a null item through as is. Any other id, such as the long-click id 2, does
        // nothing here.
        switch(targetId) {
            case 3: {
                ClickListener handler = this.handler;
                ReadFeedItem itemViewModel = this.itemViewModel;
                boolean handlerNonNull = handler != null;
                if (handlerNonNull) {
                    handler.onItemClick(view, itemViewModel);
                }
                break;
            }
            case 1: {
                ClickListener handler = this.handler;
                ReadFeedItem itemViewModel = this.itemViewModel;
                boolean handlerNonNull = handler != null;
                if (handlerNonNull) {
                    handler.onItemClick(view, itemViewModel);
                }
                break;
            }
            case 4: {
                ClickListener handler = this.handler;
                ReadFeedItem itemViewModel = this.itemViewModel;
                boolean handlerNonNull = handler != null;
                if (handlerNonNull) {
                    handler.onItemClick(view, itemViewModel);
                }
                break;
            }
        }
    }

    public final boolean onChangeItemViewModelRead(int fieldId) {
        // ObservableBoolean.set reports its change with field id 0. Any other id returns false, so
        // no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // This is an assignment, not an OR: 0x10 lies inside both the 0x18 and 0x19 masks, so
            // on its own it drives a full rebind, listeners included.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public void setLongClickHandler(LongClickListener longClickHandler) {
        this.longClickHandler = longClickHandler;
        synchronized(this) {
            // executeBindings never tests 0x2, because onItemLongClick reads this field at click
            // time. The bit only keeps hasPendingBindings true until the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing under the lock means a setter running during this pass sets
            // bits for the next pass instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReadFeedItem itemViewModel = this.itemViewModel;
        // 0x18 means either the item was set or everything was invalidated. The 0x40/0x20 bit
        // records the image setting for the image check further down.
        long feedDirtyFlags = dirtyFlags & 0x18L;
        if (feedDirtyFlags != 0 && feedDirtyFlags != 0) {
            if (DeviceHelper.INSTANCE.showImage) {
                dirtyFlags |= 0x40L;
            }
            else {
                dirtyFlags |= 0x20L;
            }
        }
        java.lang.String feedInfoImage;
        long feedInfoPublishTime;
        boolean feedInfoTitleEmpty;
        android.graphics.drawable.Drawable avatarDrawable;
        boolean itemViewModelReadGet;
        boolean feedInfoIsFavorite;
        java.lang.String feedInfoTitle;
        java.lang.String feedInfoCaption;
        boolean feedInfoHasCover;
        // 0x19 adds the read-flag bit. For example, when only the read flag flips, dirtyFlags is
        // 0x1: this block refreshes the read value and the badge but skips the 0x18 branch, so
        // every other view stays as it was.
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.ObservableBoolean itemViewModelRead;
            if (itemViewModel != null) {
                itemViewModelRead = itemViewModel.read;
            }
            else {
                itemViewModelRead = null;
            }
            // Points slot 0 at the current read observable, or at nothing when it is null, so
            // later set calls on it arrive in onFieldChange.
            updateRegistration(0, itemViewModelRead);
            if (itemViewModelRead != null) {
                itemViewModelReadGet = itemViewModelRead.get();
            }
            else {
                itemViewModelReadGet = false;
            }
            long itemDirtyFlags = dirtyFlags & 0x18L;
            if (itemDirtyFlags != 0) {
                FeedInfo feedInfo;
                if (itemViewModel != null) {
                    feedInfo = itemViewModel.feed;
                }
                else {
                    feedInfo = null;
                }
                boolean feedInfoIsRead;
                if (feedInfo != null) {
                    feedInfoHasCover = feedInfo.hasCover();
                    feedInfoImage = feedInfo.image;
                    feedInfoIsFavorite = feedInfo.isFavorite();
                    feedInfoTitle = feedInfo.getTitleText();
                    feedInfoIsRead = feedInfo.isRead();
                    feedInfoPublishTime = feedInfo.publishTime;
                    feedInfoCaption = feedInfo.getCaption();
                }
                else {
                    feedInfoPublishTime = 0;
                    feedInfoCaption = null;
                    feedInfoImage = null;
                    feedInfoHasCover = false;
                    feedInfoIsFavorite = false;
                    feedInfoTitle = null;
                    feedInfoIsRead = false;
                }
                if (itemDirtyFlags != 0) {
                    // Records the read state in the local flags; the avatar choice just below uses
                    // the same value.
                    dirtyFlags |= feedInfoIsRead ? 0x100L : 0x80L;
                }
                feedInfoTitleEmpty = TextUtils.isEmpty(feedInfoTitle);
                View avatar = avatarView;
                // Read feeds get b7 and others get bo; a null feed counts as unread.
                int avatarResource = feedInfoIsRead ? R.drawable.b7 : R.drawable.bo;
                int sdkInt = Build.VERSION.SDK_INT;
                avatarDrawable = avatar.getContext().getDrawable(avatarResource);
            }
            else {
                // Only the read flag changed, so the feed values are defaulted but never applied,
                // since every feed view write below is guarded by the 0x18 mask.
                feedInfoPublishTime = 0;
                feedInfoHasCover = false;
                feedInfoTitle = null;
                feedInfoIsFavorite = false;
                feedInfoCaption = null;
                feedInfoTitleEmpty = false;
                avatarDrawable = null;
                feedInfoImage = null;
            }
        }
        else {
            feedInfoPublishTime = 0;
            feedInfoHasCover = false;
            feedInfoTitle = null;
            feedInfoIsFavorite = false;
            feedInfoCaption = null;
            feedInfoTitleEmpty = false;
            avatarDrawable = null;
            feedInfoImage = null;
            itemViewModelReadGet = false;
        }
        // 0x40 is set only when the image setting is on, so with the setting off the emptiness
        // check is skipped and the result is false.
        boolean feedInfoImageNotEmpty = (0x40L & dirtyFlags) != 0 ? !TextUtils.isEmpty(feedInfoImage) : false;
        long bindDirtyFlags = dirtyFlags & 0x18L;
        // the image is only shown when the setting is on and the feed has one
        boolean showImage = bindDirtyFlags != 0 ? DeviceHelper.INSTANCE.showImage ? feedInfoImageNotEmpty : false : false;
        if ((dirtyFlags & 0x10L) != 0) {
            // Listeners attach only on a full invalidate. firstIcon gets target 4 and captionText
            // gets target 3, and both still reach the same handler.
            this.firstIcon.setOnClickListener(authorClickListener);
            this.rootLayout.setOnClickListener(rootClickListener);
            this.rootLayout.setOnLongClickListener(rootLongClickListener);
            this.captionText.setOnClickListener(imageClickListener);
        }
        if (bindDirtyFlags != 0) {
            CompatUtils.setVisible(this.secondIcon, feedInfoHasCover);
            CompatUtils.setVisible(this.thirdIcon, showImage);
            ImageView imageView = this.thirdIcon;
            // The image loads whenever the string is non-empty, even if thirdIcon was just hidden;
            // a null or empty string sets the placeholder directly.
            if (!TextUtils.isEmpty(feedInfoImage)) {
                RequestCreator request = Picasso.get().load(feedInfoImage);
                request.placeholder(R.drawable.cg);
                request.into(imageView, null);
            }
            else {
                imageView.setImageResource(R.drawable.cg);
            }
            TextViewBindingAdapter.setText(this.titleView, feedInfoTitle);
            // A null or empty title hides titleView; a null feed, for example, gives a null title
            // and so hides it.
            CompatUtils.setGone(this.titleView, feedInfoTitleEmpty);
            CompatUtils.setDateText(this.timeView, feedInfoPublishTime);
            this.avatarView.setImageDrawable(avatarDrawable);
            // The read or unread avatar is visible only for favorites.
            CompatUtils.setVisible(this.avatarView, feedInfoIsFavorite);
            TextViewBindingAdapter.setText(this.captionText, feedInfoCaption);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // The badge is gone once the item is read; a null item or a null observable counts as
            // unread, so the badge shows.
            CompatUtils.setGone(this.badgeView, itemViewModelReadGet);
        }
    }

    public void setHandler(ClickListener handler) {
        this.handler = handler;
        synchronized(this) {
            // Like 0x2, this bit is never tested in executeBindings, because onItemClick reads
            // handler at click time.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setFeedInfo(ReadFeedItem feedInfo) {
        this.itemViewModel = feedInfo;
        synchronized(this) {
            // 0x8 lies inside both masks, so a new item rebinds the feed views and registers its
            // read observable in place of the old one.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only slot 0, the read observable, is ever registered; any other slot falls
                // through and returns false.
                androidx.databinding.ObservableBoolean itemViewModelRead = (androidx.databinding.ObservableBoolean) object;
                return onChangeItemViewModelRead(fieldId);
        }
        return false;
    }

    @Override
    public final boolean onItemLongClick(int targetId, android.view.View view) {
        LongClickListener longClickHandler = this.longClickHandler;
        ReadFeedItem itemViewModel = this.itemViewModel;
        boolean longClickHandlerNonNull = longClickHandler != null;
        // With no handler the result is false, which Android takes to mean the long press was not
        // consumed.
        return longClickHandlerNonNull ? longClickHandler.onLongClick(view, itemViewModel) : false;
    }
}
