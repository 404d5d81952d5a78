package app.request.callback;

import io.reactivex.functions.Consumer;

public final class ActionConsumer implements Consumer {
    /**
     * Input must be an ActionCallback; exceptions from run() propagate to the caller.
     */
    @Override
    public void accept(Object o) throws Exception {
        ((ActionCallback) o).run();
    }
}
