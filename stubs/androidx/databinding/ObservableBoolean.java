// Stands in for androidx.databinding.ObservableBoolean of the androidx data binding runtime
// (databinding-runtime), which the registry does not serve.
package androidx.databinding;

import java.io.Serializable;

/**
 * A boolean that tells its observers (field id 0) when set() changes it.
 */
public class ObservableBoolean extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;

    private boolean mValue;

    /**
     * Unlike the library's, no constructor here takes dependency Observables; it isn't Parcelable.
     */
    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public ObservableBoolean() {
    }

    public boolean get() {
        return mValue;
    }

    /**
     * Setting the value it already has notifies nobody.
     */
    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
