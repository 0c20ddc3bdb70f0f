package com.fourmob.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the colour-picker library's swatch: a round patch of one colour, ringed when it is
 * the selected one, that hands its colour to the listener when tapped.
 */
public class ColorPickerSwatch extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final boolean mChecked;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerSwatch(Context context, final int color, boolean checked,
                             final OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mChecked = checked;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onColorSelected(color);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.9f, mPaint);
        // A grey ring marks the selected colour. The library's swatch shows a check mark.
        if (mChecked) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius * 0.15f);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.6f, mPaint);
        }
    }
}
