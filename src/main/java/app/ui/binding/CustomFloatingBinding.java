/*
 * Binds three variables to views: ballColor to colorText, ballHidden to hiddenSwitch, and ballSize
 * to sizeText, which shows it with a dp suffix. Each setter stores its value, sets its dirty bit
 * and requests a rebind. executeBindings then takes and clears all bits under the lock and updates
 * only the views whose bits are set. ballHidden is also observed through slot 0, so calling set on
 * the ObservableBoolean re-checks the switch without the setter running again. The constructor
 * maps the inflated views into slots, passes them to SettingsBaseBinding and starts with a full
 * rebind.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.util.CompatUtils;
import com.solnorio.android.galreto.R;
import com.solnorio.android.tabbar.TitleToolbar;
import com.xw.repo.BubbleSeekBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class CustomFloatingBinding extends SettingsBaseBinding  {

    /**
     * Maps layout ids to slots 4 to 11 of the bindings array. Slots 0 to 3 hold the views without
     * ids, whose tags the constructor clears.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        // The slot numbers are fixed because the casts in the private constructor depend on them;
        // R.id.cd must land in slot 7, the BubbleSeekBar. Changing a slot here without changing
        // its cast gives a ClassCastException or the wrong view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mp, 4);
        sViewsWithIds.put(R.id.jb, 5);
        sViewsWithIds.put(R.id.g4, 6);
        sViewsWithIds.put(R.id.cd, 7);
        sViewsWithIds.put(R.id.ja, 8);
        sViewsWithIds.put(R.id.n_, 9);
        sViewsWithIds.put(R.id.j2, 10);
        sViewsWithIds.put(R.id.by, 11);
    }
    public final ScrollView scrollView;

    public CustomFloatingBinding(DataBindingComponent bindingComponent, View root) {
        // The array size of 12 must be one more than the highest slot used, which is 11.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    private CustomFloatingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot is declared. Slot 0 is taken by ballHidden in setChecked and is the
        // only one onFieldChange accepts.
        super(bindingComponent, root, 1
            , (TextView) bindings[2]
            , (LinearLayout) bindings[11]
            , (BubbleSeekBar) bindings[7]
            , (TextView) bindings[6]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[5]
            , (Switch) bindings[3]
            , (TitleToolbar) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[1]
            );
        // These four clears cover slots 0 to 3; colorText, hiddenSwitch and sizeText are also the
        // three views executeBindings writes.
        this.colorText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.hiddenSwitch.setTag(null);
        this.sizeText.setTag(null);
        // Storing this binding on the root under the library's dataBinding tag id lets the binding
        // be looked up again from the root view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // This runs last so every view field is assigned before the first bind.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock the setters write under, so a bit set on another thread is
        // seen.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // This assigns instead of OR-ing. 0x8 is the full-rebind bit, and each mask in
            // executeBindings (0x9, 0xa, 0xc) includes it, so every view gets rebound.
            mDirtyFlags = 0x8L;
        }
        // requestRebind schedules a later executeBindings pass rather than updating views here.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // The ids 27, 7 and 29 must match the ids each setter passes to notifyPropertyChanged. Any
        // other id returns false and stores nothing.
        if (27 == variableId) {
            // A value of the wrong type throws ClassCastException; setVariable(29, "48") stores
            // "48", which sizeText later shows as "48dp".
            setBallColor((String) variable);
        }
        else if (7 == variableId) {
            setBallHidden((ObservableBoolean) variable);
        }
        else if (29 == variableId) {
            setBallSize((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBallColor(String ballColor) {
        this.ballColor = ballColor;
        synchronized(this) {
            // Bits are OR-ed, so several setter calls before the next pass merge into one
            // executeBindings run.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setBallHidden(ObservableBoolean ballHidden) {
        // Registration comes before storing, so later set() calls on the new ObservableBoolean
        // reach onFieldChange through slot 0.
        updateRegistration(0, ballHidden);
        this.ballHidden = ballHidden;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setBallSize(String ballSize) {
        this.ballSize = ballSize;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under one lock, so a change arriving while views are
        // updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values are read once after the flags are taken; a setter running meanwhile also sets a
        // new bit, so its value shows on the next pass.
        String ballColor = this.ballColor;
        ObservableBoolean ballHidden = this.ballHidden;
        String ballSize = this.ballSize;
        // These defaults reach a view only when its bit is set, so a view whose value did not
        // change is left alone.
        boolean ballHiddenGet = false;
        String ballSizeDp = null;

        // 0x9 is ballHidden (0x1) plus full rebind (0x8). A null ballHidden leaves the switch off.
        if ((dirtyFlags & 0x9L) != 0) {
            if (ballHidden != null) {
                // read ballHidden.get()
                ballHiddenGet = ballHidden.get();
            }
        }
        // 0xc is ballSize (0x4) plus full rebind (0x8). A null ballSize still gives "nulldp".
        if ((dirtyFlags & 0xcL) != 0) {
            // read ballSize + "dp"
            ballSizeDp = ballSize + "dp";
        }
        // 0xa is ballColor (0x2) plus full rebind (0x8); the string is passed to
        // CompatUtils.setHashText unchanged, null included.
        if ((dirtyFlags & 0xaL) != 0) {
            CompatUtils.setHashText(this.colorText, ballColor);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.hiddenSwitch, ballHiddenGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.sizeText, ballSizeDp);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other slot is ignored.
        if (localFieldId != 0) {
            return false;
        }
        ObservableBoolean changed = (ObservableBoolean) object;
        return onChangeBallHidden(fieldId);
    }

    public final boolean onChangeBallHidden(int fieldId) {
        // Only a whole-object change (field id 0) marks ballHidden dirty.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        // False tells the library that nothing needs rebinding.
        return false;
    }

    // Dirty bits: 0x1 ballHidden, 0x2 ballColor, 0x4 ballSize, 0x8 full rebind.
    public long mDirtyFlags = 0xffffffffffffffffL;
}
