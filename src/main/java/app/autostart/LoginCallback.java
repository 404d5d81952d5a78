/*
 * Handles the result of a login request for the login screen. A response carrying an access token
 * is success: its tokens, expiry and the account go into the current user and UserInfoStore, the
 * user is saved, and LoginActV2 is told the login succeeded. Any other response shows an error
 * toast and hides the progress indicator. Request errors are mapped to fixed user-facing messages
 * before they are shown.
 */
package app.autostart;

import android.text.TextUtils;

import com.lornelio.malt.api.model.LoginInfoRsp;
import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.LoginActV2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.common.DateUtils;
import app.common.ToastUtils;
import app.core.base.user.UserInfoStore;
import app.db.transaction.SubjectHelper;
import app.lang.text.util.StringConcat;
import app.network.exception.ServerException;
import io.reactivex.subscribers.DisposableSubscriber;
import retrofit2.HttpException;

/**
 * The login screen's sign-in callback: it keeps the screen and the account the user typed.
 */
public class LoginCallback<T> extends DisposableSubscriber<T> {

    public final LoginActV2 activity;

    public final String account;

    public LoginCallback(LoginActV2 activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onNext(T result) {
        // The cast assumes the stream emits LoginInfoRsp. A non-empty access token is the only
        // success test, so a response with both an error and a token counts as success.
        LoginInfoRsp rsp = (LoginInfoRsp) result;
        if (rsp != null && !TextUtils.isEmpty(rsp.accessToken)) {
            UserInfo userInfo = SubjectHelper.requireUserInfo();
            userInfo.setExpiresTime(DateUtils.getTimeAfter(rsp.expires));
            userInfo.setAccessToken(rsp.accessToken);
            userInfo.setRefreshToken(rsp.refreshToken);
            userInfo.setAccount(account);
            UserInfo currentUser = SubjectHelper.requireUserInfo();
            // Each value is saved only when non-empty, so a response without a refresh token
            // leaves the stored refresh token as it was.
            if (!TextUtils.isEmpty(userInfo.getRefreshToken())) {
                UserInfoStore.instance.saveRefreshToken(userInfo.getRefreshToken());
            }
            if (!TextUtils.isEmpty(userInfo.getAccessToken())) {
                UserInfoStore.instance.saveAccessToken(userInfo.getAccessToken());
            }
            if (!TextUtils.isEmpty(userInfo.getExpiresTime())) {
                UserInfoStore.instance.saveExpiresTime(userInfo.getExpiresTime());
            }
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                UserInfoStore.instance.saveAccount(userInfo.getAccount());
            }
            currentUser.setAccount(account);
            SubjectHelper.saveUserInfo();
            LoginActV2.onLoginSucceeded(activity);
        } else {
            if (rsp != null && !TextUtils.isEmpty(rsp.error)) {
                ToastUtils.showShort(activity, rsp.error);
            } else {
                // With no response or no error text, a fixed string resource is shown instead.
                ToastUtils.showResId(activity, R.string.jb);
            }
            activity.hideProgress();
        }
        // This flag is set after both outcomes. LoginCallbackBase reads it, so a later 401 can
        // redirect to the login screen even when this attempt failed.
        LoginActV2.loginAttempted = true;
    }

    @Override
    public void onError(Throwable t) {
        Throwable throwable = null;
        String err = "";
        if (t instanceof SocketTimeoutException
                || t instanceof ConnectException
                || t instanceof UnknownHostException) {
            err = "网络不给力";
        } else if (t instanceof ServerException) {
            err = "服务器开小差啦";
        } else if (t instanceof HttpException) {
            // Here a 401 means rejected credentials, and the exception's own message is appended
            // to the fixed text. Errors of any other type leave err empty and are shown with their
            // own localized message.
            int errCode = ((HttpException) t).code();
            if (errCode == 401) {
                err = StringConcat.builderOf("用户名或密码错误，请核对一下输入哈～")
                        .append(t.getMessage()).toString();
            } else {
                err = StringConcat.builderOf("哎呀，好像出了点问题").append(t.getMessage()).toString();
            }
        }

        if (!TextUtils.isEmpty(err)) {
            throwable = new Exception(err);
        } else {
            throwable = t;
        }

        ToastUtils.showShort(activity, throwable.getLocalizedMessage());
        activity.hideProgress();
    }

    @Override
    public void onComplete() {

    }
}
