/*
 * Routes toast creation through the library's ToastCompat while keeping the plain Toast return
 * type for callers.
 */
package app.common;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat extends Toast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return me.drakeet.support.toast.ToastCompat.makeText(context, text, duration);
    }

    protected ToastCompat() {
        super(null);
    }
}
