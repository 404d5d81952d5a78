/*
 * Gson model for the version details inside an upgrade reply; it is also cached as JSON in
 * preferences. The JSON key build_version fills the int versionCode used in every newer-version
 * comparison, while version_code fills the string versionName.
 */
package app.upgrade.check;

import app.upgrade.model.ModelBase;
import com.google.gson.annotations.SerializedName;

public class UpgradeInfo extends ModelBase {

    @SerializedName("build_version")
    public int versionCode;

    @SerializedName("version_code")
    public String versionName;

    @SerializedName("download_size")
    public String downloadSize;

    @SerializedName("download_url")
    public String downloadUrl;

    @SerializedName("update_description")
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
