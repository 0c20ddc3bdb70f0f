package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose drawer is the child laid out
 * at the start edge. openDrawer and closeDrawer show and hide it, and a touch on the start edge opens
 * it again.
 */
public class DrawerLayout extends FrameLayout {

    private static final int EDGE_DP = 20;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openDrawer(View drawerView) {
        drawerView.setVisibility(VISIBLE);
    }

    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() < EDGE_DP * getResources().getDisplayMetrics().density) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.START
                        && child.getVisibility() != VISIBLE) {
                    // This opens on the edge touch itself. The library's DrawerLayout opens on a
                    // drag.
                    openDrawer(child);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
