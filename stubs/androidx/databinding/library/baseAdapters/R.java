// Stands in for androidx.databinding.library.baseAdapters.R, the resource class the build
// generates for the androidx data binding adapters (which the registry does not serve); its ids
// live in the app's res/values/ids.xml.
package androidx.databinding.library.baseAdapters;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        /** View tag key under which TextViewBindingAdapter keeps a view's TextWatcher. */
        public static final int textWatcher = com.solnorio.android.galreto.R.id.textWatcher;
    }
}
