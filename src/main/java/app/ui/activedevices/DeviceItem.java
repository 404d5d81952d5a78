/*
 * Wraps one active device as a feed item whose item type is the layout resource used to draw its
 * row.
 */
package app.ui.activedevices;

import com.lornelio.malt.api.model.ActiveDevice;
import com.solnorio.android.galreto.R;

import app.feed.item.BaseItem;

public class DeviceItem extends BaseItem {
    public ActiveDevice device;

    public DeviceItem(ActiveDevice device) {
        this.device = device;
    }

    @Override
    public int getItemType() {
        return R.layout.dr;
    }

}
