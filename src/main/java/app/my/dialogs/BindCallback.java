/*
 * Completes an account binding from the user info screen. On success it stores the token given at
 * construction on the current user info, saves it, and finishes the screen with RESULT_OK; on
 * failure the screen stays open and a toast is shown. Loading is hidden first in both handlers.
 */
package app.my.dialogs;

import android.app.Activity;
import android.text.TextUtils;

import com.lornelio.malt.api.model.CommonResponse;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.UserInfoAct;

import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import app.request.callback.ErrorMessageSubscriber;

public class BindCallback extends ErrorMessageSubscriber {
    public final UserInfoAct activity;

    public final String token;

    public BindCallback(UserInfoAct act, String accessToken) {
        activity = act;
        token = accessToken;
    }

    @Override
    public void handleError(Throwable e) {
        activity.hideLoading();
        // Prefers the exception's own message; a null error or an empty message falls back to the
        // generic string.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(activity, e.getMessage());
        } else {
            ToastUtils.showResId(activity, R.string.jp);
        }
    }

    @Override
    public void handleSuccess(Object o) {
        CommonResponse response = (CommonResponse) o;
        activity.hideLoading();
        if (response.isSuccess()) {
            SubjectHelper.requireUserInfo().setToken(token);
            SubjectHelper.saveUserInfo();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // The server's code follows the generic string and a fixed label reading "error code".
            ToastUtils.showShort(activity, activity.getString(R.string.jp) + " 错误码 -> " + response.code);
        }
    }
}
