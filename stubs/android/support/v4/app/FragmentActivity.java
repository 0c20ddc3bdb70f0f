package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: the platform Activity under the support name.
 * Ion's classes name it, so the JVM needs it to load Ion.
 */
public class FragmentActivity extends Activity {
}
