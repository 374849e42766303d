// Stand-in for the Android support library's android.support.v4.app.Fragment.
package android.support.v4.app;

/**
 * Unlike the library's Fragment, this one extends the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
