/*
 * Picks a font asset file from a font-type number, usually read from a view's fontType attribute,
 * and applies it to a TextView. getFont keeps a static map from file name to Typeface, so each
 * asset file is loaded at most once and later calls reuse it. Font types other than the three
 * constants fall to the default branch of the switch.
 */
package com.zentazo.drawcast.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zentazo.drawcast.R;

import java.util.HashMap;

public class FontView {

    public static final int ROBOTO_REGULAR = 0;

    public static final int ROBOTO_LIGHT = 1;

    public static final int ROBOTO_THIN = 2;

    public static final String ROBOTO_REGULAR_FONT = "Roboto-Regular.ttf";

    public static final String ROBOTO_LIGHT_FONT = "Roboto-Light.ttf";

    public static final String ROBOTO_THIN_FONT = "Roboto-Light.ttf";

    public static final String ROBOTO_THIN_DEFAULT = "Roboto-Light.ttf";

    public static final int DEFAULT_FONT = FontView.ROBOTO_LIGHT;

    /**
     * Created lazily by getFont and shared by every view in the process.
     */
    private static HashMap<String, Typeface> typeFaces;

    public static void setFont(View view, int fontType) {
        String fontFile;

        switch (fontType) {
            case ROBOTO_REGULAR:
                fontFile = FontView.ROBOTO_REGULAR_FONT;
                break;
            case ROBOTO_LIGHT:
                fontFile = FontView.ROBOTO_LIGHT_FONT;
                break;
            case ROBOTO_THIN:
                fontFile = FontView.ROBOTO_THIN_FONT;
                break;
            default:
                fontFile = FontView.ROBOTO_THIN_FONT;
                break;
        }

        ((TextView) view).setTypeface(getFont(view.getContext(), fontFile));
    }

    public static void setFont(View view, AttributeSet attrs) {
        // Skipped in the layout editor's edit mode, where fonts are not loaded from assets.
        if (!view.isInEditMode()) {
            if (attrs != null) {
                TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
                // If the attribute is missing, DEFAULT_FONT is used.
                int font = typedArray.getInt(R.styleable.FontTextView_fontType, DEFAULT_FONT);
                setFont(view, font);
                // The TypedArray is recycled after its value has been read.
                typedArray.recycle();
            } else {
                setFont(view, DEFAULT_FONT);
            }
        }
    }

    public static Typeface getFont(Context context, String font) {
        if (typeFaces == null) {
            typeFaces = new HashMap<>();
        }
        // A missing entry and a stored null both trigger loading, so the asset is read on the
        // first request for each file name.
        if (typeFaces.get(font) == null) {
            typeFaces.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }
        return typeFaces.get(font);
    }
}
