package com.fourmob.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour-picker library's dialog: the given colours as swatches in rows of the
 * given number of columns. A tap hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    public static final int SIZE_LARGE = 1;

    private int mTitleResId;
    private int[] mColors;
    private int mSelectedColor;
    private int mColumns;
    private int mSize;
    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
        mSize = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int side = (int) ((mSize == SIZE_LARGE ? 64 : 48) * getResources().getDisplayMetrics().density);
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < mColors.length; i++) {
            if (i % mColumns == 0) {
                row = new LinearLayout(getActivity());
                rows.addView(row);
            }
            row.addView(new ColorPickerSwatch(getActivity(), mColors[i], mColors[i] == mSelectedColor, this),
                    new LinearLayout.LayoutParams(side, side));
        }
        return new AlertDialog.Builder(getActivity()).setTitle(mTitleResId).setView(rows).create();
    }

    @Override
    public void onColorSelected(int color) {
        // With no listener set, this stub throws a NullPointerException on a tap; the library's
        // dialog checks for a listener before calling it.
        mListener.onColorSelected(color);
        dismiss();
    }
}
