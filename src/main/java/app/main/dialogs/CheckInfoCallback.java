/*
 * Handles a check response for either main screen; a null response changes nothing. An invalid
 * response clears the activated flag, a successful one records the check time and applies the
 * returned check info, and both then save the user info. Errors are ignored, and the constructors
 * keep no reference to the activity.
 */
package app.main.dialogs;

import com.lornelio.malt.api.model.CheckInfoRsp;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import app.db.transaction.SubjectHelper;
import app.request.callback.ErrorMessageSubscriber;
import app.common.Prefs;

public class CheckInfoCallback extends ErrorMessageSubscriber {
    public CheckInfoCallback(MainAct activity) {
    }

    public CheckInfoCallback(MainActivity activity) {
    }

    @Override
    public void handleSuccess(Object o) {
        CheckInfoRsp response = (CheckInfoRsp) o;
        if (response != null) {
            if (response.isInvalid()) {
                SubjectHelper.setActivated(false);
                SubjectHelper.saveUserInfo();
            } else if (response.isSuccess()) {
                // The current epoch milliseconds are stored before the new info is applied.
                Prefs.put("sp_active_check_time_key", System.currentTimeMillis());
                SubjectHelper.applyCheckInfo(response.checkInfo);
                SubjectHelper.saveUserInfo();
            }
        }
    }

    @Override
    public void handleError(Throwable e) {
        // Ignore error silently
    }
}
