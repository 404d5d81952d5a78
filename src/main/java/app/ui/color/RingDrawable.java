/*
 * Draws a round color swatch in three layers: a checkerboard disc, then the drawable's color over
 * it so transparency shows the checkers, then a grey outline. Paints come from PaintFactory
 * holders built in the constructor. Draw sizes everything from the canvas width on each call, and
 * setColor triggers a redraw.
 */
package app.ui.color;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import app.main.core.widget.colorpicker.builder.PaintFactory;
import app.ui.color.paint.PaintHolder;

/**
 *
 * 页面: 通过色彩值进行绘制, 绘制一个圆环
 *
 */
public class RingDrawable extends ColorDrawable {
    public float strokeWidth;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint shaderPaint;

    public RingDrawable(int color) {
        super(color);
        PaintHolder strokeHolder = PaintFactory.createPaintHolder();
        strokeHolder.paint.setStyle(Paint.Style.STROKE);
        // strokeWidth is still 0 here; draw sets the real width.
        strokeHolder.paint.setStrokeWidth(strokeWidth);
        strokeHolder.paint.setColor(0xff9E9E9E);
        strokePaint = strokeHolder.paint;
        PaintHolder fillHolder = PaintFactory.createPaintHolder();
        fillHolder.paint.setStyle(Paint.Style.FILL);
        fillHolder.paint.setColor(Color.TRANSPARENT);
        fillPaint = fillHolder.paint;
        PaintHolder shaderHolder = PaintFactory.createPaintHolder();
        shaderHolder.paint.setShader(PaintFactory.createCheckerShader(26));
        shaderPaint = shaderHolder.paint;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // A width of 80 gives radius 40, stroke 5 and circles of radius 35 centered at (40, 40);
        // the canvas height is not used.
        float radius = canvas.getWidth() / 2f;
        strokeWidth = radius / 8;
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(getColor());
        canvas.drawCircle(radius, radius, radius - strokeWidth, shaderPaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth, fillPaint);
        canvas.drawCircle(radius, radius, radius - strokeWidth, strokePaint);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Requests a redraw so the new color shows.
        invalidateSelf();
    }

}
