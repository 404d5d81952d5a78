/*
 * Dialog button handler that opens an upgrade's download url from either main screen, then closes
 * the dialog.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import android.app.Activity;

import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import util.intent.IntentUtils;

import app.upgrade.check.UpgradeInfo;

public class UpgradeBrowserClick implements DialogInterface.OnClickListener {
    public final Activity activity;

    public final UpgradeInfo pendingItem;

    /**
     * Both constructors store the screen as a plain Activity, since only opening the url needs it;
     * they differ only in parameter type.
     */
    public UpgradeBrowserClick(MainAct act, UpgradeInfo info) {
        activity = act;
        pendingItem = info;
    }

    public UpgradeBrowserClick(MainActivity act, UpgradeInfo info) {
        activity = act;
        pendingItem = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the upgrade's download url before dismissing; unlike the download path, nothing is
        // stored as pending.
        IntentUtils.openUrl(activity, pendingItem.downloadUrl);
        dialog.dismiss();
    }
}
