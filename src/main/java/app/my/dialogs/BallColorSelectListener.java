/*
 * Color picker listener for selection events; like the change listener, it applies each color to
 * the floating ball at once.
 */
package app.my.dialogs;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Passes each color straight to FloatingManager; the activity is ignored.
 */
public class BallColorSelectListener implements OnColorSelectedListener {
    public BallColorSelectListener(FloatingCustomAct act) {
    }

    @Override
    public void onColorSelected(int color) {
        FloatingManager.setBallColor(color);
    }
}
