/*
 * A dot that draws itself: it stores a position, a "#RRGGBB" color and a brush size, and draw
 * fills a circle of diameter brushSize at that point using the caller's path, paint and canvas.
 */
package com.zentazo.drawcast.messages;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawDotMessage extends DrawableItem {
    private float x;
    private float y;
    private String color;
    private float brushSize;

    public DrawDotMessage(float x, float y, int color, float brushSize) {

        this.x = x;
        this.y = y;
        // Masking with 0xFFFFFF drops alpha, so Color.parseColor later yields an opaque color.
        this.color = String.format("#%06X", (0xFFFFFF & color));
        this.brushSize = brushSize;
    }

    @Override
    public void draw(Canvas canvas, Path path, Paint paint) {
        paint.setStrokeWidth(this.brushSize);
        paint.setColor(Color.parseColor(this.color));
        // The radius is half the brush size, so a brush size of 10 gives a dot 10 wide.
        path.addCircle(x, y, brushSize / 2, Path.Direction.CW);
        // Fill is used only for this draw and stroke is set back afterwards, so the shared paint
        // stays in stroke style for the next item.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getColor() {
        return color;
    }

    public float getBrushSize() {
        return brushSize;
    }
}
