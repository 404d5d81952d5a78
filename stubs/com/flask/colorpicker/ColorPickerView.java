/*
 * Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, not served): a colour
 * wheel of dots laid out in `density` rings, hue by angle and saturation by distance from the
 * centre; lightness and alpha are those of the initial colour. Touching a dot picks its colour:
 * OnColorChangedListener hears every move, OnColorSelectedListener the lift.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE;

        public static WHEEL_TYPE indexOf(int index) {
            return index == 1 ? CIRCLE : FLOWER;
        }
    }

    /**
     * One dot of the wheel: its centre, radius and the colour it stands for.
     */
    private static final class ColorCircle {
        final float x;
        final float y;
        final float radius;
        final int color;

        ColorCircle(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }

    private final List<ColorCircle> circles = new ArrayList<>();
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private boolean showBorder;
    private float lightness = 1f;
    private int alpha = 0xFF;
    private int selectedColor = Color.WHITE;
    private ColorCircle selectedCircle;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x44000000);
        borderPaint.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        rebuild();
    }

    public void setRenderer(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        rebuild();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /**
     * Takes lightness and alpha from color for the whole wheel and marks the dot nearest to it.
     */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A black start would darken every dot, so lightness never drops below a half.
        lightness = Math.max(hsv[2], 0.5f);
        alpha = Color.alpha(color);
        selectedColor = color;
        rebuild();
    }

    /**
     * Alpha from 0 (clear) to 1 (opaque) for the whole wheel and the selected colour; the alpha
     * slider calls it, and OnColorChangedListener hears the new colour.
     */
    public void setAlphaValue(float alphaValue) {
        alpha = Math.round(Math.max(0f, Math.min(1f, alphaValue)) * 255);
        selectedColor = (alpha << 24) | (selectedColor & 0x00FFFFFF);
        rebuild();
        for (OnColorChangedListener listener : colorChangedListeners) {
            listener.onColorChanged(selectedColor);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as wide as allowed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (280 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    private void rebuild() {
        circles.clear();
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float half = size / 2f;
        float ringStep = half / density;
        float[] hsv = new float[3];
        hsv[2] = lightness;
        for (int ring = 0; ring < density; ring++) {
            float distance = ring * ringStep;
            float saturation = (float) ring / (density - 1);
            // FLOWER dots grow towards the rim, CIRCLE dots keep one size.
            float radius = wheelType == WHEEL_TYPE.FLOWER
                    ? ringStep * (0.25f + 0.25f * saturation)
                    : ringStep * 0.4f;
            int count = ring == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * distance / (radius * 2.4f)));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = saturation;
                float x = (float) (half + distance * Math.cos(angle));
                float y = (float) (half - distance * Math.sin(angle));
                circles.add(new ColorCircle(x, y, radius, Color.HSVToColor(alpha, hsv)));
            }
        }
        selectedCircle = nearest(selectedColor);
        invalidate();
    }

    private ColorCircle nearest(int color) {
        ColorCircle best = null;
        long bestDistance = Long.MAX_VALUE;
        for (ColorCircle circle : circles) {
            long dr = Color.red(circle.color) - Color.red(color);
            long dg = Color.green(circle.color) - Color.green(color);
            long db = Color.blue(circle.color) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = circle;
            }
        }
        return best;
    }

    private ColorCircle circleAt(float x, float y) {
        ColorCircle best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ColorCircle circle : circles) {
            double distance = Math.hypot(circle.x - x, circle.y - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = circle;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ColorCircle circle : circles) {
            fillPaint.setColor(circle.color);
            canvas.drawCircle(circle.x, circle.y, circle.radius, fillPaint);
            if (showBorder) {
                canvas.drawCircle(circle.x, circle.y, circle.radius, borderPaint);
            }
        }
        if (selectedCircle != null) {
            selectionPaint.setColor(lightness > 0.6f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(selectedCircle.x, selectedCircle.y, selectedCircle.radius * 1.5f, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                ColorCircle circle = circleAt(event.getX(), event.getY());
                if (circle != null && circle != selectedCircle) {
                    selectedCircle = circle;
                    selectedColor = circle.color;
                    for (OnColorChangedListener listener : colorChangedListeners) {
                        listener.onColorChanged(selectedColor);
                    }
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                for (OnColorSelectedListener listener : colorSelectedListeners) {
                    listener.onColorSelected(selectedColor);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
