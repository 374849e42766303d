// Stand-in for the Android support library's android.support.v4.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }
}
