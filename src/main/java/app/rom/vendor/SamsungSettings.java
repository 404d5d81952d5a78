/*
 * Vendor settings that define only a battery screen, returned by getComponentMap under battery1 in
 * a new map on each call.
 */
package app.rom.vendor;

import java.util.HashMap;

/**
 * Samsung: the device-care battery screen, the one AutoStartHelper opens.
 */
public class SamsungSettings extends VendorSettings {

    /**
     * 三星电池管理页面
     */
    public static final String[] batteryComponent = {"com.samsung.android.lool",
            "com.samsung.android.sm.ui.battery.BatteryActivity"};

    @Override
    public HashMap<String, String> getComponentMap() {
        final HashMap<String, String> map = new HashMap<>();
        // There is no autoStart key for this vendor.
        map.put("battery1", joinComponent(batteryComponent));
        return map;
    }

}
