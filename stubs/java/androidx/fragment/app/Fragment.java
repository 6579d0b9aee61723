package androidx.fragment.app;

/**
 * Stand-in for AndroidX's Fragment, on the framework's.
 */
public class Fragment extends android.app.Fragment {
}
