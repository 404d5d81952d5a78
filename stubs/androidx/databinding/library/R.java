// Stands in for androidx.databinding.library.R, the resource class the build generates for the
// androidx data binding runtime (which the registry does not serve); its ids live in the app's
// res/values/ids.xml.
package androidx.databinding.library;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        /** View tag key under which a layout root keeps its binding. */
        public static final int dataBinding = com.solnorio.android.galreto.R.id.dataBinding;
    }
}
