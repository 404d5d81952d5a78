// Stands in for androidx.databinding.ObservableInt of the androidx data binding runtime
// (databinding-runtime), which the registry does not serve.
package androidx.databinding;

import java.io.Serializable;

/**
 * An int that tells its observers (field id 0) when set() changes it.
 */
public class ObservableInt extends BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;

    private int mValue;

    /**
     * Unlike the library's, no constructor here takes dependency Observables; it isn't Parcelable.
     */
    public ObservableInt(int value) {
        mValue = value;
    }

    public ObservableInt() {
    }

    public int get() {
        return mValue;
    }

    /**
     * Setting the value it already has notifies nobody.
     */
    public void set(int value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
