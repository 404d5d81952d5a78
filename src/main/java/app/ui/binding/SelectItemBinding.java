/*
 * Binds a SelectableTextItem row. The item's text goes into nameText, its highlighted flag selects
 * the icon and the name, and its selected flag drives statusText's visibility. A row click
 * forwards the item to the handler. The two ObservableBoolean fields are registered as local
 * fields 0 (selected) and 1 (highlighted), so their later changes return through onFieldChange,
 * set a dirty bit and trigger a rebind. executeBindings takes and clears the bits under the lock
 * and re-reads only what they cover.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.feed.item.SelectableTextItem;
import app.util.CompatUtils;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds one selectable text row. Dirty bits: 0x1 item.selected, 0x2 item.highlighted, 0x4
 * handler, 0x8 item, 0x10 full rebind.
 */
public class SelectItemBinding extends SelectItemBindingBase implements widget.listeners.ClickListener.OnItemClickCallback {
    /**
     * No views are mapped by id, so only tagged views fill the four slots, 0 to 3.
     */
    public static final SparseIntArray sViewsWithIds = null;
    public long dirtyFlags = -1;
    public final LinearLayout rowLayout;
    public final TextView nameText;
    public final TextView statusText;
    public final android.view.View.OnClickListener clickCallback;

    public SelectItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    // Views are mapped once and handed to this constructor.
    private SelectItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 reserves the registration slots used for item.selected and
        // item.highlighted. Slot 2 is the icon held by the base class.
        super(bindingComponent, root, 2, (ImageView) bindings[2]);
        this.iconView.setTag(null);
        this.rowLayout = (LinearLayout) bindings[0];
        this.rowLayout.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The single click source, id 1, is attached to the row layout.
        this.clickCallback = new widget.listeners.ClickListener(this, 1);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x10 reaches every block of executeBindings, because each mask checked
            // there includes 0x10.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (3 == variableId) {
            setHandler((ClickListener) variable);
        } else if (4 == variableId) {
            setItem((SelectableTextItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateRegistration slots in executeBindings: 0 for item.selected, 1
        // for item.highlighted.
        switch (localFieldId) {
            case 0: {
                ObservableBoolean selected = (ObservableBoolean) object;
                return onChangeSelected(fieldId);
            }
            case 1: {
                ObservableBoolean enabled = (ObservableBoolean) object;
                return onChangeStatus(fieldId);
            }
        }
        return false;
    }

    public final boolean onChangeSelected(int fieldId) {
        // Only field id 0 marks the bit. Returning true tells the base class the change needs a
        // rebind, and other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;

    }

    /**
     * Same rule as onChangeSelected, but it sets the highlighted bit 0x2.
     */
    public final boolean onChangeStatus(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public void setHandler(ClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * A new item marks 0x8, which every read mask in executeBindings includes. The name,
     * highlighted and selected values are all re-read, and both observables are re-registered on
     * the new item.
     */
    public void setItem(SelectableTextItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String nameStr = null;
        boolean selectedFlag = false;
        boolean usableFlag = false;
        final SelectableTextItem item = this.item;
        // 0x1b is selected | highlighted | item | full. All reads are skipped when only the handler
        // changed.
        if ((dirtyFlags & 0x1bL) != 0) {

            // Example: a change to selected alone leaves 0x1. That skips this block and the
            // highlighted block and re-reads only item.selected.
            if ((dirtyFlags & 0x18L) != 0) {

                if (item != null) {
                    nameStr = item.text;
                }
            }

            if ((dirtyFlags & 0x1aL) != 0) {
                final ObservableBoolean enabled = item != null ? item.highlighted : null;
                // updateRegistration moves the slot-1 listener to the new observable, so changes
                // on a previous item's field no longer reach this binding.
                updateRegistration(/* item.highlighted */ 1, enabled);
                if (enabled != null) {
                    usableFlag = enabled.get();
                }
            }

            if ((dirtyFlags & 0x19L) != 0) {
                final ObservableBoolean selected = item != null ? item.selected : null;
                updateRegistration(/* item.selected */ 0, selected);
                if (selected != null) {
                    selectedFlag = selected.get();
                }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Both views follow item.highlighted, not item.selected. A null item or a null field
            // leaves them unselected.
            this.iconView.setSelected(usableFlag);
            this.nameText.setSelected(usableFlag);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            this.rowLayout.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, nameStr);
        }
        // statusText visibility follows item.selected; a null item or a null field gives false.
        if ((dirtyFlags & 0x19L) != 0) {

            CompatUtils.setVisible(this.statusText, selectedFlag);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        final ClickListener handler = this.handler;
        final SelectableTextItem item = this.item;
        boolean handlerNotNull = handler != null;
        // A null handler drops the click, and a null item is passed through.
        if (handlerNotNull) {
            handler.onItemClick(view, item);
        }
    }
}
