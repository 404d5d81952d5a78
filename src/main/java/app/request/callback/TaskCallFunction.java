/*
 * Turns each SafeTask item into the result of its call(); any thrown exception propagates into the
 * stream.
 */
package app.request.callback;

import io.reactivex.functions.Function;

public final class TaskCallFunction implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        return ((SafeTask) o).call();
    }
}
