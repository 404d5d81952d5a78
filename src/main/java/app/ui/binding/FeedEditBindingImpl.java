/*
 * Binds a feed edit screen. setFeed, or setVariable with id 24, stores the FeedInfo and sets a
 * dirty bit. executeBindings later copies url, title, desc and tags into the inputs and toggles
 * deleteAttachmentText from isEditable. The three inverse listeners are hooked to the content,
 * title and url inputs only on the full rebind that invalidateAll schedules from the constructor.
 * Setters and the bind pass share dirtyFlags under the instance lock, and the link or markdown
 * section chosen by linkRadio is read once, at that full rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.FeedInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;
import com.solnorio.android.views.FixedTextInputEditText;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.util.CompatUtils;
import androidx.databinding.DataBindingComponent;

/**
 * Edit form for a FeedInfo. Each setFeed pushes its fields into the inputs, and the watchers write
 * edits back into that same FeedInfo.
 */
public class FeedEditBindingImpl extends FeedEditBinding {

    // region fields and constructor

    public static final SparseIntArray viewIds = new SparseIntArray();

    // view ids without a binding expression, mapped to their binding position
    static {
        // These six views are found by id and placed in slots 8 to 13. The constructor casts slot
        // 8 to the toolbar, 9 to the radio group, 10 and 11 to radio buttons, 12 to the spinner
        // and 13 to a text view.
        viewIds.put(R.id.mp, 8);
        viewIds.put(R.id.jx, 9);
        viewIds.put(R.id.jq, 10);
        viewIds.put(R.id.jr, 11);
        viewIds.put(R.id.l6, 12);
        viewIds.put(R.id.o5, 13);
    }

    /**
     * Dirty bits: 1 feed, 2 full rebind. Only invalidateAll sets bit 2.
     */
    public long dirtyFlags = -1L;

    /**
     * The root LinearLayout from slot 0, kept here because the superclass constructor does not
     * take it.
     */
    public final LinearLayout container;

