/*
 * Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener (QuadFlask colorpicker, not
 * served): the positive button of the picker dialog, given the chosen colour.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
