/*
 * Finishes a web-token request from the note content screen by opening the accounts site in a
 * browser chooser, then hides the activity's progress indicator on success and on error.
 */
package app.ui.notes;

import com.lornelio.malt.api.model.WebTokenRsp;
import com.solnorio.android.galreto.ui.notes.NoteContentAct;

import app.request.callback.ErrorMessageSubscriber;
import util.intent.IntentUtils;

public class NoteAccountTokenCallback extends ErrorMessageSubscriber {

    public final NoteContentAct activity;

    public NoteAccountTokenCallback(NoteContentAct act) {
        this.activity = act;
    }

    @Override
    public void handleError(Throwable e) {
        IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example");
        activity.hideProgress();
    }

    @Override
    public void handleSuccess(Object res) {
        WebTokenRsp rsp = (WebTokenRsp) res;
        // A token-login URL is built only when the response succeeds and carries data; otherwise,
        // as on error, the plain site opens.
        if (rsp.isSuccess() && rsp.data != null) {
            IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example/auth/token/login?token=" + rsp.data.token);
        } else {
            IntentUtils.openUrlChooser(activity, "https://accounts.vendor.example");
        }
        activity.hideProgress();
    }

}
