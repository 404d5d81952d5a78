/*
 * Backup screen dialog button that only dismisses its dialog; the activity passed in is not kept.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.BackupAct;

public class BackupDismissClick implements DialogInterface.OnClickListener {
    public BackupDismissClick(BackupAct activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
