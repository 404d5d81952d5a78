/*
 * Button callback that hands a ShareFeedData backup to BackupAct.restoreData for the given
 * activity, ignoring which dialog and button raised it. Both references are fixed at construction.
 */
package app.my.dialogs;

import com.lornelio.malt.api.model.ShareFeedData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.ui.my.BackupAct;

/**
 * 导入确定
 */
public class RestoreClickListener implements MaterialDialog.SingleButtonCallback {

    /**
     * The BackupAct whose remote backup was read; it is the restore target.
     */
    public final BackupAct activity;

    /**
     * Backup contents passed unchanged to restoreData on click.
     */
    public final ShareFeedData data;

    public RestoreClickListener(BackupAct activity, ShareFeedData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        BackupAct.restoreData(activity, data);
    }
}
