/*
 * A line segment that draws itself from a start point to an end point, with its color kept as
 * "#RRGGBB" and a brush width. draw moves the caller's path to the start, adds a line to the end
 * and draws it with the caller's paint. The finished flag is stored and exposed through
 * isFinished, but draw does not read it.
 */
package com.zentazo.drawcast.messages;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawLineMessage extends DrawableItem {
    private float startX;
    private float startY;
    private String color;
    private float brushSize;
    private float endX;
    private float endY;

    private boolean finished;

    public DrawLineMessage(float startX, float startY, float endX, float endY, int color, float brushSize) {
        // This constructor sets finished to false.
        this(startX, startY, endX, endY, color, brushSize, false);
    }

    public DrawLineMessage(float startX, float startY, float endX, float endY, int color, float brushSize, boolean finished) {

        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        // Alpha is masked off, so 0xFF3366CC becomes "#3366CC".
        this.color = String.format("#%06X", (0xFFFFFF & color));
        this.brushSize = brushSize;
        this.finished = finished;
    }

    @Override
    public void draw(Canvas canvas, Path path, Paint paint) {

        path.moveTo(startX, startY);
        // Only width and color are set, so the line uses whatever style the shared paint already
        // has.
        paint.setStrokeWidth(brushSize);
        paint.setColor(Color.parseColor(color));
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }

    public String getColor() {
        return color;
    }

    public float getStartX() {
        return startX;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartY() {
        return startY;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public boolean isFinished() {
        return finished;
    }
}
