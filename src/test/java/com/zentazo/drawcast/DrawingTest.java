/*
 * Drives MainActivity through the DrawScreen helper as a user would: touches on the canvas, taps
 * on the mode, palette, size and clear controls, and moves of window focus. Each test then reads
 * pixels from the canvas bitmap and checks the JSON messages that were sent. The canvas bitmap
 * holds only strokes that have been committed. Shape previews appear only when the view is drawn.
 * A new DrawScreen is built in each test so that no mode, colour or history carries over.
 */
package com.zentazo.drawcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.fourmob.colorpicker.ColorPickerSwatch;
import com.google.gson.JsonObject;
import com.zentazo.drawcast.views.BrushStyleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes getPixel return real rendered pixels, which every alpha check here
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    @Test
    public void brushStrokeIsDrawnSentInPiecesAndUndoneAsOneStep() {
        DrawScreen screen = new DrawScreen();
        // Four points along y=100 give a down at x=100, moves at 150 and 200, and an up at 250, so
        // three line segments.
        screen.drag(100, 100, 150, 100, 200, 100, 250, 100);

        assertEquals(255, screen.alphaAt(175, 100));
        // Index 0 is a message sent before the drag. Indices 1 to 3 are the three segments: 100 to
        // 150, 150 to 200 and 200 to 250.
        List<JsonObject> pieces = screen.sent().subList(1, 4);
        for (JsonObject piece : pieces) {
            assertEquals("DrawLineMessage", piece.get("type").getAsString());
        }
        // Only the segment ending on the lift is marked finished.
        assertFalse(pieces.get(1).get("finished").getAsBoolean());
        assertTrue(pieces.get(2).get("finished").getAsBoolean());

        screen.tap(R.id.undo);
        assertEquals("UndoMessage", screen.lastSent().get("type").getAsString());
        // x=175 lies in the second segment and x=120 in the first. Both clearing after a single
        // undo shows the whole stroke was one history step.
        assertEquals(0, screen.alphaAt(175, 100));
        assertEquals(0, screen.alphaAt(120, 100));
    }

    @Test
    public void tapDrawsDot() {
        DrawScreen screen = new DrawScreen();
        // A down and an up on the same point, with no move, counts as a tap and draws a dot.
        screen.drag(300, 200, 300, 200);

        assertEquals("DrawDotMessage", screen.lastSent().get("type").getAsString());
        assertEquals(255, screen.alphaAt(300, 200));
    }

    @Test
    public void shapeModesPreviewWhileDraggingAndCommitOnRelease() {
        DrawScreen screen = new DrawScreen();
        int[] buttons = {R.id.oval_mode, R.id.rect_mode, R.id.line_mode};
        // The rows are oval at y=50, rectangle at y=150 and line at y=250, spaced 100 apart so the
        // shapes do not overlap.
        String[] types = {"DrawOvalMessage", "DrawRectMessage", "DrawLineMessage"};
        for (int i = 0; i < buttons.length; i++) {
            screen.tap(buttons[i]);
            for (int id : new int[]{R.id.brush_mode, R.id.oval_mode, R.id.rect_mode, R.id.line_mode, R.id.eraser_mode}) {
                // Exactly one of the five mode buttons is selected: the one just tapped.
                assertEquals(id == buttons[i], screen.activity.findViewById(id).isSelected());
            }
            int before = screen.sent().size();
            int y = 50 + 100 * i;
            // The finger is not lifted, so the shape spans from (100,y) to (300,y+60) and is only
            // being previewed.
            screen.touch(false, 100, y, 200, y + 60, 300, y + 60);
            // Drawing the view into a separate bitmap shows the preview. The canvas bitmap read by
            // alphaAt stays empty, and nothing is sent.
            Bitmap shown = Bitmap.createBitmap(screen.canvas.getWidth(), screen.canvas.getHeight(), Bitmap.Config.ARGB_8888);
            screen.canvas.draw(new Canvas(shown));
            // A point on the shape: the oval's and rectangle's right side, the line's middle.
            int x = i < 2 ? 300 : 200;
            assertEquals(255, shown.getPixel(x, y + 30) >>> 24);
            assertEquals(0, screen.alphaAt(x, y + 30));
            assertEquals(before, screen.sent().size());

            // The lift commits the shape: exactly one message of the matching type, and the pixel
            // now appears in the canvas bitmap.
            screen.lift(300, y + 60);
            assertEquals(before + 1, screen.sent().size());
            assertEquals(types[i], screen.lastSent().get("type").getAsString());
            assertEquals(255, screen.alphaAt(x, y + 30));
        }
        // The oval misses the corner of its bounds, which the rectangle has.
        assertEquals(0, screen.alphaAt(100, 50));
        // (100,150) is the top-left corner of the rectangle drawn in the second row.
        assertEquals(255, screen.alphaAt(100, 150));
    }

    @Test
    public void eraserClearsStrokeAndBrushColourComesBack() {
        DrawScreen screen = new DrawScreen();
        screen.tap(R.id.brush_color_pallette);
        // Swatches follow the free colours in order, so index 1 is free_2.
        screen.inPalette("colorpicker", ColorPickerSwatch.class).get(1).performClick();
        int red = Color.parseColor(screen.activity.getString(R.color.free_2));
        assertEquals(red, screen.canvas.getColor());
        screen.drag(100, 100, 200, 100, 300, 100);

        screen.tap(R.id.eraser_mode);
        // A vertical eraser drag at x=200 crosses the horizontal stroke at y=100.
        screen.drag(200, 60, 200, 100, 200, 140);
        assertEquals("EraseMessage", screen.lastSent().get("type").getAsString());
        assertEquals(0, screen.alphaAt(200, 100));
        // x=130 is outside the eraser's path, so that part of the stroke stays.
        assertEquals(255, screen.alphaAt(130, 100));
        // A background set while erasing is drawn as it is, not erased.
        Bitmap image = Bitmap.createBitmap(screen.canvas.getWidth(), screen.canvas.getHeight(), Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        screen.canvas.setBackgroundBitmap(image);
        // The pixel that held the stroke now reads pure green, so the image fully covers it even
        // in eraser mode.
        assertEquals(Color.GREEN, screen.canvas.getBitmap().getPixel(130, 100));

        screen.tap(R.id.brush_mode);
        // Returning to brush mode brings back the colour chosen before erasing.
        assertEquals(red, screen.canvas.getColor());
    }

    @Test
    public void palettesOfferFiveFreeColoursForBrushAndBackground() {
        DrawScreen screen = new DrawScreen();
        screen.tap(R.id.brush_color_pallette);
        List<ColorPickerSwatch> swatches = screen.inPalette("colorpicker", ColorPickerSwatch.class);
        assertEquals(5, swatches.size());
        swatches.get(3).performClick();
        screen.drag(300, 200, 300, 200);
        int blue = Color.parseColor(screen.activity.getString(R.color.free_4));
        // The exact match includes alpha, so the dot is opaque in the chosen colour.
        assertEquals(blue, screen.canvas.getBitmap().getPixel(300, 200));

        screen.tap(R.id.show_background_color);
        swatches = screen.inPalette("backgroundcolorpicker", ColorPickerSwatch.class);
        assertEquals(5, swatches.size());
        swatches.get(2).performClick();
        int green = Color.parseColor(screen.activity.getString(R.color.free_3));
        View background = screen.activity.findViewById(R.id.background);
        assertEquals(green, ((ColorDrawable) background.getBackground()).getColor());
        JsonObject message = screen.lastSent();
        assertEquals("BackgoundColorMessage", message.get("type").getAsString());
        // The resource is "#AARRGGBB" and the message is "#RRGGBB" in upper case. For example,
        // "#ff00aa11" loses "#ff" and becomes "00AA11", which must equal the message colour
        // without its "#".
        assertEquals(screen.activity.getString(R.color.free_3).substring(3).toUpperCase(),
                message.get("color").getAsString().substring(1));
    }

    @Test
    public void brushSizeSliderIsScaledByDensityAndNeverBelowOne() {
        DrawScreen screen = new DrawScreen();
        float density = screen.activity.getResources().getDisplayMetrics().density;
        screen.tap(R.id.brush_size);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        SeekBar slider = dialog.findViewById(R.id.brush_size_adjuster);
        // With density 2 the slider's maximum is 200.
        assertEquals((int) (100 * density), slider.getMax());

        slider.setProgress(40);
        // Progress is divided by density: 40 at density 2 gives a brush size of 20.
        assertEquals(40 / density, screen.canvas.getBrushSize(), 0.001);
        slider.setProgress(0);
        // Progress 0 is raised to 1 before the division, so the size is never zero.
        assertEquals(1 / density, screen.canvas.getBrushSize(), 0.001);
        assertTrue(dialog.findViewById(R.id.brush_size_indicator) instanceof BrushStyleIndicator);
    }

    @Test
    public void clearAsksFirstAndOnlyYesClears() {
        DrawScreen screen = new DrawScreen();
        screen.drag(300, 200, 300, 200);

        screen.tap(R.id.clear_canvas);
        // Answering No leaves the dot in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DrawScreen.idle();
        assertEquals(255, screen.alphaAt(300, 200));

        screen.tap(R.id.clear_canvas);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DrawScreen.idle();
        assertEquals(0, screen.alphaAt(300, 200));
        assertEquals("ClearMessage", screen.lastSent().get("type").getAsString());
        // The history went with it: nothing comes back on undo.
        screen.tap(R.id.undo);
        assertEquals(0, screen.alphaAt(300, 200));
    }

    @Test
    public void systemBarsAreHiddenAgainTwoSecondsAfterFocusReturns() {
        DrawScreen screen = new DrawScreen();
        View decor = screen.activity.getWindow().getDecorView();
        // All flags are reset to 0, so the hide flag can only come back from the delayed step.
        decor.setSystemUiVisibility(0);

        screen.activity.onWindowFocusChanged(true);
        // At 1900 ms the bars are still shown. The further 200 ms, 2100 ms in all, passes the
        // two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
