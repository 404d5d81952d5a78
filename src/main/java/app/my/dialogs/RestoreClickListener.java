package app.my.dialogs;

import com.lornelio.malt.api.model.ShareFeedData;
import com.solnorio.android.galreto.ui.my.BackupAct;
import com.solnorio.android.galreto.ui.my.BackupAct$7;

import app.widget.dialog.AppDialog;
import app.widget.dialog.DialogButton;

/**
 * 导入确定
 */
public class RestoreClickListener implements AppDialog.ButtonCallback {

    /**
     * Only this$0, the enclosing BackupAct, is read from outer; it is the restore target.
     */
    public final BackupAct$7 outer;

    public final ShareFeedData data;

    public RestoreClickListener(BackupAct$7 outer, ShareFeedData data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void onClick(AppDialog dialog, DialogButton which) {
        // Restores regardless of which button was pressed, with the data captured when the dialog
        // was built.
        BackupAct.restoreData(outer.this$0, data);
    }
}
