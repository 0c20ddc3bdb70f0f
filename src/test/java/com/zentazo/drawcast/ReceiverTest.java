/*
 * Feeds JSON messages into a DrawScreen through receive, as if other phones had sent them, and
 * checks what they leave on the canvas bitmap. The tests cover remote lines, dots, rectangles,
 * ovals and erases, per-sender and local undo, remote clear, background colour, canvas lock, image
 * loading, and the cast button's link to the cast manager. Colours are read with getPixel and
 * coverage with alphaAt, where the tests treat 0 as nothing drawn and 255 as fully drawn.
 */
package com.zentazo.drawcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.zentazo.drawcast.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiverTest {

    /**
     * Builds one piece of a phoneB line: a red horizontal segment from x 100 to 200 at height y
     * with brush 8. A float concatenates with a decimal point, so line(50, false) gives
     * "startY":50.0 and "endY":50.0.
     */
    private static String line(float y, boolean finished) {
        return "{\"type\":\"DrawLineMessage\",\"senderId\":\"phoneB\",\"startX\":100,\"startY\":" + y
                + ",\"endX\":200,\"endY\":" + y + ",\"color\":\"#FF0000\",\"brushSize\":8,\"finished\":" + finished + "}";
    }

    @Test
    public void remoteItemsAreDrawnAndUndonePerSender() {
        DrawScreen screen = new DrawScreen();
        // The placeholder background's fill must not carry over to the remote outlines.
        screen.canvas.setPlaceHolderBackgroundBitmap();
        // A drag that starts and ends at the same point leaves a local dot at (400, 300), which
        // the later undo steps remove and restore.
        screen.drag(400, 300, 400, 300);
        // Three pieces of one phoneB stroke at y 50, 60 and 70; only the last is marked finished.
        screen.receive(line(50, false));
        screen.receive(line(60, false));
        screen.receive(line(70, true));
        screen.receive("{\"type\":\"DrawDotMessage\",\"senderId\":\"phoneB\",\"x\":300,\"y\":100,\"color\":\"#0000FF\",\"brushSize\":10}");
        screen.receive("{\"type\":\"DrawRectMessage\",\"senderId\":\"phoneB\",\"left\":250,\"top\":200,\"right\":350,\"bottom\":250,\"color\":\"#00FF00\",\"brushSize\":4}");
        screen.receive("{\"type\":\"DrawOvalMessage\",\"senderId\":\"phoneB\",\"left\":450,\"top\":50,\"right\":550,\"bottom\":150,\"color\":\"#00FF00\",\"brushSize\":4}");
        // phoneC's erase runs down x 400 from y 280 to 320 with brush 20, so it covers the local
        // dot at (400, 300).
        screen.receive("{\"type\":\"EraseMessage\",\"senderId\":\"phoneC\",\"startX\":400,\"startY\":280,\"endX\":400,\"endY\":320,\"brushSize\":20,\"finished\":true}");

        // (150, 60) lies on the middle red segment, halfway between x 100 and 200.
        assertEquals(Color.RED, screen.canvas.getBitmap().getPixel(150, 60));
        assertEquals(Color.BLUE, screen.canvas.getBitmap().getPixel(300, 100));
        // The rectangle must be an outline: its left edge at x 250 is drawn at y 225 (between top
        // 200 and bottom 250), while its centre at x 300 stays empty.
        assertEquals(255, screen.alphaAt(250, 225));
        assertEquals(0, screen.alphaAt(300, 225));
        // The oval's right edge at x 550 is drawn at its vertical middle, y 100 (between 50 and
        // 150).
        assertEquals(255, screen.alphaAt(550, 100));
        assertEquals(0, screen.alphaAt(400, 300));

        // Each sender's newest step only: phoneC's erase, then phoneB's oval.
        screen.receive("{\"type\":\"UndoMessage\",\"senderId\":\"phoneC\"}");
        // Undoing phoneC's erase brings the local dot back.
        assertEquals(255, screen.alphaAt(400, 300));
        screen.receive("{\"type\":\"UndoMessage\",\"senderId\":\"phoneB\"}");
        // phoneB's undo removes only the oval, its newest item; the rectangle drawn before it
        // stays.
        assertEquals(0, screen.alphaAt(550, 100));
        assertEquals(255, screen.alphaAt(250, 225));

        // This device's undo takes its dot and leaves phoneB's stroke, all three pieces of it.
        screen.tap(R.id.undo);
        assertEquals(0, screen.alphaAt(400, 300));
        // The y 50 and y 70 pieces of phoneB's stroke must still be red after the local undo.
        assertEquals(Color.RED, screen.canvas.getBitmap().getPixel(150, 50));
        assertEquals(Color.RED, screen.canvas.getBitmap().getPixel(150, 70));
    }

    @Test
    public void remoteClearAndBackgroundColour() {
        DrawScreen screen = new DrawScreen();
        screen.drag(300, 200, 300, 200);
        // The type string is used exactly as the receiver expects it, spelling included.
        screen.receive("{\"type\":\"BackgoundColorMessage\",\"color\":\"#123456\"}");
        ImageView background = screen.activity.findViewById(R.id.background);
        // The background must become a ColorDrawable holding exactly the sent colour.
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) background.getBackground()).getColor());

        screen.receive("{\"type\":\"ClearMessage\",\"clear\":true}");
        assertEquals(0, screen.alphaAt(300, 200));
        screen.tap(R.id.undo);
        // Undo after a remote clear must not bring back what the clear wiped out.
        assertEquals(0, screen.alphaAt(300, 200));
    }

    @Test
    public void remoteLockKeepsEverythingDrawnSoFar() {
        DrawScreen screen = new DrawScreen();
        screen.drag(300, 200, 300, 200);
        screen.receive("{\"type\":\"LockCanvasMessage\",\"clear\":true}");
        // The lock has to be announced by on-screen text taken from the canvas_has_been_locked
        // string.
        assertTrue(screen.shows(screen.activity.getString(R.string.canvas_has_been_locked)));

        screen.drag(400, 200, 400, 200);
        screen.receive("{\"type\":\"DrawDotMessage\",\"senderId\":\"phoneB\",\"x\":500,\"y\":200,\"color\":\"#0000FF\",\"brushSize\":10}");
        screen.tap(R.id.undo);
        // Two undos after the lock: the first removes the dot at 400, and the second must not
        // reach the dot drawn before the lock at 300 or phoneB's dot at 500.
        screen.tap(R.id.undo);
        assertEquals(0, screen.alphaAt(400, 200));
        assertEquals(255, screen.alphaAt(300, 200));
        assertEquals(255, screen.alphaAt(500, 200));

        // A clear takes the locked history with it, so what is drawn next can be undone.
        screen.receive("{\"type\":\"ClearMessage\",\"clear\":true}");
        screen.drag(300, 200, 300, 200);
        screen.tap(R.id.undo);
        assertEquals(0, screen.alphaAt(300, 200));
    }

    @Test
    public void remoteLoadImageBecomesTheBackgroundAndClearsTheCanvas() throws Exception {
        DrawScreen screen = new DrawScreen();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        // Creates the temp file's folder, because FileOutputStream throws if the folder is
        // missing.
        Utils.getTempFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(Utils.getTempFile())) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.drag(300, 200, 300, 200);

        // The test expects the 40 by 30 magenta image written to the temp file to come back as the
        // background.
        screen.receive("{\"type\":\"LoadImageMessage\",\"url\":\"http://127.0.0.1:1337/image?rand=5\"}");
        ImageView background = screen.activity.findViewById(R.id.background);
        // Polls at most 100 times with a 50 ms sleep, about 5 s in all, until the canvas point
        // reads empty. Each round draws the background view into a scratch bitmap and runs the
        // main looper's queued tasks.
        for (int i = 0; i < 100 && screen.alphaAt(300, 200) != 0; i++) {
            background.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
            DrawScreen.idle();
        }
        assertNotNull(background.getDrawable());
        // An intrinsic width of 40 matches the written image, so the shown drawable is that file
        // and not some other image.
        assertEquals(40, background.getDrawable().getIntrinsicWidth());
        assertEquals(0, screen.alphaAt(300, 200));
    }

    @Test
    public void castButtonIsJoinedToTheCastManager() {
        DrawScreen screen = new DrawScreen();
        assertNull(ShadowToast.getLatestToast());
        screen.tap(R.id.media_route_button);
        // The DataCastManager stub only sets this toast on buttons passed to addMediaRouterButton,
        // so the text shows that the button was joined to it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Casting to"));
    }
}
