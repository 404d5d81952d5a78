/*
 * Base subscriber that forwards each emitted value to onResult and turns errors into user-facing
 * exceptions passed to onFailure. Subclasses supply both methods.
 */
package app.autostart;

import android.text.TextUtils;

import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.LoginActV2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.lang.text.util.StringConcat;
import app.network.exception.ServerException;
import io.reactivex.subscribers.DisposableSubscriber;
import retrofit2.HttpException;
import util.intent.IntentUtils;

public abstract class LoginCallbackBase<T> extends DisposableSubscriber<T> {

    @Override
    public void onNext(T result) {
        onResult(result);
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
            int errCode = ((HttpException) t).code();
            // Here a 401 counts as an expired session. The redirect uses the application context
            // and a clear-top start, and it is requested before onFailure runs.
            if (errCode == 401) {
                err = StringConcat.builderOf("会话过期，需要重新登录～")
                        .append(t.getMessage()).toString();
                // Send the user back to the login screen once a login has been attempted
                if (LoginActV2.loginAttempted) {
                    IntentUtils.startActivityClearTop(AndroidApp.app.getApplicationContext(), LoginActV2.class);
                }
            } else {
                err = StringConcat.builderOf("哎呀，好像出了点问题").append(t.getMessage()).toString();
            }
        }

        // Wrapping the mapped text in a new Exception makes that text the failure's message;
        // errors that were not mapped reach onFailure unchanged.
        if (!TextUtils.isEmpty(err)) {
            throwable = new Exception(err);
        } else {
            throwable = t;
        }

        onFailure(throwable);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onResult(T result);

    public abstract void onFailure(Throwable t);
}
