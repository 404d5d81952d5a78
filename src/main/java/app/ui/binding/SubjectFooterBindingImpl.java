/*
 * Binds a SubjectToggleItem to a footer row. The item's observable selected flag shows or hides
 * container, and its subject's title and total fill titleText and a formatted countText. countText
 * is visible only when SubjectHelper.userInfo.isActivate is true at a full rebind. Clicks on the
 * root layout go to listener and long clicks go to handler, each with the current item. Setters
 * and the selected observer set bits in dirtyFlags under the lock and request a rebind;
 * executeBindings then clears the bits and updates the views they cover.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;

import app.db.transaction.SubjectHelper;
import app.feed.item.SubjectToggleItem;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.util.CompatUtils;
import app.binding.recycler.items.ClickListener;
import app.binding.recycler.items.LongClickListener;
import androidx.databinding.DataBindingComponent;

public class SubjectFooterBindingImpl extends SubjectFooterBinding implements widget.listeners.ClickListener.OnItemClickCallback, widget.listeners.LongClickListener.OnItemLongClickCallback {

    // region fields and constructor

    public static final SparseIntArray viewIds = null;

    /**
     * Dirty bits: 1 subject.selected changed, 2 listener, 4 handler, 8 subject, 16 full rebind.
     * The -1 is overwritten by invalidateAll.
     */
    public long dirtyFlags = -1L;

    public final LinearLayout layout;

    public SubjectFooterBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIds));
    }

    // Receives the views mapped from the layout, indexed by binding position
    private SubjectFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mapBindings yields 4 views indexed 0 root layout, 1 title, 2 count and 3 container,
        // matching the casts here and below.
        super(bindingComponent, root, 1, (LinearLayout) bindings[3], (TextView) bindings[2], (TextView) bindings[1]);
        this.container.setTag(null);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.countText.setTag(null);
        this.titleText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The click and long-click helpers get ids 1 and 2; the callbacks ignore the ids because
        // each handles a single target.
        clickListener = new widget.listeners.ClickListener(this, 1);
        longClickListener = new widget.listeners.LongClickListener(this, 2);
        invalidateAll();
    }

    // endregion

    // region binding impl

    // variable ids: 3 listener, 2 handler, 4 subject
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 3, 2 and 4 map to listener, handler and subject; any other id returns false.
        boolean handled = false;
        if (3 == variableId) {
            handled = true;
            setListener((ClickListener) variable);

        } else if (2 == variableId) {
            handled = true;
            setHandler((LongClickListener) variable);

        } else if (4 == variableId) {
            handled = true;
            setSubject((SubjectToggleItem) variable);
        }

        return handled;
    }

    // endregion

    // region property

    public void setSubject(SubjectToggleItem subject) {
        //noinspection AssignmentToSuperclassField
        this.subject = subject;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setHandler(LongClickListener handler) {
        //noinspection AssignmentToSuperclassField
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        // Bits 2 and 4 are never tested in executeBindings, because the callbacks read listener
        // and handler when the event happens.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setListener(ClickListener listener) {
        //noinspection AssignmentToSuperclassField
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    // endregion

    // region variable callback

    public final View.OnClickListener clickListener;

    @Override
    public final void onItemClick(int callbackId, View view) {
        SubjectToggleItem item = subject;
        // listener callback variable
        ClickListener clickListener = listener;

        // clickListener != null
        boolean clickListenerNotNull = clickListener != null;
        int numListeners = (clickListenerNotNull ? 1 : 0);
        if (numListeners != 0) {
            clickListener.onItemClick(view, item);
        }
    }

    public final View.OnLongClickListener longClickListener;

    @Override
    public final boolean onItemLongClick(int callbackId, View view) {
        // Returns the handler's answer, so the handler decides whether the long click is consumed;
        // with no handler the event is left unconsumed.
        SubjectToggleItem item = subject;
        // listener callback variable
        LongClickListener longClickListener = handler;

        // longClickListener != null
        boolean longClickListenerNotNull = longClickListener != null;
        int numListeners = (longClickListenerNotNull ? 1 : 0);
        if (numListeners != 0) {
            return longClickListener.onLongClick(view, item);
        }
        return false;
    }

    // endregion

    // region tag and observable

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result = false;
        switch (localFieldId) {
            case 0:
                ObservableBoolean subjectSelected = (ObservableBoolean) object;
                result = onChangeSubjectSelected(fieldId);
                break;
        }
        return result;
    }

    public final boolean onChangeSubjectSelected(int fieldId) {
        // fieldId 0 is the whole-value change. Setting bit 1 and returning true schedules a rebind
        // that refreshes only container visibility.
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 16 is the full-rebind bit: it falls inside both masks 0x19 and 0x18, and it alone
            // selects the 0x10 steps.
            dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        boolean subjectSelectedBoolean = false;
        boolean loginInfoIsActivateBoolean = false;
        android.content.res.Resources subjectCountTextResources = null;
        String subjectSubjectTitle = null;
        long subjectSubjectTotal = 0;
        String countString = null;
        // The flags are taken and cleared together under the lock, so bits set during this pass
        // trigger a later one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        SubjectToggleItem item = subject;
        // 0x19 covers bits 1, 8 and 16: a selected change, a new subject or a full rebind.
        if ((dirtyFlags & 0x19L) != 0) {
            // subject.selected, observed as local field 0
            ObservableBoolean subjectSelected = (item != null ? item.selected : null);
            updateRegistration(0, subjectSelected);
            subjectSelectedBoolean = (subjectSelected != null ? subjectSelected.get() : false);
        }

        // 0x18 covers bits 8 and 16. Example: setSubject gives flags 8; 8 & 0x19 and 8 & 0x18 are
        // nonzero but 8 & 0x10 is 0, so visibility, count and title refresh while the listeners
        // and countText visibility stay unchanged.
        if ((dirtyFlags & 0x18L) != 0) {
            // subject.subject
            SubjectInfo subject = (item != null ? item.subject : null);
            if (subject != null) {
                // With no item or no subject, total stays 0 and title stays null, so countText
                // still gets the string formatted with 0.
                subjectSubjectTotal = subject.total;
                subjectSubjectTitle = subject.title;
            }

            subjectCountTextResources = countText.getResources();
            // total is passed as the format argument of R.string.eg, resolved through countText's
            // resources.
            countString = subjectCountTextResources.getString(R.string.eg, subjectSubjectTotal);
        }

        if ((dirtyFlags & 0x10L) != 0) {
            // Read only when bit 16 is set, so a later change to isActivate shows only after
            // invalidateAll.
            loginInfoIsActivateBoolean = SubjectHelper.userInfo.isActivate;
        }

        if ((dirtyFlags & 0x19L) != 0) {
            CompatUtils.setVisible(container, subjectSelectedBoolean);
        }

        if ((dirtyFlags & 0x10L) != 0) {
            // Set once per full rebind; the helpers read listener and handler at event time.
            layout.setOnClickListener(clickListener);
            layout.setOnLongClickListener(longClickListener);
            CompatUtils.setVisible(countText, loginInfoIsActivateBoolean);
        }

        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(countText, countString);
            TextViewBindingAdapter.setText(titleText, subjectSubjectTitle);
        }
    }

    // endregion
}
