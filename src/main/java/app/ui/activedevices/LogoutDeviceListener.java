/*
 * Dialog button listener that runs the active-devices activity's status check for the held
 * activity and then closes the dialog, whichever button was pressed.
 */
package app.ui.activedevices;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.user.ActiveDevicesAct;

public class LogoutDeviceListener implements DialogInterface.OnClickListener {

    public final ActiveDevicesAct activity;

    public LogoutDeviceListener(ActiveDevicesAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActiveDevicesAct.checkActiveStatus(activity);
        dialog.dismiss();
    }
}
