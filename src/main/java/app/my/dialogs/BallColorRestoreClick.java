/*
 * Dialog button handler that sets the floating ball back to the color captured when the handler
 * was built, undoing colors the picker listeners applied at once.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

public class BallColorRestoreClick implements DialogInterface.OnClickListener {
    /**
     * Captured once at construction; later color changes do not update it.
     */
    public final int oldColor;

    /**
     * Only the color is kept; the activity and the clicked button index are ignored.
     */
    public BallColorRestoreClick(FloatingCustomAct act, int color) {
        oldColor = color;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FloatingManager.setBallColor(oldColor);
    }
}
