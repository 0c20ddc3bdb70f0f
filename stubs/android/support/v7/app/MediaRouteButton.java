package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the support library's cast button: a plain ImageButton that the cast manager joins.
 */
public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
