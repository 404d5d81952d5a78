/*
 * Backup screen dialog button that starts the static share-feed fetch for its activity, then
 * dismisses the dialog.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.BackupAct;

public class BackupRunClick implements DialogInterface.OnClickListener {
    public final BackupAct activity;

    public BackupRunClick(BackupAct act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupAct.fetchShareFeed(activity);
        dialog.dismiss();
    }
}
