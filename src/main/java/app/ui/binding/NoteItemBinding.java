/*
 * Binds one note card in a list. Construction fills six view slots from the layout and creates
 * three listener wrappers that report back here with source ids 1, 2 and 3. The setters store the
 * presenters and the note item in fields of the base class and set dirty bits. executeBindings
 * reads and clears those bits, then attaches the listeners and copies the note's colours, text and
 * time into the views. Click events read the current fields when they fire, so presenters set
 * after binding still take effect.
 */
package app.ui.binding;

import android.content.res.ColorStateList;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.feed.item.NoteItem;
import app.util.CompatUtils;
import com.lornelio.malt.api.model.NoteInfo;
import com.google.android.material.card.MaterialCardView;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.LongClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class NoteItemBinding extends RelativeLayoutBinding implements widget.listeners.ClickListener.OnItemClickCallback, widget.listeners.LongClickListener.OnItemLongClickCallback {

    /**
     * Null means no slot is found by view id, so mapBindings fills all six slots from the layout's
     * binding tags.
     */
    public static final SparseIntArray sViewsWithIds = null;
    public final MaterialCardView cardView;
    public final TextView contentText;
    public final LinearLayout contentLayout;
    public final TextView timeText;
    public final ImageView iconView;
    public final View.OnLongClickListener longClickListener;
    public final View.OnClickListener rootClickListener;
    public final View.OnClickListener contentClickListener;

    public NoteItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private NoteItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 is the relative layout that the base class keeps as rootLayout.
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[4]
            );
        this.cardView = (MaterialCardView) bindings[0];
        // Each mapped view's tag is cleared once it has been taken into a field.
        this.cardView.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.contentText = (TextView) bindings[2];
        this.contentText.setTag(null);
        this.iconView = (ImageView) bindings[5];
        this.iconView.setTag(null);
        this.rootLayout.setTag(null);
        this.timeText = (TextView) bindings[3];
        this.timeText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The source ids are passed back to onItemClick and onItemLongClick: 1 is a content click,
        // 2 a content long click and 3 a root click.
        this.longClickListener = new widget.listeners.LongClickListener(this, 2);
        this.rootClickListener = new widget.listeners.ClickListener(this, 3);
        this.contentClickListener = new widget.listeners.ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Sets only the full-rebind bit 0x8, which also matches the note mask 0xc in
            // executeBindings, so the next pass both attaches listeners and refreshes every note
            // view.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable ids 3, 2 and 4 select the presenter, the long-click presenter and the note
        // item. Any other id returns false without changing state.
        if (3 == variableId) {
            setPresenter((ClickListener) variable);
        }
        else if (2 == variableId) {
            setLongClickPresenter((LongClickListener) variable);
        }
        else if (4 == variableId) {
            setNoteItem((NoteItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(ClickListener presenter) {
        this.mPresenter = presenter;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings, so setting it only schedules a pass.
            // onItemClick reads mPresenter directly when a click arrives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setLongClickPresenter(LongClickListener longClickPresenter) {
        this.mLongClickPresenter = longClickPresenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setNoteItem(NoteItem noteItem) {
        this.mNoteItem = noteItem;
        synchronized(this) {
            // Bit 0x4 lies inside mask 0xc, so the next pass rewrites the card from the new item.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setter that runs during this
            // pass sets fresh bits for the next one instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NoteItem noteItem = this.mNoteItem;
        int noteNoteBgColor = 0;
        String noteNoteContent = null;
        int noteNoteTxtColor = 0;
        long noteNoteTime = 0;

        // For example, if only setNoteItem ran, the flags are 0x4. Then 0x4 & 0xc = 4, so the note
        // fields are read, while 0x4 & 0x8 = 0, so the listeners are not attached again.
        if ((dirtyFlags & 0xcL) != 0) {
                NoteInfo note = null;
                if (noteItem != null) {
                    // read noteItem.note
                    note = noteItem.note;
                }

                // A null item or a null note leaves the defaults in place: colour 0, null content
                // and time 0, which are still written to the views below.
                if (note != null) {
                    // read noteItem.note.time
                    noteNoteTime = note.time;
                    // read noteItem.note.content
                    noteNoteContent = note.content;
                    // read noteItem.note.bgColor
                    noteNoteBgColor = note.bgColor;
                    // read noteItem.note.txtColor
                    noteNoteTxtColor = note.txtColor;
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached only on a full rebind, because the listener objects are final
            // and never change.
            this.contentLayout.setOnClickListener(this.contentClickListener);
            this.contentLayout.setOnLongClickListener(this.longClickListener);
            this.rootLayout.setOnClickListener(this.rootClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.cardView.setCardBackgroundColor(noteNoteBgColor);
            TextViewBindingAdapter.setText(this.contentText, noteNoteContent);
            this.contentText.setTextColor(noteNoteTxtColor);
            CompatUtils.setDateText(this.timeText, noteNoteTime);
            // The icon tint follows the note's text colour, so the icon matches the content text.
            this.iconView.setImageTintList(ColorStateList.valueOf(noteNoteTxtColor));
        }
    }
    @Override
    public final void onItemClick(int sourceId, View view) {
        // Root clicks (3) and content clicks (1) go to the same presenter with the current note,
        // which may be null. Any other id is ignored.
        switch(sourceId) {
            case 3: {
                ClickListener clickHandler = this.mPresenter;
                NoteItem note = this.mNoteItem;
                if (clickHandler != null) {
                    clickHandler.onItemClick(view, note);
                }
                break;
            }
            case 1: {
                ClickListener clickHandler = this.mPresenter;
                NoteItem note = this.mNoteItem;
                if (clickHandler != null) {
                    clickHandler.onItemClick(view, note);
                }
                break;
            }
        }
    }
    @Override
    public final boolean onItemLongClick(int sourceId, View view) {
        // The handler and the note are read at the moment of the event, not captured at bind time.
        LongClickListener longClickHandler = this.mLongClickPresenter;
        NoteItem note = this.mNoteItem;

        // longClickHandler != null
        boolean longClickHandlerNonNull = false;
        // longClickHandler == null? false:longClickHandler.onLongClick(_view,note)
        boolean handled = false;

        longClickHandlerNonNull = (longClickHandler) != (null);

        if (longClickHandlerNonNull) {

            handled = longClickHandler.onLongClick(view, note);
        }

        // With no handler the method returns false, so the long click is not consumed.
        return longClickHandlerNonNull? handled:false;
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // Dirty bits: 0x1 presenter, 0x2 long click presenter, 0x4 note item, 0x8 full rebind.
    public long mDirtyFlags = 0xffffffffffffffffL;
}
