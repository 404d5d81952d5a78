/*
 * Binds one active-device row. A DeviceItem's ActiveDevice fills three text views and the rename
 * button's label, and four click sources forward to a ClickListener handler. Setters store a
 * variable, OR a bit into dirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the object lock and refreshes only the views the bits cover. The bits are 0x1
 * handler, 0x2 device and 0x4 full rebind; the last is set by invalidateAll from the constructor.
 * Clicks read handler and device at click time, so a handler change needs no view work.
 */
package app.ui.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.db.transaction.SubjectHelper;
import app.ui.activedevices.DeviceItem;
import app.util.CompatUtils;

import com.lornelio.malt.api.model.ActiveDevice;
import com.solnorio.android.galreto.R;
import app.binding.recycler.items.ClickListener;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class DeviceInfoBinding extends RowBindingBase implements widget.listeners.ClickListener.OnItemClickCallback {
    /**
     * Maps the view id R.id.n3 to slot 7, so mapBindings places that view in the last slot of the
     * bindings array.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.n3, 7);
    }

    public final LinearLayout rootLayout;
    public final TextView deviceInfoText;
    public final TextView emailText;
    public final TextView timeText;
    public final View.OnClickListener detailClickListener;
    public final View.OnClickListener copyClickListener;
    public final View.OnClickListener renameClickListener;
    public final View.OnClickListener rowClickListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4 before any
     * binding runs.
     */
    public long dirtyFlags = -1;

    public DeviceInfoBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings builds an eight-slot array, slots 0 to 7, from the root's views, and the
        // private constructor casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    // Views are mapped once and handed to this constructor.
    private DeviceInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (Button) bindings[6],
                (Button) bindings[5],
                (TextView) bindings[1],
                (TextView) bindings[7]
        );
        this.detailButton.setTag(null);
        this.copyButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.deviceInfoText = (TextView) bindings[2];
        this.deviceInfoText.setTag(null);
        this.emailText = (TextView) bindings[3];
        this.emailText.setTag(null);
        this.timeText = (TextView) bindings[4];
        this.timeText.setTag(null);
        this.renameButton.setTag(null);
        // Stores this binding on the root view under the data binding tag, so the binding can be
        // looked up from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Each listener carries a source id that onItemClick switches on: 1 row, 2 rename, 3 copy,
        // 4 detail.
        this.detailClickListener = new widget.listeners.ClickListener(this, 4);
        this.renameClickListener = new widget.listeners.ClickListener(this, 2);
        this.copyClickListener = new widget.listeners.ClickListener(this, 3);
        this.rowClickListener = new widget.listeners.ClickListener(this, 1);
        // Sets the full-rebind bit, so the first executeBindings attaches the listeners and fills
        // every view.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so pending handler or device bits are replaced. Nothing is
            // lost, because 0x4 satisfies both the 0x6 and the 0x4 checks in executeBindings.
            dirtyFlags = 0x4L;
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
        // Ids 3 and 4 select handler and device, and any other id returns false so the caller
        // knows the variable is not part of this layout. A value of the wrong type fails the cast
        // with ClassCastException.
        if (3 == variableId) {
            setHandler((ClickListener) variable);
        } else if (4 == variableId) {
            setDevice((DeviceItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 local fields, so nothing is registered as observable and no
        // field change can require a rebind.
        return false;
    }

    public void setHandler(ClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Copies and clears the bits in one locked step. A setter that runs during binding
        // therefore marks its bit for the next pass instead of having it wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean emailVisibleFlag = false;
        String deviceInfoString = null;
        String emailString = null;
        String timeString = null;
        String activeCodeString = null;
        final DeviceItem deviceItem = this.device;
        final ActiveDevice device = deviceItem != null ? deviceItem.device : null;
        // 0x6 is device or full rebind. Example: setDevice leaves 0x2, so the texts and visibility
        // are recomputed. setHandler alone leaves 0x1, which matches neither block and touches no
        // view.
        if ((dirtyFlags & 0x6L) != 0) {

            if (device != null) {
                activeCodeString = device.activeCode;
                timeString = device.createdTime;
                emailString = device.deviceId;
                deviceInfoString = device.deviceInfo;
            }

            // The prefixes are added even when device is null, and string concatenation then
            // yields the label followed by the text null.
            timeString = "时间: " + timeString;
            emailString = "邮箱: " + emailString;
            // true when the listed device is this one
            emailVisibleFlag = TextUtils.equals(device != null ? device.deviceId : null, SubjectHelper.getDeviceId());
            deviceInfoString = "设备: " + deviceInfoString;
        }
        // Listeners only need attaching on a full rebind; they stay on the views afterwards.
        if ((dirtyFlags & 0x4L) != 0) {

            this.detailButton.setOnClickListener(detailClickListener);
            this.copyButton.setOnClickListener(copyClickListener);
            this.rootLayout.setOnClickListener(rowClickListener);
            this.renameButton.setOnClickListener(renameClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The same flag drives setGone on the detail button and setVisible on the email text.
            CompatUtils.setGone(this.detailButton, emailVisibleFlag);
            TextViewBindingAdapter.setText(this.deviceInfoText, deviceInfoString);
            CompatUtils.setVisible(this.emailText, emailVisibleFlag);
            TextViewBindingAdapter.setText(this.emailText, emailString);
            TextViewBindingAdapter.setText(this.timeText, timeString);
            TextViewBindingAdapter.setText(this.renameButton, activeCodeString);
        }
    }

    @Override
    public final void onItemClick(int sourceId, View view) {
        final ClickListener handler = this.handler;
        final DeviceItem device = this.device;
        boolean handlerNotNull = handler != null;
        // All four sources call the handler the same way, and the clicked view tells them apart. A
        // null handler drops the click, a null device is passed through, and any other id does
        // nothing.
        switch (sourceId) {
            case 1: {
                if (handlerNotNull) {
                    handler.onItemClick(view, device);
                }
                break;
            }
            case 2: {
                if (handlerNotNull) {
                    handler.onItemClick(view, device);
                }
                break;
            }
            case 3: {
                if (handlerNotNull) {
                    handler.onItemClick(view, device);
                }
                break;
            }
            case 4: {
                if (handlerNotNull) {
                    handler.onItemClick(view, device);
                }
                break;
            }
        }
    }
}
