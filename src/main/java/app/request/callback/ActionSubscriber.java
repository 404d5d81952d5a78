/*
 * Passes errors, already reworded by ErrorMessageSubscriber, to the stored ActionCallback. On
 * success it casts each emitted item to ActionCallback and completes it.
 */
package app.request.callback;

public final class ActionSubscriber extends ErrorMessageSubscriber {

    public final ActionCallback action;

    public ActionSubscriber(ActionCallback action) {
        this.action = action;
    }

    @Override
    public void handleError(Throwable throwable) {
        action.onError(throwable);
    }

    @Override
    public void handleSuccess(Object o) {
        ((ActionCallback) o).onComplete();
    }

}
