package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which is not served: arouter-compiler looks
 * this type up while it builds the route tables, and fails when it is missing. Nothing uses it.
 */
public class Fragment {
}
