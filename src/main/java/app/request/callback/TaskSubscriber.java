/*
 * Routes the stream's outcome to the stored SafeTask: each emitted value goes to onSuccess, and
 * the reworded error goes to onError.
 */
package app.request.callback;

public final class TaskSubscriber extends ErrorMessageSubscriber {

    public final SafeTask task;

    public TaskSubscriber(SafeTask task) {
        this.task = task;
    }

    @Override
    public void handleError(Throwable throwable) {
        task.onError(throwable);
    }

    @Override
    public void handleSuccess(Object o) {
        task.onSuccess(o);
    }

}
