// Stands in for androidx.databinding.adapters.CompoundButtonBindingAdapter of the androidx data
// binding adapters (databinding-adapters), which the registry does not serve.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * The android:checked binding adapter the bindings call.
 */
public class CompoundButtonBindingAdapter {

    /**
     * Checks or unchecks the button; a button already in that state is left alone, so its
     * listener is not called again.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
