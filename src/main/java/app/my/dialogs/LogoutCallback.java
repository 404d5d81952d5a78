package app.my.dialogs;

import com.lornelio.malt.api.model.CommonResponse;
import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.ui.my.SettingsAct;

import app.db.transaction.SubjectHelper;
import app.request.callback.ErrorMessageSubscriber;

public class LogoutCallback extends ErrorMessageSubscriber {
    public final SettingsAct activity;

    public LogoutCallback(SettingsAct act) {
        activity = act;
    }

    /**
     * The stored user info is replaced with a new UserInfo and saved before closing, whether the
     * server confirmed the logout or not.
     */
    @Override
    public void handleError(Throwable e) {
        activity.dismissProgress();
        SubjectHelper.userInfo = new UserInfo("_000000_");
        SubjectHelper.saveUserInfo();
        activity.finish();
    }

    @Override
    public void handleSuccess(Object o) {
        CommonResponse response = (CommonResponse) o;
        activity.dismissProgress();
        SubjectHelper.userInfo = new UserInfo("_000000_");
        SubjectHelper.saveUserInfo();
        activity.finish();
    }
}
