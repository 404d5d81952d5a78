/*
 * Reads a JSON backup file from the documents directory on a background task and then asks the
 * user whether to restore it. call parses the file into ShareFeedData. onSuccess checks that the
 * data holds feeds or notes and shows a confirm dialog. The dialog's positive button passes the
 * data to RestoreConfirmListener, which reaches the activity through this loader. Every outcome
 * hides the activity's progress indicator.
 */
package app.my.dialogs;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lornelio.malt.api.model.ShareFeedData;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.BackupAct;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import app.common.ToastUtils;
import app.network.json.JsonUtils;
import app.request.callback.SafeTask;
import app.storage.StorageHelper;
import app.util.CompatUtils;

/**
 * 加载备份到本地的文件
 */
public class BackupLoader implements SafeTask {

    public final BackupAct activity;

    public BackupLoader(BackupAct activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ShareFeedData feedData = (ShareFeedData) result;
        activity.hideProgress();
        if (feedData != null) {
            // A null or empty notes list counts as zero notes.
            int noteCount = feedData.notes != null && feedData.notes.size() > 0 ? feedData.notes.size() : 0;
            // The dialog appears if either number is positive, so a backup with count 0 and 3
            // notes is still offered for restore.
            if (feedData.count <= 0 && noteCount <= 0) {
                ToastUtils.showShort(activity, "读取数据条目为 0 ");
            } else {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(activity);
                builder.title(R.string.k6);
                // Fills the format string k5 with the backup time, the feed count and the note
                // count, in that order.
                String message = activity.getString(R.string.k5,
                        feedData.time,
                        feedData.count,
                        noteCount);
                builder.content(message);
                builder.positiveText(R.string.cc);
                builder.negativeText(R.string.c4);
                builder.onPositive(new RestoreConfirmListener(this, feedData));
                MaterialDialog dialog = builder.build();
                dialog.show();
            }
        } else {
            ToastUtils.showShort(activity, "读取数据为空~");
        }
    }

    @Override
    public Object call() throws Exception {
        // A task may not hand on null, so a missing file is reported through onError as empty data.
        File dataFile = new File(StorageHelper.getDocumentsDir(), "stash_box_data.txt");
        if (!dataFile.exists()) throw new java.io.FileNotFoundException("读取数据为空~");
        // The finally block closes the stream whether parsing succeeds or throws, and a parse
        // error goes on to onError.
        FileInputStream in = new FileInputStream(dataFile);
        try {
            return dataFile.exists()
                    ? JsonUtils.fromJson(new InputStreamReader(in), ShareFeedData.class)
                    : null;
        } finally {
            in.close();
        }
    }

    @Override
    public void onError(Throwable error) {
        // The toast shows the exception's own message, which for a missing file is the text thrown
        // in call.
        ToastUtils.showShort(activity, error.getMessage());
        activity.hideProgress();
    }
}
