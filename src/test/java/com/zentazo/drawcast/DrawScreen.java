package com.zentazo.drawcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentazo.drawcast.helpers.LocalServer;
import com.zentazo.drawcast.views.CastPadCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The draw screen as a user and the receiver see it: MainActivity started as the launcher does,
 * touches on its canvas, taps on its controls, and the messages that reached the cast stand-in.
 */
class DrawScreen {
    /**
     * Kept so tests can pause, stop, restart and resume the activity later.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    final MainActivity activity;
    final CastPadCanvas canvas;

    DrawScreen() {
        // As in a new process: no server left running by an earlier test.
        LocalServer.destroy();
        activity = controller.setup().get();
        // Lets work posted during setup run before the canvas is looked up.
        idle();
        canvas = activity.findViewById(R.id.drawcast_canvas);
    }

    static void idle() {
        // The main looper is paused under Robolectric, so posted work runs only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger put down on the first point, moved through the others and lifted on the last. */
    void drag(float... xy) {
        touch(true, xy);
    }

    /** A finger put down on the first point and moved through the others, lifted or not. */
    void touch(boolean lift, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN, the last is UP only when lifting, and the rest are MOVE.
            // For example, touch(false, 1,2, 3,4, 5,6) gives DOWN, MOVE, MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 && lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point's event time is later than the one before, and all share the down time t.
            // xy must hold an even count.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    void lift(float x, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    int alphaAt(int x, int y) {
        // The unsigned shift leaves only the alpha byte, 0 to 255, so an opaque pixel gives 255,
        // not -1.
        return canvas.getBitmap().getPixel(x, y) >>> 24;
    }

    List<JsonObject> sent() {
        List<JsonObject> messages = new ArrayList<>();
        // Re-read on each call, so sizes taken before and after an action show what that action
        // sent.
        for (String message : CastPadApplication.getCastManager(activity).getSentMessages()) {
            messages.add(new JsonParser().parse(message).getAsJsonObject());
        }
        return messages;
    }

    List<String> sentTypes() {
        List<String> types = new ArrayList<>();
        for (JsonObject message : sent()) {
            types.add(message.get("type").getAsString());
        }
        return types;
    }

    JsonObject lastSent() {
        List<JsonObject> messages = sent();
        // Throws when nothing has been sent.
        return messages.get(messages.size() - 1);
    }

    void receive(String json) {
        // Delivered through the shared manager, so it reaches MainActivity as a registered
        // consumer, as a receiver message would.
        CastPadApplication.getCastManager(activity).onMessageReceived(CastPadApplication.NAMESPACE, json);
        idle();
    }

    /** Whether a text starting so is on the screen, as in a snackbar. */
    boolean shows(String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().startsWith(text)) return true;
        }
        return false;
    }

    /** The views of a type inside the dialog of the palette fragment with the given tag. */
    <T extends View> List<T> inPalette(String tag, Class<T> type) {
        DialogFragment palette = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return find(palette.getDialog().getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /**
     * Depth first, each parent before its children, appending to found.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
