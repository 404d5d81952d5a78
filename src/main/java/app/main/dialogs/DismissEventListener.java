package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.main.MainAct;

import app.model2.FlaggedValue;

import u5d9.u2bd.u2bb.u2bd;

/**
 * Keeps no reference to the activity passed in; every dismissal posts the same value.
 */
public class DismissEventListener implements DialogInterface.OnDismissListener {
    public DismissEventListener(MainAct activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posts an event to the bus once the dialog is closed
        u2bd.ʽ().ʼ(new FlaggedValue(1));
    }
}
