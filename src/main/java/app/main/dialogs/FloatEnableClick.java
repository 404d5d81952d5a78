package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.floating.FloatingServices;
import com.solnorio.android.galreto.ui.main.MainAct;

import app.common.Prefs;
import app.floating.FloatingManager;

public class FloatEnableClick implements DialogInterface.OnClickListener {
    public final MainAct activity;

    public FloatEnableClick(MainAct act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The first-open flag is cleared and saved before the permission check, so it stays
        // cleared even without permission.
        AndroidApp.firstOpenFloat = false;
        Prefs.put("sp_first_open_float_key", AndroidApp.firstOpenFloat);
        if (FloatingManager.checkOverlayPermission(activity)) {
            FloatingServices.show(activity);
            activity.pendingFloatingPermission = false;
        } else {
            // Without overlay permission both pending flags are set; the granted path clears only
            // pendingFloatingPermission.
            activity.permissionPending = true;
            activity.pendingFloatingPermission = true;
        }
    }
}
