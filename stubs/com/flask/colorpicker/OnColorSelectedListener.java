/*
 * Stand-in for com.flask.colorpicker.OnColorSelectedListener (QuadFlask colorpicker, not served):
 * called when the user lifts the finger on a colour of the wheel.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
