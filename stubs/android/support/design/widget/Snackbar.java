package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's Snackbar: a bar with the text and an optional action button,
 * laid over the bottom of the activity's content for the given length.
 */
public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup mParent;
    private final LinearLayout mBar;
    private final int mDuration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        mBar = new LinearLayout(parent.getContext());
        mBar.setBackgroundColor(0xFF323232);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mBar.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        mBar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows over the activity's content view, found from any view inside it.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        View parent = view.getRootView().findViewById(android.R.id.content);
        return new Snackbar((ViewGroup) parent, text, duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = new Button(mParent.getContext());
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                mParent.removeView(mBar);
            }
        });
        mBar.addView(action);
        return this;
    }

    public void show() {
        mParent.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mParent.removeView(mBar);
            }
        }, mDuration == LENGTH_LONG ? 3500 : 2000);
    }
}
