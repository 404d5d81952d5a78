/*
 * Meizu settings whose component map is always empty, so findAvailableComponent finds no candidate
 * for this brand and returns null.
 */
package app.rom.vendor;

import java.util.HashMap;

@SuppressWarnings("unused")
public class MeizuSettings extends VendorSettings {

    static {
        /**
         * 魅族悬浮窗权限管理页面
         */
        String[] suspensionWindowComponent = {"com.meizu.safe", "null"};
        String[] smartBgComponent = {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"};

        String[] defaultComponent = {"com.meizu.safe", "com.meizu.safe.security.HomeActivity"};
    }

    @Override
    public HashMap<String, String> getComponentMap() {
        // A new, empty map is returned on every call.
        return new HashMap<>();
    }

}
