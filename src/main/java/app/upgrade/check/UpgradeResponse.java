package app.upgrade.check;

import app.upgrade.model.ModelBase;
import u2c6.u2ce.u2bd.u2bdu2bd.u2bd;

public class UpgradeResponse extends ModelBase {

    @u2bd("data")
    public UpgradeInfo data;

    @u2bd("code")
    public int code;

    @Override
    public String toString() {
        return "UpgradeResponse{" +
                "data=" + data +
                ", code=" + code +
                '}';
    }
}
