/*
 * Vendor settings with one auto-start manager screen, returned by getComponentMap under autoStart1
 * in a map built fresh on each call.
 */
package app.rom.vendor;

import java.util.HashMap;

/**
 * Xiaomi (MIUI): the security centre's auto-start manager, the same screen AutoStartHelper opens.
 */
public class XiaomiSettings extends VendorSettings {

    /**
     * 小米自启动管理页面
     */
    public static final String[] autoStartComponent = {"com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"};

    @Override
    public HashMap<String, String> getComponentMap() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("autoStart1", joinComponent(autoStartComponent));
        // No battery key is defined.
        return map;
    }

}
