/*
 * Dialog button listener that closes the dialog, whichever button was pressed, and takes no other
 * action.
 */
package app.ui.activedevices;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.user.ActiveDevicesAct;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(ActiveDevicesAct activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
