/*
 * Makes a Flowable do its upstream work on the io scheduler and deliver results on the Android
 * main thread, where views can be touched.
 */
package app.request.callback;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RequestTransformer implements FlowableTransformer {

    @Override
    public Publisher apply(Flowable request) {
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
