/*
 * Dialog button handler that marks an upgrade's version as ignored in Prefs and closes the dialog;
 * the fragment passed in is not kept.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.MyFragment;

import app.common.Prefs;
import app.upgrade.check.UpgradeInfo;

public class UpgradeIgnoreClick implements DialogInterface.OnClickListener {
    public final UpgradeInfo upgradeInfo;

    public UpgradeIgnoreClick(MyFragment fragment, UpgradeInfo info) {
        // So the handler holds no reference to the fragment.
        upgradeInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The version name itself is the preference key, so each version keeps its own flag.
        Prefs.put(upgradeInfo.versionName, true);
        dialog.dismiss();
    }
}
