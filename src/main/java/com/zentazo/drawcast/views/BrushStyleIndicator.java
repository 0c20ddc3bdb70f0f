/*
 * Previews the current brush as a centered circle whose diameter is the brush size divided by the
 * display density. The color, alpha and size setters update one shared paint and redraw the circle
 * into an offscreen bitmap, which onSizeChanged creates. Before that, drawCircle only invalidates.
 * onDraw copies the bitmap to the screen and also draws the circle directly with the same paint.
 * White is shown as a thin charcoal ring instead of a fill.
 */
package com.zentazo.drawcast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.zentazo.drawcast.R;

public class BrushStyleIndicator extends View {

    private float mDensity;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mBitmapPaint;
    /**
     * The bitmap drawing and onDraw share this paint, so the style and width set in drawCircle
     * also apply on screen.
     */
    private Paint mPaint =  new Paint();

    private int mColor;
    private int mAlpha;
    /**
     * Raw size that is divided by density when drawn, so the default 12 on density 2 gives radius
     * 3.
     */
    private float mBrushSize = 12;

    public BrushStyleIndicator(Context context) {
        super(context);
        init();
    }

    public BrushStyleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushStyleIndicator(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
        init();
    }

    /**
     * Takes an int from 0 to 255 and applies it to the paint. This overloads, not overrides, the
     * view's float setAlpha. A later setColor replaces the paint's alpha with the color's own, and
     * mAlpha is not applied again.
     */
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(mAlpha);
        drawCircle();
    }

    public void setBrushSize(float newBrushSize) {
        mBrushSize = newBrushSize;
        drawCircle();
    }

    private void drawCircle() {
        clear();
        if (mCanvas != null) {
            // A color exactly equal to the white resource is drawn as a 4-pixel charcoal ring.
            // mColor stays white, only the paint color changes.
            if (mColor == getContext().getResources().getColor(R.color.white)) {
                mPaint.setColor(getContext().getResources().getColor(R.color.charcoal));
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4f);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(mBrushSize / mDensity);
            }

            // Radius is half the density-scaled size, so size 24 at density 3 gives radius 4.
            mCanvas.drawCircle(getWidth() / 2, getHeight() / 2, mBrushSize / mDensity / 2, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change replaces the bitmap and canvas. The earlier circle is lost until a
        // setter calls drawCircle again.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    private void init() {

        // Density scales the brush size down for display in every radius and width computed from
        // it.
        mDensity = this.getContext().getResources().getDisplayMetrics().density;

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF000000);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mBrushSize / mDensity);

        mColor = 0xFF000000;
        mAlpha = 255;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
        // The circle is drawn again here, over the bitmap copy, using the paint as it was last
        // set.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mBrushSize / mDensity / 2, mPaint);
    }

    public void clear() {
        if (mCanvas != null) {
            // The CLEAR mode wipes the bitmap to fully transparent, whereas drawing transparent in
            // the default blend mode would leave it unchanged.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // This runs even without a canvas, so every setter call schedules a redraw.
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(color);
        drawCircle();
    }
}
