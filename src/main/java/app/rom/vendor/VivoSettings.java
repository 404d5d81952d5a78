/*
 * Vendor settings with three screens in two packages: a battery white-list screen and two
 * background start-up screens. getComponentMap returns them as battery1, autoStart1 and
 * autoStart2.
 */
package app.rom.vendor;

import java.util.HashMap;

/**
 * vivo (iQOO secure and the permission manager): the white-list and background start-up screens
 * AutoStartHelper tries for vivo.
 */
public class VivoSettings extends VendorSettings {

    /**
     * vivo 后台耗电白名单页面
     */
    public static final String[] whiteListComponent = {"com.iqoo.secure",
            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"};
    /**
     * vivo 后台启动管理页面
     */
    public static final String[] bgStartUpComponent = {"com.iqoo.secure",
            "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"};
    /**
     * Same purpose as bgStartUpComponent but in another package, so it gets its own key,
     * autoStart2.
     */
    public static final String[] permissionBgStartUpComponent = {"com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"};

    @Override
    public HashMap<String, String> getComponentMap() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("battery1", joinComponent(whiteListComponent));
        map.put("autoStart1", joinComponent(bgStartUpComponent));
        map.put("autoStart2", joinComponent(permissionBgStartUpComponent));
        return map;
    }

}
