/*
 * Opens the device maker's own auto-start or battery-exception settings screen, picking candidate
 * screens by the lowercased Build.BRAND. Each brand maps to one or more package and activity pairs
 * held in the string fields. tryOpenAutoStart launches a brand's pairs in order until one call
 * returns without throwing. hasAutoStartSettings checks the same pairs in the same order through
 * isActivityResolvable without launching anything. Both switches must list the same brands and
 * pairs, or the check stops predicting the launch. getInstance hands out one shared instance.
 */
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;

import util.intent.IntentUtils;

public class AutoStartHelper {

    /**
     * These keys are compared with the lowercased brand, so they must stay lowercase; stacked case
     * labels let two brands share one branch.
     */
    private final static String BR_XIAOMI = "xiaomi";
    private final static String BR_REDMI = "redmi";
    private final static String BR_LETV = "letv";
    private final static String BR_ASUS = "asus";
    private final static String BR_HONOR = "honor";
    private final static String BR_HUAWEI = "huawei";
    private final static String BR_OPPO = "oppo";
    private final static String BR_VIVO = "vivo";
    private final static String BR_NOKIA = "nokia";
    private final static String BR_SAMSUNG = "samsung";

    /**
     * Each package and activity pair becomes one explicit ComponentName, so both halves must name
     * the same installed app. The fields are public and non-final, so callers can change a target
     * before calling either method.
     */
    public String miuiSecurityPackage = "com.miui.securitycenter";
    public String miuiAutoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    public String letvSafePackage = "com.letv.android.letvsafe";
    public String letvAutoStartActivity = "com.letv.android.letvsafe.AutobootManageActivity";

    public String asusMobileManagerPackage = "com.asus.mobilemanager";
    public String asusPowerSaverActivity = "com.asus.mobilemanager.powersaver.PowerSaverSettings";

    public String huaweiSystemManagerPackage = "com.huawei.systemmanager";
    public String huaweiAppControlActivity = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";
    public String huaweiStartupListActivity = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
    public String huaweiProtectActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
    public String huaweiBootStartActivity = "com.huawei.systemmanager.optimize.bootstart.BootStartActivity";

    public String colorosSafeCenterPackage = "com.coloros.safecenter";
    public String colorosStartupListActivity="com.coloros.safecenter.permission.startup.StartupAppListActivity";

    /**
     * This brand gets three candidates across two packages: the white-list screen first, then the
     * background start-up screen of each package.
     */
    public String iqooSecurePackage = "com.iqoo.secure";
    public String vivoPermissionPackage = "com.vivo.permissionmanager";
    public String iqooWhiteListActivity = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    public String vivoBgStartUpActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    public String iqooBgStartUpActivity = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

    public String evenwellPowerSavingPackage = "com.evenwell.powersaving.g3";
    public String evenwellExceptionActivity = "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity";

