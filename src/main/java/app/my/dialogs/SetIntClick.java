package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

public class SetIntClick implements DialogInterface.OnClickListener {
    public final int value;

    /**
     * Only the color is kept; the activity and the clicked button index are ignored.
     */
    public SetIntClick(FloatingCustomAct act, int color) {
        value = color;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FloatingManager.setBallColor(value);
    }
}
