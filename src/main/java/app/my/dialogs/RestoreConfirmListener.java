/*
 * Positive-button callback for BackupLoader's confirm dialog. On click it restores the loaded
 * ShareFeedData into the activity held by the loader, through BackupAct.restoreData.
 */
package app.my.dialogs;

import com.lornelio.malt.api.model.ShareFeedData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solnorio.android.galreto.ui.my.BackupAct;

/**
 * 导入确定
 */
public class RestoreConfirmListener implements MaterialDialog.SingleButtonCallback {

    /**
     * Kept only to reach its activity when the button is pressed.
     */
    public final BackupLoader loader;

    public final ShareFeedData data;

    public RestoreConfirmListener(BackupLoader loader, ShareFeedData data) {
        this.loader = loader;
        this.data = data;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        BackupAct.restoreData(this.loader.activity, data);
    }
}
