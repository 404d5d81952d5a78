/*
 * Confirm handler for MyFragment's floating-window prompt. It dismisses the dialog and clears and
 * persists the first-open flag; with overlay permission it flips the fragment's floating switch,
 * saves the new state through AndroidApp and shows the service, otherwise it only sets
 * floatingPending.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.my.MyFragment;

import app.common.Prefs;
import app.floating.FloatingManager;

public class FloatToggleClick implements DialogInterface.OnClickListener {
    public final MyFragment fragment;

    public FloatToggleClick(MyFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AndroidApp.firstOpenFloat = false;
        Prefs.put("sp_first_open_float_key", AndroidApp.firstOpenFloat);
        if (FloatingManager.checkOverlayPermission(fragment.getContext())) {
            // Flipping before setOpenFloat means the saved state is the new one.
            fragment.floatingEnabled.set(!fragment.floatingEnabled.get());
            AndroidApp.setOpenFloat(fragment.floatingEnabled.get());
            FloatingServices.show(fragment.getContext());
            fragment.floatingPending = false;
        } else {
            fragment.floatingPending = true;
        }
    }
}
