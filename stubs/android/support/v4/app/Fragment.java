package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: the platform Fragment under the support name, so the
 * platform FragmentManager hosts it.
 */
public class Fragment extends android.app.Fragment {
}
