/*
 * Dialog button handler that downloads an upgrade from MyFragment. It sets the fragment's
 * permissionState to 2 and its pendingApk, then starts the download only when storage permission
 * is already granted, and otherwise shows a toast.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.my.MyFragment;

import app.common.ToastUtils;
import app.upgrade.check.UpgradeInfo;

public class UpgradeDownloadClick implements DialogInterface.OnClickListener {
    public final MyFragment fragment;

    public final UpgradeInfo upgradeInfo;

    public UpgradeDownloadClick(MyFragment frag, UpgradeInfo info) {
        fragment = frag;
        upgradeInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // permissionState and pendingApk are set before the permission check, so both are recorded
        // even when storage permission is missing and no download starts.
        fragment.permissionState = 2;
        fragment.pendingApk = upgradeInfo;
        if (fragment.checkStoragePermission()) {
            fragment.startApkDownload(upgradeInfo);
        } else {
            // No permission request is made here; the toast is the only reaction to a missing
            // permission.
            ToastUtils.showResId(fragment.getContext(), R.string.in);
        }
    }
}
