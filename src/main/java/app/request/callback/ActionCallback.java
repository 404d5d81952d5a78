package app.request.callback;

/**
 * run2() does the work; onComplete or onError then reports the outcome.
 */
public interface ActionCallback {

    void run2() throws Exception;

    void onComplete();

    void onError(Throwable throwable);
}
