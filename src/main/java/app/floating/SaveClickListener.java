/*
 * The save button closes the floating note dialog. When the input holds text, it first copies that
 * text into the note, then saves the note, and starts a backup task for an activated user with
 * storage permission.
 */
package app.floating;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import app.db.transaction.SubjectHelper;
import app.floaty.window.FloatDialog;
import app.galreto.tasks.StashBackupTask;
import app.util.CompatUtils;
import app.webtools.DeviceHelper;

/**
 * 保存按钮点击
 */
public class SaveClickListener implements View.OnClickListener {

    public final FloatDialog dialog;
    public final FloatyBubble host;

    public SaveClickListener(FloatyBubble host, FloatDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Editable txtInput = host.input.getText();
        if (TextUtils.isEmpty(txtInput)) {
            dialog.close();
        } else {
            host.noteInfo.content = txtInput.toString();
            dialog.close();

            // The note is saved with the text copied above, and the backup task starts only after
            // this save call.
            CompatUtils.saveNote(host.noteInfo);

            if (SubjectHelper.userInfo.isActivate && DeviceHelper.hasStoragePermission()) {
                CompatUtils.subscribeWith(new StashBackupTask());
            }
        }
    }
}
