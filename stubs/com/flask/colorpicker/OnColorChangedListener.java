/*
 * Stand-in for com.flask.colorpicker.OnColorChangedListener (QuadFlask colorpicker, not served):
 * called while the user moves over the colour wheel.
 */
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
