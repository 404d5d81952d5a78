/*
 * Dialog button handler that marks an upgrade's version as ignored in Prefs and closes the dialog;
 * the screen given to either constructor is not kept.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import app.common.Prefs;
import app.upgrade.check.UpgradeInfo;

public class UpgradeIgnoreClick implements DialogInterface.OnClickListener {
    public final UpgradeInfo pendingItem;

    public UpgradeIgnoreClick(MainAct activity, UpgradeInfo info) {
        // Both constructors keep only the upgrade info, so the handler behaves the same on either
        // screen.
        pendingItem = info;
    }

    public UpgradeIgnoreClick(MainActivity activity, UpgradeInfo info) {
        pendingItem = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The version name itself is the preference key, so each version keeps its own flag.
        Prefs.put(pendingItem.versionName, true);
        dialog.dismiss();
    }
}
