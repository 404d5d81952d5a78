/*
 * Holds an HSV triple with its packed ARGB color, which setHsv recomputes. withValue reuses one
 * lazily made array, so each call overwrites the array returned by the previous call.
 */
package app.ui.color;

import android.graphics.Color;

/**
 *
 * 页面: 颜色显示类
 * 功能: 保存 HSV 颜色值及其对应的颜色
 *
 */
public class HsvColor {
    public float hue;
    public float saturation;
    public float[] valueHsv;
    public int color;
    public float[] hsv = new float[3];

    public HsvColor(float h, float s, float[] hsv) {
        setHsv(h, s, hsv);
    }

    public float[] withValue(float value) {
        if (valueHsv == null) {
            valueHsv = hsv.clone();
        }
        valueHsv[0] = hsv[0];
        valueHsv[1] = hsv[1];
        valueHsv[2] = value;
        return valueHsv;
    }

    public void setHsv(float h, float s, float[] hsv) {
        this.hue = h;
        this.saturation = s;
        // Copying the components keeps the caller's array from aliasing this object's state.
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
        this.color = Color.HSVToColor(this.hsv);
    }
}
