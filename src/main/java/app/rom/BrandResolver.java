/*
 * Picks a vendor-specific VendorSettings subclass from the device manufacturer.
 * createVendorSettings tests brand names in a fixed order through isManufacturer, which compares
 * each name with Build.MANUFACTURER ignoring case. It returns a fresh instance for the first brand
 * that matches.
 */
package app.rom;

import android.os.Build;

import app.rom.vendor.HuaweiSettings;
import app.rom.vendor.LetvSettings;
import app.rom.vendor.MeizuSettings;
import app.rom.vendor.OppoSettings;
import app.rom.vendor.SamsungSettings;
import app.rom.vendor.VendorSettings;
import app.rom.vendor.VivoSettings;
import app.rom.vendor.XiaomiSettings;

/**
 * Brand resolver
 */
@SuppressWarnings("JavaDoc")
public abstract class BrandResolver {

    /**
     * 判断当前平台是否为指定的手机品牌 (与 {@link Build#MANUFACTURER} 比较, 忽略大小写)
     *
     * @param manufacturer 手机品牌名称
     *
     * @return 是否为指定手机品牌
     */
    public boolean isManufacturer(String manufacturer) {
        // The call is made on Build.MANUFACTURER, so a null argument gives false rather than an
        // exception.
        return Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }


    public VendorSettings createVendorSettings() {
        if (isManufacturer("XIAOMI")) {
            return new XiaomiSettings();
        } else if (isManufacturer("HUAWEI")) {
            return new HuaweiSettings();
        } else if (isManufacturer("Letv")) {
            return new LetvSettings();
        } else if (isManufacturer("Meizu")) {
            return new MeizuSettings();
        } else if (isManufacturer("OPPO")) {
            return new OppoSettings();
        } else if (isManufacturer("samsung")) {
            return new SamsungSettings();
        } else if (isManufacturer("vivo")) {
            return new VivoSettings();
        } else {
            // Brands not in the list give null, so callers must check the result before using it.
            return null;
        }
    }

}
