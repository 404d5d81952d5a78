/*
 * Binds one SubjectItem to a selectable row. The item's subject title fills titleText, its
 * observable selected flag drives the radio button, and a click on the container is passed, with
 * the item, to the current listener. Setters and the observer of selected only set bits in
 * dirtyFlags under the instance lock and ask for a rebind. executeBindings later takes and clears
 * those bits and updates only the views each bit covers. The constructor maps views before
 * invalidateAll, so the first pass, flagged 8, sets every view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.SubjectInfo;

import app.feed.item.SubjectItem;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;

public class SubjectCheckBinding extends SubjectBinding implements widget.listeners.ClickListener.OnItemClickCallback {

    // region fields and constructor

    public static final SparseIntArray viewIds = null;

    /**
     * Dirty bits: 1 subject.selected changed, 2 listener, 4 subject, 8 full rebind. The -1 is
     * overwritten by invalidateAll in the constructor.
     */
    public long dirtyFlags = -1L;

    public final LinearLayout container;

    public final AppCompatRadioButton radioButton;

    public SubjectCheckBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns 3 bound views indexed 0 container, 1 radio button and 2 title, which
        // is the order the casts below read them in.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }

    // Receives the views mapped from the layout, indexed by binding position
    private SubjectCheckBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A localFieldCount of 1 reserves the single observed slot, which is used for
        // subject.selected.
        super(bindingComponent, root, 1, (TextView) bindings[2]);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.radioButton = (AppCompatRadioButton) bindings[1];
        this.radioButton.setTag(null);
        this.titleText.setTag(null);
        // Lets DataBindingUtil.getBinding(root) return this binding.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Created with this binding as its callback and id 1; onItemClick ignores the id because
        // there is only one click target.
        clickListener = new widget.listeners.ClickListener(this, 1);
        invalidateAll();
    }

    // endregion

    // region binding impl

    // variable ids: 3 listener, 4 subject
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id other than 3 or 4, telling the caller the variable does not
        // belong to this layout.
        boolean handled = false;
        if (3 == variableId) {
            handled = true;
            setListener((ClickListener) variable);

        } else if (4 == variableId) {
            handled = true;
            setSubject((SubjectItem) variable);
        }

        return handled;
    }

    // endregion

    // region property

    public void setListener(ClickListener listener) {
        //noinspection AssignmentToSuperclassField
        this.listener = listener;
        // The lock guards dirtyFlags, which executeBindings reads and clears under the same
        // monitor.
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        // Bit 2 is never tested in executeBindings: onItemClick reads listener at click time, so a
        // new listener takes effect without touching the views.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setSubject(SubjectItem subject) {
        //noinspection AssignmentToSuperclassField
        this.subject = subject;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    // endregion

    // region variable callback

    public final View.OnClickListener clickListener;

    @Override
    public final void onItemClick(int callbackId, View view) {
        // Reads subject and listener when the click happens. With no listener the click is
        // dropped, and item may be null.
        SubjectItem item = subject;
        // listener callback variable
        ClickListener clickListener = listener;

        // clickListener != null
        boolean clickListenerNotNull = clickListener != null;
        int numListeners = (clickListenerNotNull ? 1 : 0);
        if (numListeners != 0) {
            clickListener.onItemClick(view, item);
        }
    }

    // endregion

    // region tag and observable

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        switch (localFieldId) {
            case 0:
                ObservableBoolean subjectSelected = (ObservableBoolean) object;
                // Slot 0 is the only registered field, so other slots return false and cause no
                // rebind.
                result = onChangeSubjectSelected(fieldId);
                break;
        }
        return result;
    }

    public final boolean onChangeSubjectSelected(int fieldId) {
        // fieldId 0 is the whole-value change an ObservableBoolean reports. Setting bit 1 and
        // returning true makes the library schedule a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    // endregion

    // region dirty and apply

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, since invalidateAll leaves
            // bit 8 set.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        String subjectSubjectTitle = null;
        boolean selectedBoolean = false;
        // Snapshot and clear happen in one locked step, so a change made during binding sets fresh
        // bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SubjectItem item = subject;
        // 0xd covers bits 1, 4 and 8. Example: if only selected toggled, flags is 1; 1 & 0xd is
        // nonzero but 1 & 0xc is 0, so the checked state is refreshed and the title is left alone.
        if ((dirtyFlags & 0xdL) != 0) {
            if ((dirtyFlags & 0xcL) != 0) {
                // subject.subject.title
                SubjectInfo subject = (item != null ? item.subject : null);
                if (subject != null) {
                    subjectSubjectTitle = subject.title;
                }
            }

            // subject.selected, observed as local field 0
            ObservableBoolean subjectSelected = (item != null ? item.selected : null);
            // Moves observation to the current item's flag, so a previous item's selected no
            // longer marks this row dirty. A null item leaves the radio button unchecked.
            updateRegistration(0, subjectSelected);
            selectedBoolean = (subjectSelected != null ? subjectSelected.get() : false);
        }

        // Assigned only on a full rebind; the listener object stays the same for the whole life of
        // the binding.
        if ((dirtyFlags & 0x8L) != 0) {
            container.setOnClickListener(clickListener);
        }

        if ((dirtyFlags & 0xdL) != 0) {
            CompoundButtonBindingAdapter.setChecked(radioButton, selectedBoolean);
        }

        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(titleText, subjectSubjectTitle);
        }
    }

    // endregion
}
