/*
 * Dialog button handler from MyFragment that opens an upgrade's download url with the fragment's
 * hosting activity, then closes the dialog.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.MyFragment;

import util.intent.IntentUtils;

import app.upgrade.check.UpgradeInfo;

public class UpgradeBrowserClick implements DialogInterface.OnClickListener {
    /**
     * The fragment is kept rather than its activity, so getActivity is read only when the button
     * is clicked.
     */
    public final MyFragment fragment;

    public final UpgradeInfo upgradeInfo;

    public UpgradeBrowserClick(MyFragment frag, UpgradeInfo info) {
        fragment = frag;
        upgradeInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the upgrade's download url via IntentUtils, then dismisses; unlike the download
        // path, nothing is stored as pending.
        IntentUtils.openUrl(fragment.getActivity(), upgradeInfo.downloadUrl);
        dialog.dismiss();
    }
}
