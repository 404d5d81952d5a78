package app.request.callback;

/**
 * Holds no state, so one instance can be reused for every request.
 */
public final class RequestTransformer implements u2ca.u2bc.u2bf_2 {

    @Override
    public u5d9.u2bf.u2bb ʻ(u2ca.u2bc.u2bd request) {
        return request.ʼ(u2ca.u2bc.u1427.u2bc.ʻ()).ʻ(u2ca.u2bc.u2cf.u2bb.u2bb.ʻ());
    }
}
