package app.autostart;

import android.text.TextUtils;

import com.lornelio.malt.api.model.LoginInfoRsp;
import com.lornelio.malt.api.model.UserInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.LoginActV2;
import com.solnorio.android.galreto.ui.LoginActV2$1;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.common.DateUtils;
import app.common.ToastUtils;
import app.db.transaction.SubjectHelper;
import base.error.ServerException;
import base.text.DpConverter;
import http.HttpStatusException;
import net.observer.BaseObserver;

public abstract class LoginCallback<T> extends BaseObserver<T> {

    /**
     * The result is cast to LoginInfoRsp, so any other result type throws ClassCastException here.
     */
    @Override
    public void onNext(T result) {
        // The only subclass is the login screen's anonymous callback
        LoginActV2$1 callback = (LoginActV2$1) this;
        LoginInfoRsp rsp = (LoginInfoRsp) result;
        // Only a non-empty access token counts as a successful login. A null response or a
        // response without a token takes the failure branch.
        if (rsp != null && !TextUtils.isEmpty(rsp.accessToken)) {
            UserInfo userInfo = SubjectHelper.getUserInfo();
            userInfo.setExpiresTime(DateUtils.toExpireTime(rsp.expires));
            userInfo.setAccessToken(rsp.accessToken);
            userInfo.setRefreshToken(rsp.refreshToken);
            userInfo.setAccount(callback.val$account);
            String account = callback.val$account;
            UserInfo currentUser = SubjectHelper.getUserInfo();
            // Each value is saved only when it is non-empty, so an empty field in the response
            // leaves the previously stored value in place.
            if (!TextUtils.isEmpty(userInfo.getRefreshToken())) {
                SubjectHelper.userPrefs.saveRefreshToken(userInfo.getRefreshToken());
            }
            if (!TextUtils.isEmpty(userInfo.getAccessToken())) {
                SubjectHelper.userPrefs.saveAccessToken(userInfo.getAccessToken());
            }
            if (!TextUtils.isEmpty(userInfo.getExpiresTime())) {
                SubjectHelper.userPrefs.saveExpiresTime(userInfo.getExpiresTime());
            }
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                SubjectHelper.userPrefs.saveAccount(userInfo.getAccount());
            }
            currentUser.setAccount(account);
            // Runs after the preference saves, so both the preferences and the persisted user info
            // hold the new tokens before the screen is told login succeeded.
            SubjectHelper.persistUserInfo();
            LoginActV2.onLoginSucceeded(callback.this$0);
        } else {
            // The server's own error text takes priority; the fixed resource string is used only
            // when there is none.
            if (rsp != null && !TextUtils.isEmpty(rsp.error)) {
                ToastUtils.showShort(callback.this$0, rsp.error);
            } else {
                ToastUtils.showResId(callback.this$0, R.string.jb);
            }
            callback.this$0.hideLoading();
        }
        // Set after every response, failed ones included, but not in onError. LoginCallbackBase
        // uses this flag to decide whether a 401 sends the user back to login.
        LoginActV2.loginAttempted = true;
    }

    /**
     * A 401 here means the credentials were rejected. In LoginCallbackBase the same code means the
     * session expired.
     */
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
        } else if (t instanceof HttpStatusException) {
            int errCode = ((HttpStatusException) t).code;
            if (errCode == 401) {
                err = DpConverter.startBuilder("用户名或密码错误，请核对一下输入哈～")
                        .append(t.getMessage()).toString();
            } else {
                err = DpConverter.startBuilder("哎呀，好像出了点问题").append(t.getMessage()).toString();
            }
        }

        if (!TextUtils.isEmpty(err)) {
            throwable = new Exception(err);
        } else {
            // Exception types not listed above keep their own message for the toast.
            throwable = t;
        }

        LoginActV2$1 callback = (LoginActV2$1) this;
        ToastUtils.showShort(callback.this$0, throwable.getLocalizedMessage());
        callback.this$0.hideLoading();
    }

    @Override
    public void onComplete() {

    }
}
