/*
 * Checks two widgets on a plain Activity. SaveImageDialog must pass the typed name, even an empty
 * one, to its callback only when Save is pressed. FontTextView must pick its typeface from the
 * fontType attribute.
 */
package com.zentazo.drawcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentazo.drawcast.dialog.SaveImageDialog;
import com.zentazo.drawcast.views.FontTextView;
import com.zentazo.drawcast.views.FontView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes views and typefaces behave as they would on a device, not as no-op
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogAndFontTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void saveImageDialogHandsTheTypedNameToItsCallbackOnlyOnSave() {
        final List<String> names = new ArrayList<>();
        SaveImageDialog.SaveImageDialogCallback callback = new SaveImageDialog.SaveImageDialogCallback() {
            @Override
            public void save(String imageName) {
                names.add(imageName);
            }
        };
        // The empty name also reaches the callback, so the dialog does not filter names. Whether
        // an empty name is refused happens later, in the save path.
        for (String typed : new String[]{"Sunset", ""}) {
            SaveImageDialog dialog = new SaveImageDialog(activity, callback);
            dialog.show();
            Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, save.getVisibility());
            assertEquals("Save", save.getText().toString());
            ((EditText) dialog.findViewById(R.id.image_name)).setText(typed);
            save.performClick();
            // Runs the main-looper work that the click posted, so the dismissal has settled before
            // isShowing is checked.
            DrawScreen.idle();
            assertFalse(dialog.isShowing());
        }

        // Cancel is pressed after a name has been typed. "Kept" must not reach the callback, so
        // the list ends with only the two saved names.
        SaveImageDialog dialog = new SaveImageDialog(activity, callback);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.image_name)).setText("Kept");
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        DrawScreen.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Sunset", ""), names);
    }

    @Test
    public void fontTextViewTakesItsFontFromTheAttributeLightByDefault() {
        FontTextView regular = new FontTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontType, "regular").build());
        FontTextView thin = new FontTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontType, "thin").build());
        FontTextView plain = new FontTextView(activity);

        // assertSame needs getFont to return the very instance the view holds, so fonts are cached
        // by file name.
        assertSame(FontView.getFont(activity, "Roboto-Regular.ttf"), regular.getTypeface());
        assertSame(FontView.getFont(activity, "Roboto-Light.ttf"), plain.getTypeface());
        // "thin" gets the same Light typeface as a view with no attribute.
        assertSame(plain.getTypeface(), thin.getTypeface());
        assertNotSame(regular.getTypeface(), plain.getTypeface());
    }
}
