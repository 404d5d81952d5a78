/*
 * Letv settings that offer one background-app management activity, in a single-entry map keyed
 * "battery1".
 */
package app.rom.vendor;

import java.util.HashMap;

public class LetvSettings extends VendorSettings {

    public static final String[] defaultComponent = {"com.letv.android.letvsafe",
            "com.letv.android.letvsafe.BackgroundAppManageActivity"};

    static {
        /**
         * 乐视自启动管理页面
         */
        String[] autoBootComponent = {"com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity"};
    }

    @Override
    public HashMap<String, String> getComponentMap() {
        final HashMap<String, String> map = new HashMap<>();
        // The pair is stored in package##activity form, which findAvailableComponent later splits
        // back apart.
        map.put("battery1", joinComponent(defaultComponent));
        return map;
    }

}