    /**
     * Public entry: maps the inflated root into the slot array, then hands that array to the
     * private constructor.
     */
    public FeedEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 14 slots: 0–7 hold the remaining views and 8–13 come from viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIds));
    }

    // Receives the views mapped from the layout, indexed by binding position
    private FeedEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means nothing observable is registered, so onFieldChange always
        // returns false.
        super(bindingComponent, root, 0, (FixedTextInputEditText) bindings[7], (FixedTextInputEditText) bindings[1], (FixedTextInputEditText) bindings[3], (LinearLayout) bindings[2], (LinearLayout) bindings[6], (RadioButton) bindings[10], (RadioButton) bindings[11], (RadioGroup) bindings[9], (Spinner) bindings[12], (TitleToolbar) bindings[8], (EditText) bindings[4], (TextView) bindings[5], (TextView) bindings[13]);

        // Clears the tags the layout gave these views for mapping, so they no longer carry binding
        // markers.
        this.contentInput.setTag(null);
        this.titleInput.setTag(null);
        this.urlInput.setTag(null);
        this.linkLayout.setTag(null);
        this.markdownLayout.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.attachmentInput.setTag(null);
        this.deleteAttachmentText.setTag(null);
        // Storing this binding under the dataBinding tag lets code that holds only the root view
        // get this binding back.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Schedules the first full pass, which sets the texts and attaches the watchers.
        invalidateAll();
    }

    // endregion

    // region binding impl

    // variable id 24: feed
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false and leaves feed unchanged. A value of the wrong type for id
        // 24 fails the cast with a ClassCastException.
        boolean handled = false;
        if (24 == variableId) {
            handled = true;
            setFeed((FeedInfo) variable);
        }

        return handled;
    }

    // endregion

    // region tag and observable

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        return result;
    }

    // endregion

    // region dirty and apply

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, including the initial -1 before the constructor's
        // invalidateAll replaces it.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the flags rather than ORing them, so a pending feed bit is dropped. Bit 2 is inside
     * the 0x3 mask, so the feed texts are still rebound on that pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        boolean feedIsEditableBoolean = false;
        String feedUrlString = null;
        String feedDescString = null;
        String feedTagsString = null;
        String feedTitleString = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Copying and clearing under the lock keeps a concurrent setFeed's bit for the next
            // pass.
            this.dirtyFlags = 0;
        }
        FeedInfo feed = this.feed;
        // Example: after setFeed only bit 1 is set. 1 & 0x3 is nonzero, so the texts update, but 1
        // & 0x2 is zero, so the watcher block is skipped.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null feed binds null to every text input and false for the save text.
            feedUrlString = feed == null ? null : feed.url;

            feedIsEditableBoolean = feed == null ? false : feed.isEditable();

            feedDescString = feed == null ? null : feed.desc;

            feedTagsString = feed == null ? null : feed.getTags();

            feedTitleString = feed == null ? null : feed.title;
        }

        // All values are gathered first and written here. TextViewBindingAdapter.setText leaves
        // the view alone when the text is unchanged, which keeps the cursor and avoids firing the
        // watchers again for the same text.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(contentInput, feedDescString);
            TextViewBindingAdapter.setText(titleInput, feedTitleString);
            TextViewBindingAdapter.setText(urlInput, feedUrlString);
            TextViewBindingAdapter.setText(attachmentInput, feedTagsString);
            // The editable flag drives deleteAttachmentText through CompatUtils.setVisible. With a
            // null feed, false is passed.
            CompatUtils.setVisible(deleteAttachmentText, feedIsEditableBoolean);
        }

        if ((dirtyFlags & 0x2L) != 0) {
            // Watchers are attached only on the full rebind, so each input gets its watcher once
            // rather than on every setFeed.
            TextViewBindingAdapter.setTextWatcher(contentInput, null, null, null, descWatcher);
            TextViewBindingAdapter.setTextWatcher(titleInput, null, null, null, titleWatcher);
            TextViewBindingAdapter.setTextWatcher(urlInput, null, null, null, urlWatcher);
            // linkRadio.isChecked() is read at this moment only. Toggling the radio later does
            // not rerun this block, since only invalidateAll sets bit 2.
            CompatUtils.setVisible(linkLayout, linkRadio.isChecked());
            // The same checked state goes to setVisible for linkLayout and to setGone for
            // markdownLayout, so one value drives both layouts.
            CompatUtils.setGone(markdownLayout, linkRadio.isChecked());
        }
    }

    // endregion

    // region abstract property

    @Override
    public void setFeed(FeedInfo feed) {
        //noinspection AssignmentToSuperclassField
        this.feed = feed;
        // ORed under the lock so the bit joins any pending full-rebind bit instead of replacing
        // it.
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        // 24 matches the id handled in setVariable.
        notifyPropertyChanged(24);
        // The pass this requests sees bit 1 and rereads every field of the new feed.
        super.requestRebind();
    }

    // endregion

    // region inverse text listeners

    // writes the edited text back to feed.desc
    public InverseBindingListener descWatcher = new InverseBindingListener() {
        // Runs after the content input's text changes, through the watcher attached in
        // executeBindings.
        @Override
        public void onChange() {
            String descString = TextViewBindingAdapter.getTextString(contentInput);
            // this.feed is read at call time, so edits go to the FeedInfo set most recently, not
            // to the one bound when the watcher was attached.
            FeedInfo feed = FeedEditBindingImpl.this.feed;
            // With no feed the edit is dropped. The write goes straight to the field without
            // setFeed, so it triggers no rebind.
            if (feed != null) {
                feed.desc = descString;
            }
        }
    };
    // writes the edited text back to feed.title
    public InverseBindingListener titleWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same pattern as descWatcher: the current title text is written into whichever feed
            // is set now.
            String titleString = TextViewBindingAdapter.getTextString(titleInput);
            FeedInfo feed = FeedEditBindingImpl.this.feed;
            if (feed != null) {
                feed.title = titleString;
            }
        }
    };
    // writes the edited text back to feed.url
    public InverseBindingListener urlWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same pattern again: the url input's text goes to feed.url, and nothing is written
            // when feed is null.
            String urlString = TextViewBindingAdapter.getTextString(urlInput);
            FeedInfo feed = FeedEditBindingImpl.this.feed;
            if (feed != null) {
                feed.url = urlString;
            }
        }
    };

    // endregion
}
