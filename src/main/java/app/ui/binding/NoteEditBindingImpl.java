/*
 * Binds a NoteInfo into a note editor in both directions. setNote stores the note and schedules a
 * rebind, and executeBindings copies content, colors, update time and count into the views. Typing
 * in contentInput flows back into note.content through contentWatcher. Bit 1 refreshes the
 * note-derived views; bit 2, set only by invalidateAll, also installs the text watcher and applies
 * theme-dependent backgrounds to the date and count texts.
 */
package app.ui.binding;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lornelio.malt.api.model.NoteInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.tabbar.TitleToolbar;

import app.util.CompatUtils;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class NoteEditBindingImpl extends NoteEditBinding {
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public final LinearLayout rootLayout;
    public final TextView dateText;
    public final TextView countText;
    public long dirtyFlags = -1L;

    /**
     * Copies the current text into whichever note is bound; with no note the text is dropped.
     * onChange requests no rebind, so writing back never starts another binding pass.
     */
    public InverseBindingListener contentWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String content = TextViewBindingAdapter.getTextString(contentInput);
            NoteInfo note = NoteEditBindingImpl.this.note;
            if (note != null)
                note.content = content;
        }
    };

    static {
        // Ids fill slots 4 to 7. Slots 1 to 3 (contentInput, dateText, countText) and the root in
        // slot 0 come from layout tags, which the constructor then clears.
        viewIdMap.put(R.id.mp, 4);
        viewIdMap.put(R.id.jc, 5);
        viewIdMap.put(R.id.jd, 6);
        viewIdMap.put(R.id.o5, 7);
    }

    public NoteEditBindingImpl(DataBindingComponent _bindingComponent, View _root) {
        this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 8, null, viewIdMap));
    }

    private NoteEditBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] bindings) {
        super(_bindingComponent, _root, 0,
            (EditText) bindings[1],
            (LinearLayout) bindings[5],
            (LinearLayout) bindings[6],
            (TitleToolbar) bindings[4],
            (TextView) bindings[7]
        );

        contentInput.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        dateText = (TextView) bindings[2];
        dateText.setTag(null);
        countText = (TextView) bindings[3];
        countText.setTag(null);
        _root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean ret = false;
        if (31 == variableId) {
            ret = true;
            setNote((NoteInfo) value);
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
            // Bit 2 is what makes executeBindings install the watcher and theme backgrounds.
            // setNote sets only bit 1, so those steps run again only after a call here.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setNote(NoteInfo note) {
        this.note = note;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        int bgColor, txtColor;
        String content, updateTime, count;
        long flags;

        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        final NoteInfo note = this.note;
        // Example: the constructor leaves flags 2, so the first pass does both parts. A later
        // setNote leaves flags 1, so flag is 1, flag0 is 0, and only the note-derived views
        // change.
        final long flag = flags & 0x3L;

        bgColor = 0;
        txtColor = 0;
        content = null;
        updateTime = null;
        count = null;
        // Without a note the defaults stay: null texts and colors of 0. As an ARGB int, 0 is fully
        // transparent, for both the background and the text.
        if (flag != 0L && note != null) {
            count = note.getCountText();
            content = note.content;
            updateTime = note.getUpdateTimeText();
            bgColor = note.bgColor;
            txtColor = note.txtColor;
        }

        final long flag0 = flags & 0x2L;
        // Records which theme branch the background colors below depend on
        if (flag0 != 0L) {
            if (AndroidApp.isDarkMode())
                flags |= 8;
            else
                flags |= 4;
        }

        if (flag != 0L) {
            {
                final EditText view = contentInput;
                final ColorDrawable drawable = new ColorDrawable(bgColor);
                view.setBackground(drawable);
            }
            TextViewBindingAdapter.setText(contentInput, content);
            contentInput.setTextColor(txtColor);
            CompatUtils.setHashText(dateText, updateTime);
            CompatUtils.setHashText(countText, count);
        }

        if (flag0 != 0L) {
            TextViewBindingAdapter.setTextWatcher(contentInput, null, null, null, contentWatcher);
            final TextView view = dateText;
            // Alpha 0x66 over white in dark mode, over black otherwise. The mode is read only when
            // bit 2 is set, so after a theme change the old background stays until invalidateAll
            // runs again.
            final ColorDrawable drawable = new ColorDrawable(Color.parseColor((AndroidApp.isDarkMode() ? "#66ffffff" : "#66000000")));
            view.setBackground(drawable);

            final TextView view0 = countText;
            final ColorDrawable drawable0 = new ColorDrawable(Color.parseColor((AndroidApp.isDarkMode() ? "#66ffffff" : "#66000000")));
            view0.setBackground(drawable0);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
