/*
 * Dialog button handler that downloads an upgrade from one of two main screens. Each constructor
 * sets exactly one of activity and older, and onClick checks older first. On the chosen screen it
 * records the upgrade as pending, then starts the download if storage permission is granted, or
 * shows a toast otherwise.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import app.common.ToastUtils;
import app.upgrade.check.UpgradeInfo;

public class UpgradeDownloadClick implements DialogInterface.OnClickListener {
    public final MainAct activity;

    public final UpgradeInfo pendingItem;

    /** Set instead of activity when the older main screen offers the upgrade. */
    public MainActivity older;

    public UpgradeDownloadClick(MainAct act, UpgradeInfo info) {
        activity = act;
        pendingItem = info;
    }

    public UpgradeDownloadClick(MainActivity act, UpgradeInfo info) {
        // Chaining with a null MainAct leaves activity null, so older alone decides the path in
        // onClick.
        this((MainAct) null, info);
        older = act;
    }

    /**
     * The upgrade is stored as pending before the permission check, so it stays set even when
     * storage permission is missing and no download starts.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (older != null) {
            older.pendingUpdateInfo = pendingItem;
            if (older.checkStoragePermission()) {
                older.downloadUpdate(pendingItem);
            } else {
                ToastUtils.showResId(older, R.string.in);
            }
            // Returning here keeps the later lines, which use the null activity, from running.
            return;
        }
        activity.pendingApk = pendingItem;
        if (activity.checkStoragePermission()) {
            activity.downloadApk(pendingItem);
        } else {
            ToastUtils.showResId(activity, R.string.in);
        }
    }
}
