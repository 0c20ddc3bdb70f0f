/*
 * Checks the premium purchase path through the stubbed BillingService. An unpaid answer must leave
 * the unlock button, the ad and the small background palette in place. A paid answer must store
 * premium in Preferences and send a PremiumPurchasedMessage. After a pause and resume it must also
 * remove the unlock button and the ad, offer 30 swatches in both palettes and open the custom
 * colour picker. The paid answer is a static flag shared by every test in the JVM, so an @After
 * hook sets it back to unpaid.
 */
package com.zentazo.drawcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.fourmob.colorpicker.ColorPickerSwatch;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    @After
    public void answerUnpaidAgain() {
        // sAnswerPaid is static, so without this reset, tests that run later would see every
        // purchase answered as paid.
        BillingService.setAnswerPaidForTest(false);
    }

    private static void resume(DrawScreen screen) {
        // Pausing and then resuming runs the activity's resume path again; the assertions after a
        // purchase rely on that pass to rebuild the screen.
        screen.controller.pause().resume();
        DrawScreen.idle();
    }

    @Test
    public void unpaidPurchaseUnlocksNothing() {
        DrawScreen screen = new DrawScreen();
        screen.tap(R.id.unlock);
        screen.tap(R.id.brush_color_picker);
        // Without premium, tapping the colour picker must not open an AlertDialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first Button found anywhere in the window is expected to be the Purchase action; the
        // test clicks it and expects nothing to be unlocked.
        Button purchase = DrawScreen.find(screen.activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0);
        assertEquals("Purchase", purchase.getText().toString());
        purchase.performClick();
        resume(screen);

        assertFalse(Preferences.getHasPremium(screen.activity));
        assertFalse(screen.sentTypes().contains("PremiumPurchasedMessage"));
        assertTrue(screen.activity.findViewById(R.id.unlock).isShown());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.ad_view).getVisibility());
        screen.tap(R.id.show_background_color);
        // Five background swatches without premium, against 30 once premium is stored.
        assertEquals(5, screen.inPalette("backgroundcolorpicker", ColorPickerSwatch.class).size());
    }

    @Test
    public void paidPurchaseUnlocksPremium() {
        DrawScreen screen = new DrawScreen();
        // BillingService.purchase calls its listener at once, so the answer must be set before the
        // tap; premium is then stored and the message sent before tap returns.
        BillingService.setAnswerPaidForTest(true);
        screen.tap(R.id.unlock);
        assertTrue(Preferences.getHasPremium(screen.activity));
        assertEquals("PremiumPurchasedMessage", screen.lastSent().get("type").getAsString());

        resume(screen);
        // A null here means the unlock view was taken out of the hierarchy rather than only
        // hidden.
        assertNull(screen.activity.findViewById(R.id.unlock));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.ad_view).getVisibility());
        screen.tap(R.id.brush_color_pallette);
        assertEquals(30, screen.inPalette("colorpicker", ColorPickerSwatch.class).size());
        screen.tap(R.id.show_background_color);
        assertEquals(30, screen.inPalette("backgroundcolorpicker", ColorPickerSwatch.class).size());

        screen.tap(R.id.brush_color_picker);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPicker picker = dialog.findViewById(R.id.picker);
        picker.setColor(Color.RED);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the canvas colour is read.
        DrawScreen.idle();
        assertEquals(picker.getColor(), screen.canvas.getColor());
    }

    @Test
    public void noAdIsRequestedWithPremium() {
        // Premium is stored before the activity is created, so setup sees it from the start.
        Preferences.setHasPremium(RuntimeEnvironment.getApplication(), true);
        DrawScreen screen = new DrawScreen();
        // An empty banner shows that loadAd was never called, since the stub's loadAd would set
        // "Ad".
        assertEquals("", ((TextView) screen.activity.findViewById(R.id.ad_view)).getText().toString());
        assertNull(screen.activity.findViewById(R.id.unlock));
    }
}
