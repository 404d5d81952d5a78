// Stands in for androidx.databinding.PropertyChangeRegistry of the androidx data binding runtime
// (databinding-runtime), which the registry does not serve.
package androidx.databinding;

/**
 * The callback list of an Observable: notifying it calls onPropertyChanged(sender, fieldId) on
 * each callback.
 */
public class PropertyChangeRegistry extends
        CallbackRegistry<Observable.OnPropertyChangedCallback, Observable, Void> {

    private static final CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void> NOTIFIER_CALLBACK =
            new CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void>() {
                @Override
                public void onNotifyCallback(Observable.OnPropertyChangedCallback callback, Observable sender,
                        int arg, Void notUsed) {
                    callback.onPropertyChanged(sender, arg);
                }
            };

    /**
     * The library class also offers notifyChange(observable, propertyId); this stub has only the
     * inherited calls.
     */
    public PropertyChangeRegistry() {
        super(NOTIFIER_CALLBACK);
    }
}
