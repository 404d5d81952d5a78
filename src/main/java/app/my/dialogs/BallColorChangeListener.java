/*
 * Color picker listener for change events that applies each reported color to the floating ball at
 * once through a static FloatingManager call, with no confirm step.
 */
package app.my.dialogs;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.floating.FloatingManager;

import com.flask.colorpicker.OnColorChangedListener;

/**
 * Passes each color straight to FloatingManager; the activity is ignored.
 */
public class BallColorChangeListener implements OnColorChangedListener {
    public BallColorChangeListener(FloatingCustomAct act) {
    }

    @Override
    public void onColorChanged(int color) {
        FloatingManager.setBallColor(color);
    }
}
