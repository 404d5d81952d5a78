/*
 * Lists this vendor's settings screens as pairs of package and activity name. getComponentMap
 * hands them out keyed by purpose plus an index: three autoStart screens and one battery screen.
 */
package app.rom.vendor;

import java.util.HashMap;

/**
 * Huawei (EMUI): the system manager's start-up and protected-app screens, the candidates
 * AutoStartHelper tries for huawei and honor.
 */
public class HuaweiSettings extends VendorSettings {

    /**
     * 华为启动管理页面
     */
    public static final String[] appControlComponent = {"com.huawei.systemmanager",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"};
    /**
     * As in the other arrays, the package name comes first and the activity class name second, the
     * order passed to joinComponent.
     */
    public static final String[] startupListComponent = {"com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"};
    /**
     * 华为受保护应用页面
     */
    public static final String[] protectComponent = {"com.huawei.systemmanager",
            "com.huawei.systemmanager.optimize.process.ProtectActivity"};
    public static final String[] bootStartComponent = {"com.huawei.systemmanager",
            "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"};

    @Override
    public HashMap<String, String> getComponentMap() {
        // A new map is built on each call. HashMap keeps no order, so callers tell entries apart
        // by key, such as autoStart3, not by position.
        final HashMap<String, String> map = new HashMap<>();
        map.put("autoStart1", joinComponent(appControlComponent));
        map.put("autoStart2", joinComponent(startupListComponent));
        map.put("battery1", joinComponent(protectComponent));
        map.put("autoStart3", joinComponent(bootStartComponent));
        return map;
    }

}
