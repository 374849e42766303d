/*
 * Exercises LoadingActivity, the splash that syncs data before opening MainActivity, in three
 * cases: a full first sync against the test server, no network, and a server answer that is not a
 * list. The first test polls for the next started activity while holding the server's monitor,
 * then opens AppSQLiteData to check what the sync stored. The third test clears
 * DrawServer.PROPERTY to check the default URLs, then points that property at a throwaway local
 * HttpServer, which is stopped in finally.
 */
package com.cymevo.marksix;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import host.DrawServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingActivityTest extends AppTestBase {

    @Test
    public void firstSyncFillsTheDatabaseInPagesAndOpensMain() throws Exception {
        LoadingActivity splash = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        TextView indicator = splash.findViewById(R.id.indicator);
        run(1000);
        Intent next = null;
        // Each round sleeps 600 ms and runs 50 ms, so the loop gives up after about 60 seconds of
        // 650 ms steps.
        for (int t = 0; t < 60000 && next == null; t += 650) {
            // each reply of the server waits while the progress timer ticks
            synchronized (server) {
                // While this thread holds the server's lock, the real clock advances.
                Thread.sleep(600);
            }
            run(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the draws' progress was shown (its last tick may land after "complete")
        assertTrue(indicator.getText().toString().matches("complete|\\d+%"));
        assertTrue(splash.isFinishing());

        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // The sync must store 131 draws, with server row 130 as the last draw and row 131 as the
        // next one.
        assertEquals(131, db.getNumOfDraws());
        assertEquals(server.row("draw", 130).getInt("dn"), db.getLastDraw().getDrawNo());
        assertEquals(server.row("draw", 131).getInt("dn"), db.getNextDraw().getDrawNo());
        // ball_num is stored as text, so it is parsed before the comparison with 49.
        assertEquals(49, Integer.parseInt(db.getBasicData().get("ball_num")));
        assertEquals(4, db.getAreaIds().size());
        assertFalse(db.getBranchIds().isEmpty());
        assertFalse(db.getSentenceIds().isEmpty());
        db.close();
    }

    @Test
    public void offlineWithNoStoredDrawWarnsAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash must warn about the missing connection and close.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingActivity splash = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        run(1500);
        assertEquals(app.getString(R.string.warning_no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSyncReplyThatIsNoListEndsTheSplash() throws Exception {
        // with no address set, the server is reached over https only
        System.clearProperty(DrawServer.PROPERTY);
        for (String url : new String[] {AppServer.Protocol.getServerUrl(), AppServer.Protocol.getServerRegistrarUrl(),
                AppServer.Protocol.getChartUrl()}) {
            assertTrue(url, url.startsWith("https://"));
        }

        // Port 0 asks for a free port on the loopback address.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            // Every path is answered with status 200 and an HTML body, so the request succeeds but
            // the reply is not a list.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        System.setProperty(DrawServer.PROPERTY, "http://127.0.0.1:" + errorPage.getAddress().getPort());
        try {
            LoadingActivity splash = start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
            // Polls in 100 ms steps for up to 10 seconds until the splash finishes.
            for (int t = 0; t < 10000 && !splash.isFinishing(); t += 100) run(100);
            assertTrue("the splash kept waiting", splash.isFinishing());
            // nothing stored yet, so no main screen
            assertEquals(app.getString(R.string.warning_fail_to_connect_server), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            errorPage.stop(0);
        }
    }
}
