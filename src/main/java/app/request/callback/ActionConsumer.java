package app.request.callback;

public final class ActionConsumer implements u2ca.u2bc.u640.u2bc {
    /**
     * Input must be an ActionCallback; exceptions from run2() propagate to the caller.
     */
    @Override
    public void ʻ(Object o) throws Exception {
        ((ActionCallback) o).run2();
    }
}
