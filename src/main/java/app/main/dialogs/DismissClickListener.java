/*
 * Dialog button listener for either main screen that only dismisses the dialog it was clicked in;
 * neither constructor keeps the activity.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(MainAct activity) {
    }

    public DismissClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
