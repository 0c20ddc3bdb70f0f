package com.zentazo.drawcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentazo.drawcast.helpers.LocalServer;
import com.zentazo.drawcast.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilesTest {

    /**
     * Choosing an image, saving and sharing all ask for this permission first.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * With the permission granted, checkSelfPermission passes and the action runs without any
     * request.
     */
    private static DrawScreen grantedScreen() {
        DrawScreen screen = new DrawScreen();
        shadowOf(screen.activity.getApplication()).grantPermissions(STORAGE);
        return screen;
    }

    private static byte[] fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Closing after each response keeps a reused keep-alive connection from answering after
        // the server has stopped.
        connection.setRequestProperty("Connection", "close");
        // If the server accepts but never replies, the call fails with an IOException after 2
        // seconds instead of hanging.
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void chosenImageBecomesBackgroundAndIsServedToTheReceiver() throws Exception {
        DrawScreen screen = grantedScreen();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) screen.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        File picked = new File(screen.activity.getCacheDir(), "picked.png");
        // The width of 40 is what the loop below waits to see on the background view.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        screen.tap(R.id.choose_image);
        Intent pick = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result carries the picked file's URI, just as a gallery would return it.
        shadowOf(screen.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView background = screen.activity.findViewById(R.id.background);
        // Loading is asynchronous. This polls up to 100 times with 50 ms sleeps, about 5 seconds,
        // until the 40-pixel image is shown and a LoadImageMessage has been sent.
        for (int i = 0; i < 100 && (background.getDrawable().getIntrinsicWidth() != 40
                || !screen.lastSent().get("type").getAsString().equals("LoadImageMessage")); i++) {
            background.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
            DrawScreen.idle();
        }

        assertEquals(40, background.getDrawable().getIntrinsicWidth());
        String url = screen.lastSent().get("url").getAsString();
        // The host comes from the Wi-Fi address and the port from LocalServer.PORT, followed by a
        // rand query.
        assertTrue(url, url.startsWith("http://127.0.0.1:1337?rand="));
        // The picked file has been copied byte for byte to the temp file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(Utils.getTempFile().toPath()));
        // A "/" is inserted so the URL has a path. The server answers every path and query with
        // the temp file, so the bytes must match the picked image.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(url.replace("1337?", "1337/?")));
    }

    @Test
    public void saveWritesNamedPngOfBackgroundAndDrawing() throws Exception {
        DrawScreen screen = grantedScreen();
        screen.drag(300, 200, 300, 200);
        File file = new File(Environment.getExternalStorageDirectory(), "CastPad/sketch.png");

        screen.tap(R.id.save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findFocus()).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name writes nothing, not even a file named ".png".
        assertFalse(new File(Environment.getExternalStorageDirectory(), "CastPad/.png").exists());

        screen.tap(R.id.save);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().getDecorView().findFocus()).setText("sketch");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DrawScreen.idle();

        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(screen.canvas.getWidth(), saved.getWidth());
        assertEquals(screen.canvas.getHeight(), saved.getHeight());
        // The dot is black on a white background, so the PNG includes the background behind the
        // drawing, at the canvas's full size.
        assertEquals(Color.BLACK, saved.getPixel(300, 200));
        assertEquals(Color.WHITE, saved.getPixel(100, 100));
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(screen.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        // The snackbar text is the file_saved_at string followed by the absolute path.
        assertTrue(screen.shows(screen.activity.getString(R.string.file_saved_at) + file.getAbsolutePath()));
    }

    @Test
    public void shareOffersJpegOfTheDrawingThroughAChooser() throws Exception {
        DrawScreen screen = grantedScreen();
        screen.drag(300, 200, 300, 200);

        screen.tap(R.id.share);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is the temp file, and its bytes must decode as a JPEG.
        assertEquals(Uri.fromFile(Utils.getTempFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] jpeg = Files.readAllBytes(Utils.getTempFile().toPath());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options));
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void storagePermissionIsAskedForAndItsAnswerFollowed() {
        DrawScreen screen = new DrawScreen();
        ShadowActivity activity = shadowOf(screen.activity);

        screen.tap(R.id.share);
        // The activity uses one request code for every permission, so this code serves all three
        // answers below.
        assertEquals(STORAGE, activity.getLastRequestedPermission().requestedPermissions[0]);
        int request = activity.getLastRequestedPermission().requestCode;
        // Each refusal runs that action's onDenied. Since no rationale is due, no dialog appears
        // and nothing but permission requests is started.
        screen.activity.onRequestPermissionsResult(request, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.tap(R.id.choose_image);
        screen.activity.onRequestPermissionsResult(request, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.tap(R.id.save);
        screen.activity.onRequestPermissionsResult(request, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, startedActions(activity).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Where a rationale is due, the explanation comes first, then the request.
        shadowOf(screen.activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        screen.tap(R.id.share);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK sends the request, a granted answer runs share, and the chooser is the only
        // activity started.
        screen.activity.onRequestPermissionsResult(request, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER), startedActions(activity));
    }

    /** The activities started, less the system's permission requests. */
    private static List<String> startedActions(ShadowActivity activity) {
        List<String> actions = new ArrayList<>();
        // Drains every started intent from the queue, skipping the system's permission request
        // intents.
        for (Intent next; (next = activity.getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) actions.add(next.getAction());
        }
        return actions;
    }

    @Test
    public void localServerRunsWhileTheDrawScreenIsVisible() throws Exception {
        DrawScreen screen = new DrawScreen();
        Utils.getTempFile().getParentFile().mkdirs();
        // The parent folder is created first so the three bytes can be written to the temp file.
        Files.write(Utils.getTempFile().toPath(), new byte[]{1, 2, 3});
        LocalServer.startServer();
        // Any path and query returns the temp file.
        assertArrayEquals(new byte[]{1, 2, 3}, fetch("http://127.0.0.1:1337/any/path?rand=1"));

        // Stopping the screen must close the port. The loop polls up to 40 times at 50 ms, about 2
        // seconds. Any IOException ends the test as passing, and 40 successful fetches fail it.
        screen.controller.pause().stop();
        try {
            for (int i = 0; i < 40; i++) {
                fetch("http://127.0.0.1:1337/");
                Thread.sleep(50);
            }
            fail("the server still answers after onStop");
        } catch (IOException expected) {
        }
        // Restarting and resuming the screen starts the server again, and it serves the same file.
        screen.controller.restart().resume();
        assertArrayEquals(new byte[]{1, 2, 3}, fetch("http://127.0.0.1:1337/"));
    }
}
