/*
 * Runs StorageHelper.backupStashData as a SafeTask whose callbacks are both empty, so neither the
 * returned result nor an error leads to any action here.
 */
package app.galreto.tasks;

import app.request.callback.SafeTask;
import app.storage.StorageHelper;

/**
 * Task that runs the stash-data backup. Its result reaches onSuccess as a Boolean.
 */
public final class StashBackupTask implements SafeTask {

    @Override
    public Object call() throws Exception {
        return StorageHelper.backupStashData();
    }

    @Override
    public void onSuccess(Object object) {
    }

    @Override
    public void onError(Throwable e) {
    }
}
