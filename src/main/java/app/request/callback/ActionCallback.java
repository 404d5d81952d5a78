package app.request.callback;

/**
 * run() does the work; onComplete or onError then reports the outcome.
 */
public interface ActionCallback {

    void run() throws Exception;

    void onComplete();

    void onError(Throwable throwable);
}
