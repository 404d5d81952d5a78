/*
 * Runs the sync worker's backup as an action. On failure it hides progress on the backup screen
 * and shows the error message; completion triggers nothing here.
 */
package app.my.dialogs;

import app.common.ToastUtils;
import app.request.callback.ActionCallback;

import com.solnorio.android.galreto.sync.SyncWorker;
import com.solnorio.android.galreto.ui.my.BackupAct;

/**
 * 备份
 */
public class BackupSyncCallback implements ActionCallback {

    public final BackupAct activity;

    public BackupSyncCallback(BackupAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        SyncWorker.runBackup();
    }

    @Override
    public void onError(Throwable e) {
        activity.hideProgress();
        ToastUtils.showShort(activity, e.getMessage());
    }

    @Override
    public void onComplete() {

    }
}
