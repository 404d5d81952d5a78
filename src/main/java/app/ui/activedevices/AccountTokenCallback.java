/*
 * Opens the accounts site in a browser chooser when a web-token request from the active-devices
 * screen finishes, then hides the activity's progress indicator on every path.
 */
package app.ui.activedevices;

import com.lornelio.malt.api.model.WebTokenRsp;
import com.solnorio.android.galreto.ui.my.user.ActiveDevicesAct;

import app.request.callback.ErrorMessageSubscriber;
import util.intent.IntentUtils;

public class AccountTokenCallback extends ErrorMessageSubscriber {

    public final ActiveDevicesAct activity;

    public AccountTokenCallback(ActiveDevicesAct act) {
        activity = act;
    }

    @Override
    public void handleError(Throwable e) {
        IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example");
        activity.hideProgress();
    }

    @Override
    public void handleSuccess(Object result) {
        WebTokenRsp rsp = (WebTokenRsp) result;
        // Both checks are needed, so a successful response with null data falls back to the plain
        // site instead of reading a missing token.
        if (rsp.isSuccess() && rsp.data != null) {
            IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example/auth/token/login?token=" + rsp.data.token);
        } else {
            IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example");
        }
        activity.hideProgress();
    }

}
