/*
 * Confirm handler for the floating-window prompt on either main screen. It dismisses the dialog,
 * clears and persists the first-open flag, then shows the floating service if overlay permission
 * is granted; otherwise it sets that screen's pending flags instead.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import app.common.Prefs;
import app.floating.FloatingManager;

public class FloatEnableClick implements DialogInterface.OnClickListener {
    public final MainAct activity;

    /** Set instead of activity when the older main screen asks. */
    public MainActivity older;

    public FloatEnableClick(MainAct act) {
        activity = act;
    }

    /**
     * Delegates with a null activity, so for the older screen only older is set; onClick checks
     * older first and returns before activity is used.
     */
    public FloatEnableClick(MainActivity act) {
        this((MainAct) null);
        older = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AndroidApp.firstOpenFloat = false;
        Prefs.put("sp_first_open_float_key", AndroidApp.firstOpenFloat);
        // The older screen uses its own flags: skipFinishOnStop and pendingFloatingStart, rather
        // than permissionPending and pendingFloatingPermission.
        if (older != null) {
            if (FloatingManager.checkOverlayPermission(older)) {
                FloatingServices.show(older);
                older.pendingFloatingStart = false;
            } else {
                older.skipFinishOnStop = true;
                older.pendingFloatingStart = true;
            }
            return;
        }
        if (FloatingManager.checkOverlayPermission(activity)) {
            FloatingServices.show(activity);
            activity.pendingFloatingPermission = false;
        } else {
            activity.permissionPending = true;
            activity.pendingFloatingPermission = true;
        }
    }
}
