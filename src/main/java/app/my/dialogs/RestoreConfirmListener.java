package app.my.dialogs;

import com.lornelio.malt.api.model.ShareFeedData;
import com.solnorio.android.galreto.ui.my.BackupAct;

import app.widget.dialog.AppDialog;
import app.widget.dialog.DialogButton;

/**
 * 导入确定
 */
public class RestoreConfirmListener implements AppDialog.ButtonCallback {

    public final BackupLoader loader;

    public final ShareFeedData data;

    public RestoreConfirmListener(BackupLoader loader, ShareFeedData data) {
        this.loader = loader;
        this.data = data;
    }

    /**
     * The button argument is ignored, so any button this is attached to starts the restore.
     */
    @Override
    public void onClick(AppDialog dialog, DialogButton which) {
        // Restores into the loader's activity, using the same data the confirm dialog showed.
        BackupAct.restoreData(this.loader.activity, data);
    }
}