    public String samsungLoolPackage = "com.samsung.android.lool";
    public String samsungBatteryActivity = "com.samsung.android.sm.ui.battery.BatteryActivity";
    /**
     * Returns true as soon as one launch call for the brand completes without throwing. Returns
     * false when every candidate throws or the brand has no case. Exceptions are the only failure
     * signal used here.
     */
    public boolean tryOpenAutoStart(Context context) {
        // The lowercasing uses the root locale, so a brand only matches when its lowercased
        // form equals one of the constants exactly.
        switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
            case BR_XIAOMI:
            case BR_REDMI:
                try {
                    IntentUtils.startComponent(context, miuiSecurityPackage, miuiAutoStartActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            case BR_LETV:
                try {
                    IntentUtils.startComponent(context, letvSafePackage, letvAutoStartActivity);
                } catch (Exception e) {
                    return false;
                }
                return true;
            case BR_VIVO:
                // Nested try blocks form a fallback chain: each catch tries the next candidate,
                // and only the innermost catch returns false. For example, if the first two
                // launches throw and the third returns normally, the method returns true.
                try {
                    IntentUtils.startComponent(context, iqooSecurePackage, iqooWhiteListActivity);
                } catch (Exception e) {
                    try {
                        IntentUtils.startComponent(context, iqooSecurePackage, iqooBgStartUpActivity);
                    } catch (Exception e1) {
                        try {
                            IntentUtils.startComponent(context, vivoPermissionPackage, vivoBgStartUpActivity);
                        } catch (Exception e2) {
                            return false;
                        }
                    }
                }
                return true;
            case BR_HONOR:
            case BR_HUAWEI:
                // The same chain with four candidates from one package, tried in field order;
                // reaching the innermost catch means all four threw.
                try {
                    IntentUtils.startComponent(context, huaweiSystemManagerPackage, huaweiAppControlActivity);
                } catch (Exception e) {
                    try {
                        IntentUtils.startComponent(context, huaweiSystemManagerPackage, huaweiStartupListActivity);
                    } catch (Exception e1) {
                        try {
                            IntentUtils.startComponent(context, huaweiSystemManagerPackage, huaweiProtectActivity);
                        } catch (Exception e2) {
                            try {
                                IntentUtils.startComponent(context, huaweiSystemManagerPackage, huaweiBootStartActivity);
                            } catch (Exception e3) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            case BR_ASUS:
                try {
                    IntentUtils.startComponent(context, asusMobileManagerPackage, asusPowerSaverActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            case BR_OPPO:
                try {
                    IntentUtils.startComponent(context, colorosSafeCenterPackage, colorosStartupListActivity);
                } catch (Exception e) {
                    return false;
                }
                return true;
            case BR_NOKIA:
                try {
                    IntentUtils.startComponent(context, evenwellPowerSavingPackage, evenwellExceptionActivity);
                } catch (Exception e) {
                    return false;
                }
                return true;
            case BR_SAMSUNG:
                try {
                    IntentUtils.startComponent(context, samsungLoolPackage, samsungBatteryActivity);
                } catch (Exception e) {
                    return false;
                }
                return true;
        }
        // Brands with no case, including any not in the constant list, fall through to false
        // without attempting a launch.
        return false;
    }

    /**
     * Reports whether at least one of the brand's candidate screens is registered on the device,
     * without starting it. The || chains short-circuit at the first resolvable pair, in the order
     * tryOpenAutoStart would try them.
     */
    public boolean hasAutoStartSettings(Context context) {
        switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
            case BR_XIAOMI:
            case BR_REDMI:
                return isActivityResolvable(context, miuiSecurityPackage, miuiAutoStartActivity);
            case BR_LETV:
                return isActivityResolvable(context, letvSafePackage, letvAutoStartActivity);
            case BR_VIVO:
                return isActivityResolvable(context, iqooSecurePackage, iqooWhiteListActivity)
                        || isActivityResolvable(context, iqooSecurePackage, iqooBgStartUpActivity)
                        || isActivityResolvable(context, vivoPermissionPackage, vivoBgStartUpActivity);
            case BR_HONOR:
            case BR_HUAWEI:
                return isActivityResolvable(context, huaweiSystemManagerPackage, huaweiAppControlActivity)
                        || isActivityResolvable(context, huaweiSystemManagerPackage, huaweiStartupListActivity)
                        || isActivityResolvable(context, huaweiSystemManagerPackage, huaweiProtectActivity)
                        || isActivityResolvable(context, huaweiSystemManagerPackage, huaweiBootStartActivity);
            case BR_ASUS:
                return isActivityResolvable(context, asusMobileManagerPackage, asusPowerSaverActivity);
            case BR_OPPO:
                return isActivityResolvable(context, colorosSafeCenterPackage, colorosStartupListActivity);
            case BR_NOKIA:
                return isActivityResolvable(context, evenwellPowerSavingPackage, evenwellExceptionActivity);
            case BR_SAMSUNG:
                return isActivityResolvable(context, samsungLoolPackage, samsungBatteryActivity);
        }
        return false;
    }

    /**
     * Builds an explicit intent for pkg and actName and asks the PackageManager to resolve it.
     * resolveActivity returns null when no installed activity matches, so a missing app or
     * activity yields false.
     */
    public final boolean isActivityResolvable(Context context, String pkg, String actName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg,actName));
        ComponentName info = intent.resolveActivity(context.getPackageManager());
        return info != null;
    }

    // Singleton
    public static volatile AutoStartHelper instance = null;
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from creating two instances. Because the field is
     * volatile, a thread that reads it as non-null sees a fully built object.
     */
    public static AutoStartHelper getInstance() {
        if (instance == null) {
            synchronized (AutoStartHelper.class) {
                if (instance == null) {
                    instance = new AutoStartHelper();
                }
            }
        }
        return instance;
    }

}
