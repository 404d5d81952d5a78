/*
 * When a dialog closes, posts a sticky FlaggedValue carrying 1 on the default EventBus, so
 * subscribers that register for sticky events afterwards still receive it.
 */
package app.main.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.main.MainAct;
import com.solnorio.android.galreto.ui.main.MainActivity;

import app.model2.FlaggedValue;

import org.greenrobot.eventbus.EventBus;

public class DismissEventListener implements DialogInterface.OnDismissListener {
    public DismissEventListener(MainAct activity) {
    }

    public DismissEventListener(MainActivity activity) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posts an event to the bus once the dialog is closed
        EventBus.getDefault().postSticky(new FlaggedValue(1));
    }
}
