/*
 * Dialog button handler that only dismisses the dialog; the constructor ignores the activity it is
 * given.
 */
package app.web.client;

import android.content.DialogInterface;

import com.solnorio.android.galreto.web.WebViewAct;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(WebViewAct act) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
