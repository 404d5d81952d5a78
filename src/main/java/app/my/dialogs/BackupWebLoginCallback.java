/*
 * Opens the account site after a web token request from the backup screen. A successful response
 * with data opens the token login url; anything else, including an error, opens the plain site.
 * The progress indicator is dismissed on every path, after the chooser is launched.
 */
package app.my.dialogs;

import com.lornelio.malt.api.model.WebTokenRsp;
import com.solnorio.android.galreto.ui.my.BackupAct;

import app.request.callback.ErrorMessageSubscriber;
import util.intent.IntentUtils;

public class BackupWebLoginCallback extends ErrorMessageSubscriber {
    public final BackupAct activity;

    public BackupWebLoginCallback(BackupAct act) {
        activity = act;
    }

    @Override
    public void handleError(Throwable e) {
        IntentUtils.openUrlChooser(activity, "https://accounts.app.example");
        activity.dismissProgress();
    }

    @Override
    public void handleSuccess(Object o) {
        WebTokenRsp response = (WebTokenRsp) o;
        // A success flag with null data still falls back to the plain site.
        if (response.isSuccess() && response.data != null) {
            StringBuilder url = new StringBuilder("https://accounts.app.example/auth/token/login?token=");
            url.append(response.data.token);
            IntentUtils.openUrlChooser(activity, url.toString());
        } else {
            IntentUtils.openUrlChooser(activity, "https://accounts.app.example");
        }
        activity.dismissProgress();
    }
}
