/*
 * An oval that draws itself inside the rectangle given by left, top, right and bottom, with a
 * "#RRGGBB" color and a stroke width. draw adds the oval to the caller's path and draws it with
 * the caller's paint.
 */
package com.zentazo.drawcast.messages;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class DrawOvalMessage extends DrawableItem {
    private float left;
    private float top;
    private float right;
    private float bottom;

    private String color;
    private float brushSize;

    public DrawOvalMessage(float left, float top, float right, float bottom, int color, float brushSize) {

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Alpha is masked off, so 0x8000FF00 becomes "#00FF00" and the oval draws opaque.
        this.color = String.format("#%06X", (0xFFFFFF & color));
        this.brushSize = brushSize;
    }

    @Override
    public void draw(Canvas canvas, Path path, Paint paint) {
        // Only width and color are set, so whether the oval is filled or outlined depends on the
        // paint's current style.
        paint.setStrokeWidth(this.brushSize);
        paint.setColor(Color.parseColor(this.color));
        // A new RectF is created on every draw call from the four stored edges.
        path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public String getColor() {
        return color;
    }

    public float getBrushSize() {
        return brushSize;
    }
}
