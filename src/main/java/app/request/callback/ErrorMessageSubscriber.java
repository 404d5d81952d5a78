package app.request.callback;

import android.text.TextUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.network.exception.ServerException;
import u674.u2c9_2;

/**
 * Replaces known failures with a user-facing message before passing them on.
 */
public abstract class ErrorMessageSubscriber<T> extends u2ca.u2bc.u1d35.u2bb<T> {

    @Override
    public void ʼ() {
    }

    @Override
    public void ʻ(Throwable throwable) {
        // An empty string means no known type matched, and the original throwable then passes
        // through unchanged.
        String errorString = "";
        if (throwable instanceof SocketTimeoutException
                || throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {
            errorString = "网络不给力";
        } else if (throwable instanceof ServerException) {
            errorString = "服务器开小差啦";
        } else if (throwable instanceof u2c9_2) {
            errorString = "哎呀，好像出了点问题";
        }

        // A known failure becomes a plain Exception holding only the message, with no cause
        // attached, so handlers cannot inspect the original type.
        throwable = !TextUtils.isEmpty(errorString) ? new Exception(errorString) : throwable;

        handleError(throwable);
    }

    @Override
    public void ʻ(T t) {
        handleSuccess(t);
    }

    public abstract void handleError(Throwable throwable);

    public abstract void handleSuccess(T t);
}
