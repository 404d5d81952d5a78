/*
 * Handles the reply to a user-info request on UserInfoAct. A successful CommonResponse makes the
 * activity reload the user info. A failed or null response, or an error, hides the loading state
 * and shows a toast, using the error's own message when it has one and string jp otherwise.
 */
package app.my.dialogs;

import android.text.TextUtils;

import com.lornelio.malt.api.model.CommonResponse;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.UserInfoAct;

import app.common.ToastUtils;
import app.request.callback.ErrorMessageSubscriber;

public class UserInfoCallback extends ErrorMessageSubscriber {

    public final UserInfoAct activity;

    public UserInfoCallback(UserInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public void handleError(Throwable error) {
        activity.hideLoading();
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            ToastUtils.showShort(activity, error.getMessage());
        } else {
            ToastUtils.showResId(activity, R.string.jp);
        }
    }

    @Override
    public void handleSuccess(Object result) {
        CommonResponse response = (CommonResponse) result;
        if (response != null && response.isSuccess()) {
            // Loading is not hidden on this path before the reload is started.
            activity.loadUserInfo();
        } else {
            activity.hideLoading();
            ToastUtils.showResId(activity, R.string.jp);
        }
    }
}
