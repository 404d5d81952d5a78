/*
 * Vendor settings with a single start-up list screen, returned by getComponentMap under autoStart1
 * in a map built fresh on each call.
 */
package app.rom.vendor;

import java.util.HashMap;

/**
 * OPPO (ColorOS): the safe centre's start-up list, the screen AutoStartHelper opens.
 */
public class OppoSettings extends VendorSettings {

    /**
     * OPPO 自启动管理页面
     */
    public static final String[] startupComponent = {"com.coloros.safecenter",
            "com.coloros.safecenter.permission.startup.StartupAppListActivity"};

    @Override
    public HashMap<String, String> getComponentMap() {
        final HashMap<String, String> map = new HashMap<>();
        // No battery key is defined, so a lookup of battery1 finds nothing.
        map.put("autoStart1", joinComponent(startupComponent));
        return map;
    }

}
