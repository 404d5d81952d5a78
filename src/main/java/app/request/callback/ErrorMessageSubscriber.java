/*
 * Base subscriber that turns a stream's outcome into handleSuccess or handleError calls. Each
 * onNext item goes to handleSuccess. onError maps timeouts, failed connections, unknown hosts,
 * ServerException and HttpException to a fixed message wrapped in a new Exception. Other errors
 * pass through unchanged.
 */
package app.request.callback;

import android.text.TextUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.network.exception.ServerException;
import io.reactivex.subscribers.DisposableSubscriber;
import retrofit2.HttpException;

/**
 * Replaces known failures with a user-facing message before passing them on.
 */
public abstract class ErrorMessageSubscriber<T> extends DisposableSubscriber<T> {

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable throwable) {
        String errorString = "";
        if (throwable instanceof SocketTimeoutException
                || throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {
            errorString = "网络不给力";
        } else if (throwable instanceof ServerException) {
            errorString = "服务器开小差啦";
        } else if (throwable instanceof HttpException) {
            errorString = "哎呀，好像出了点问题";
        }

        // An empty errorString means no type matched, so the original throwable and its type are
        // kept.
        throwable = !TextUtils.isEmpty(errorString) ? new Exception(errorString) : throwable;

        handleError(throwable);
    }

    @Override
    public void onNext(T t) {
        handleSuccess(t);
    }

    public abstract void handleError(Throwable throwable);

    public abstract void handleSuccess(T t);
}
