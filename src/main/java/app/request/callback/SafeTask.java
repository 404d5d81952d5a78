/*
 * call() produces the result; onSuccess receives it, and onError receives any failure.
 */
package app.request.callback;

public interface SafeTask<T> {

    T call() throws Exception;

    void onSuccess(T t);

    void onError(Throwable throwable);
}
