package app.request.callback;

public final class TaskCallFunction implements u2ca.u2bc.u640.u2bd {
    @Override
    public Object ʻ(Object o) throws Exception {
        // Input that is not a SafeTask throws ClassCastException; exceptions from call()
        // propagate.
        return ((SafeTask) o).call();
    }
}
