/*
 * Gson model for the whole upgrade reply; UpgradeChecker accepts it only when code is 100 and data
 * is present.
 */
package app.upgrade.check;

import app.upgrade.model.ModelBase;
import com.google.gson.annotations.SerializedName;

public class UpgradeResponse extends ModelBase {

    @SerializedName("data")
    public UpgradeInfo data;

    @SerializedName("code")
    public int code;

    @Override
    public String toString() {
        return "UpgradeResponse{" +
                "data=" + data +
                ", code=" + code +
                '}';
    }
}
