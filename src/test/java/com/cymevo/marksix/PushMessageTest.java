/*
 * Drives the push-message service directly with bundles and checks the notifications it posts, the
 * sync it starts and the token registration path. The first test makes draw 130 look undrawn,
 * stores a bet on it, restores the result and sends a draw-result push. After the delayed sync,
 * the database, the win reminder and the main list are expected to show draw 130. The second test
 * turns the network and two notice settings off, then checks which notices still appear and that
 * no draws are stored. The third test follows main and a token refresh to the registration
 * service.
 */
package com.cymevo.marksix;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTestBase {

    /**
     * Turns alternating keys and values into string extras, so "state","1","alias","x" gives two
     * extras. An odd count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private static Bundle push(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        return bundle;
    }

    private String title(ShadowNotificationManager nm, int id) {
        // Inflates the notification's remote content view into a throwaway FrameLayout to read the
        // title as displayed.
        return ((TextView) nm.getNotification(id).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void drawResultPushSyncsChecksBetsAnnouncesTheWinAndReloadsMain() throws Exception {
        JSONObject draw = server.row("draw", 130);
        // Blanking rx before main opens makes draw 130 the next draw, with no result.
        server.change("draw", 130, "rx", "");
        MainActivity main = openMain();
        // a bet on draw 130, the next draw until its result comes
        List<Integer> six = new ArrayList<>();
        // Strips the opening braces and splits on the closing ones, so "{4}{17}{23}" becomes
        // "4}17}23}" and then 4, 17 and 23. String.split drops the trailing empty piece.
        for (String n : draw.getString("rx").replace("{", "").split("\\}")) six.add(Integer.valueOf(n));
        Bet bet = new Bet(six, BitwiseNumber.valueOf(new int[] {six.get(0), six.get(1), six.get(2), six.get(3), six.get(4), six.get(5)}),
                1, Bet.SINGLE, 10);
        bet.setAvailableDraw(130, draw.getString("da"), 1);
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // The bet is saved while draw 130 has no result, so the prize asserted later can only come
        // from the sync the push starts.
        db.checkAndSaveBetResult(bet);
        db.close();
        // The real result is put back so that the sync fetches it.
        server.change("draw", 130, "rx", draw.getString("rx"));

        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        service.onMessageReceived("sender", push("state", "1", "alias", draw.getString("da"),
                "six", six.toString().replaceAll("[\\[\\] ]", ""), "sp_no", draw.getString("rs")));
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(String.format(app.getString(R.string.notification_draw_result), draw.getString("da")), title(nm, 1));
        // Waits for the background sync and bet check before the database and the notifications
        // are read.
        run(4000);
        db.open();
        assertEquals(130, db.getLastDraw().getId());
        assertEquals(1, db.getBetPrizeNotCollected());
        db.close();
        assertEquals(app.getString(R.string.notification_win_reminder_title), title(nm, AppNotification.NOTIFICATION_BET_PRIZE));
        ListView list = main.findViewById(R.id.listview);
        // getChildAt needs laid-out children. Position 1 is the last-draw row, which is expected
        // to show draw 130 after the reload.
        TextView alias = list.getChildAt(1).findViewById(R.id.alias);
        assertTrue(alias.getText().toString().contains(draw.getString("da")));
    }

    @Test
    public void noticesFollowTheSettingsAndOfflinePushesDoNotSync() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline for the pushes below.
        shadowOf(cm).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preference_notification_draw_result", false)
                .putBoolean("preference_notification_next_draw_jackpot", false).commit();
        AppGcmListenerService service = Robolectric.buildService(AppGcmListenerService.class).create().get();
        service.onMessageReceived("sender", push("state", "1", "alias", "25/001", "six", "1,2,3,4,5,6", "sp_no", "7"));
        service.onMessageReceived("sender", push("state", "2", "date", "25/002", "day_of_week", "2", "jackpot", "$8,000,000"));
        service.onMessageReceived("sender", push("state", "4", "date", "01/02/2025", "day_of_week", "6"));
        // The assertions below expect the shown message to come from "_msg", not from "message".
        service.onMessageReceived("sender", push("state", "8", "_msg", "first", "message", "second"));
        run(1000);
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        assertNull(nm.getNotification(AppNotification.NOTIFICATION_DRAW_RESULT));
        assertNull(nm.getNotification(AppNotification.NOTIFICATION_NEXT_DRAW_INFO));
        assertEquals(app.getString(R.string.notification_next_draw_amendment_title), title(nm, 4));
        assertEquals(app.getString(R.string.app_name), title(nm, 64));
        assertEquals("first", ((TextView) nm.getNotification(64).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.message)).getText().toString());
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // Zero stored draws shows that the offline draw-result push started no sync.
        assertEquals(0, db.getNumOfDraws());
        db.close();
    }

    @Test
    public void mainAndTokenRefreshRegisterTheTokenWithTheServer() throws Exception {
        openMain();
        // getNextStartedService removes the intent from Robolectric's queue, so the final check
        // sees only the start caused by onTokenRefresh.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(AppRegistrationIntentService.class.getName(), register.getComponent().getClassName());
        // The service is started by hand because Robolectric records service starts without
        // running them.
        Robolectric.buildService(AppRegistrationIntentService.class, register).create().startCommand(0, 1);
        run(2000);
        List<Map<String, String>> registrations = server.getRegistrations();
        assertEquals(1, registrations.size());
        // The registered package value is expected to begin with the app's package name followed
        // by "::".
        assertTrue(registrations.get(0).get("package").startsWith(app.getPackageName() + "::"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sent_token_to_server", false));

        Robolectric.buildService(AppInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(AppRegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
