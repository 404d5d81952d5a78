package app.upgrade.check;

import app.upgrade.model.ModelBase;
import u2c6.u2ce.u2bd.u2bdu2bd.u2bd;

public class UpgradeInfo extends ModelBase {

    @u2bd("build_version")
    public int versionCode;

    @u2bd("version_code")
    public String versionName;

    @u2bd("download_size")
    public String downloadSize;

    @u2bd("download_url")
    public String downloadUrl;

    @u2bd("update_description")
    public String updateDescription;

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downloadSize='" + downloadSize + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                '}';
    }
}
