/*
 * Starts MainActivity under Robolectric with native graphics and checks its first screen: the
 * canvas proportions, the visible left controls, a RegisterMessage as the first message sent
 * through the cast manager, the ad banner's text and the fullscreen window flag. It then draws the
 * whole decor view into a bitmap and saves it as a PNG, so the screen can be looked at after the
 * run.
 */
package com.zentazo.drawcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsDrawScreenAndRegistersWithReceiver() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the tasks queued on the main looper so that work posted during startup has finished
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        View canvas = activity.findViewById(R.id.drawcast_canvas);
        // Integer arithmetic: a canvas 1280 wide must be 720 high, and one 1000 wide must be 562
        // (720000 / 1280 = 562.5, truncated).
        assertEquals(canvas.getWidth() * 720 / 1280, canvas.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_controls).getVisibility());
        List<String> sent = CastPadApplication.getCastManager(activity).getSentMessages();
        assertTrue(sent.get(0), sent.get(0).contains("\"type\":\"RegisterMessage\""));
        // The AdView stub's loadAd sets the text "Ad", so this shows that an ad was loaded on
        // start.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps only the fullscreen bit, so other system UI flags on the decor view do not
        // affect the check.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-activity.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
