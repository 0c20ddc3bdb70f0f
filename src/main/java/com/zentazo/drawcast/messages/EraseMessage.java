/*
 * An eraser stroke from a start point to an end point with a brush width. draw strokes the line on
 * the caller's path using a CLEAR transfer mode, which wipes the pixels under it to transparent,
 * then removes the mask filter and transfer mode from the shared paint. No color is stored,
 * because the CLEAR mode ignores the paint's color.
 */
package com.zentazo.drawcast.messages;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraseMessage extends DrawableItem
{
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float brushSize;
    private boolean finished;

    public EraseMessage(float startX, float startY, float endX, float endY, float brushSize)
    {
        // This constructor sets finished to false.
        this(startX,startY, endX, endY, brushSize, false);
    }

    public EraseMessage(float startX, float startY, float endX, float endY, float brushSize, boolean finished)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.brushSize = brushSize;
        this.finished = finished;
    }



    @Override
    public void draw(Canvas canvas, Path path, Paint paint)
    {
        // Color and alpha are not restored afterwards, and the drawing items each set their own
        // color before they draw.
        paint.setAlpha(0);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(null);
        // The CLEAR mode zeroes the destination pixels under the stroke, whatever color the paint
        // has.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        path.moveTo(startX, startY);
        paint.setStrokeWidth(brushSize);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
        paint.setMaskFilter(null);
        // Removing the transfer mode lets the next item using this paint draw normally instead of
        // erasing.
        paint.setXfermode(null);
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
