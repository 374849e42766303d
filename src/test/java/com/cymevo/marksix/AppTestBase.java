package com.cymevo.marksix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.DrawServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the draw server stand-in for each test and drives the app as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected DrawServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // the app keeps the sync versions in statics for its process; each test starts with an empty database
        AppData.mRuntimeParameters = null;
        AppData.mNextDraw = null;
        AppData.mNextDrawId = -1;
        AppData.mNextDrawChanged = false;
        // Private, so it is cleared through reflection.
        Field md5 = AppData.class.getDeclaredField("mNextDrawMD5");
        md5.setAccessible(true);
        md5.set(null, null);
        // Cleared so each test starts with no locale carried over from earlier tests.
        UserPreference.mLocale = null;
        app = RuntimeEnvironment.getApplication();
        server = new DrawServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets ms pass on the main looper's clock and in real time, for the app's background tasks. */
    protected static void run(int ms) throws InterruptedException {
        // Real sleeps let background threads move on while the looper clock advances by the same
        // amount; run(3000) is 60 steps of 50 ms.
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs until the app starts an activity, and returns its intent (null after ms). */
    protected Intent nextStarted(int ms) throws InterruptedException {
        Intent next = null;
        // Checks every 100 ms, so 60000 ms allows up to 600 checks.
        for (int t = 0; t < ms && next == null; t += 100) {
            run(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The splash's first sync from the server stand-in, then the main screen it opens. */
    protected MainActivity openMain() throws InterruptedException {
        start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        Intent main = nextStarted(60000);
        assertNotNull("the splash opened no screen", main);
        MainActivity activity = start(MainActivity.class, main);
        // Lets the main screen finish its first loads.
        run(3000);
        return activity;
    }

    protected static void click(AdapterView<?> view, int position) {
        // A freshly made row view is passed, so listeners get a real row.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
    }

    /** Chooses a row of the option dialog shown. */
    protected static void option(int position) {
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), position);
    }

    /** Chooses a tab of the screen's selection bar. */
    protected static void tab(Activity activity, int position) {
        ((GridView) ((ViewGroup) activity.findViewById(R.id.selection_bar)).getChildAt(0)).performItemClick(null, position, position);
    }

    protected static void longPress(AdapterView<?> list, int position) {
        // Calls the listener directly with a null view, skipping the list's own long-press
        // handling.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Taps numbers on a number picker's ball grid. */
    protected static void tap(View picker, int... numbers) {
        // The ball grid is the picker's third child, and ball n sits at position n - 1.
        GridView balls = (GridView) ((ViewGroup) picker).getChildAt(2);
        for (int n : numbers) balls.performItemClick(null, n - 1, n - 1);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static List<Integer> list(int[] numbers) {
        List<Integer> list = new ArrayList<>();
        for (int n : numbers) list.add(n);
        return list;
    }
}
