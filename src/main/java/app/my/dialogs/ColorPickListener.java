/*
 * Saves a picked float-ball color to preferences and applies it to the customization screen's
 * binding.
 */
package app.my.dialogs;

import android.content.DialogInterface;

import com.solnorio.android.galreto.ui.my.FloatingCustomAct;

import app.common.Prefs;

import com.flask.colorpicker.builder.ColorPickerClickListener;

public class ColorPickListener implements ColorPickerClickListener {
    public final FloatingCustomAct activity;

    public ColorPickListener(FloatingCustomAct act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The ARGB int becomes uppercase hex without padding: 0xFF00AA33 gives "FF00AA33", but
        // zero alpha drops leading zeros, so 0x00FF0000 gives "FF0000".
        String colorVal = Integer.toHexString(selectedColor).toUpperCase();
        Prefs.put("sp_float_ball_color_key", colorVal);
        activity.binding.setBallColor(colorVal);
    }
}
