package app.my.dialogs;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

import app.ui.color.u2be_2;

/**
 * Passes each color straight to FloatingManager; the activity is ignored.
 */
public class IntCallbackB implements u2be_2 {
    public IntCallbackB(FloatingCustomAct act) {
    }

    @Override
    public void ʻ(int color) {
        FloatingManager.setBallColor(color);
    }
}
