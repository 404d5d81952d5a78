/*
 * Base for vendor settings that turn a subclass's component map into a settings Intent that can be
 * launched. Subclasses return package##activity strings from getComponentMap.
 * findAvailableComponent splits each string and asks the PackageManager whether it resolves to an
 * exported activity. It returns the first one that does, and buildSettingsIntent wraps that pair
 * in a new-task Intent.
 */
package app.rom.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.Collection;
import java.util.HashMap;

public abstract class VendorSettings {

    /**
     * {@return 第三方厂商 键值对映射表}
     */
    public abstract HashMap<String, String> getComponentMap();


    /**
     * 构造设置页面的 Intent
     *
     * @param context context
     *
     * @return 设置界面 Intent
     */
    public Intent buildSettingsIntent(Context context) {
        final Intent intent = new Intent();
        // NEW_TASK lets the Intent be started from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String[] component = findAvailableComponent(context);
        // This step needs findAvailableComponent to have found a match. A null context, or no
        // entry that resolves, gives a null array here.
        intent.setComponent(new ComponentName(component[0], component[1]));
        return intent;
    }

    /**
     * 找到一个可被调用且存在的第三方厂商设置 Activity 组件
     *
     * @param context context
     *
     * @return 可被调用且存在的第三方厂商设置 Activity 组件, 找不到时为 null
     */
    public String[] findAvailableComponent(Context context) {
        if (null == context) return null;
        final Collection<String> components = getComponentMap().values();
        // HashMap iteration order is unspecified, so when several entries are usable, which one is
        // returned is not fixed.
        for (String component : components) {
            final String[] splitComponent = component.split("##");
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(splitComponent[0], splitComponent[1]));
            final ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(), intent.getFlags());
            // Only exported activities count, because other apps cannot launch activities that are
            // not exported.
            if (null != activityInfo && activityInfo.exported) {
                return splitComponent;
            }
        }
        return null;
    }

    /**
     * 将 <code>string[]</code> 包名和组件名 连接成 <code>package_name##component</code> 的格式
     *
     * @param packageNameAndComponent 包名和组件名
     *
     * @return packageName##component
     */
    public String joinComponent(final String[] packageNameAndComponent) {
        // For example, {"com.a", "com.a.B"} becomes "com.a##com.a.B".
        return packageNameAndComponent[0] + "##" + packageNameAndComponent[1];
    }

}
