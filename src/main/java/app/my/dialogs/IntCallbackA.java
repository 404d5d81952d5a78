package app.my.dialogs;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

import app.ui.color.u2bf_2;

/**
 * Passes each color straight to FloatingManager; the activity is ignored.
 */
public class IntCallbackA implements u2bf_2 {
    public IntCallbackA(FloatingCustomAct act) {
    }

    @Override
    public void ʻ(int color) {
        FloatingManager.setBallColor(color);
    }
}
