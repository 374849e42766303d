/*
 * Robolectric tests of the home-screen widget, of the ad unit placed on each screen, and of the
 * server-fed banner's rotation. The widget test first reads the widget with no bet saved, then
 * saves a bet equal to the latest result through the app's database and forces a widget update, so
 * the second read must show the win and a click must open the main screen. The other two tests
 * stand alone: one checks the ad view of five activities against the unit stored in preferences,
 * the other drives an SLAdView directly with no activity.
 */
package com.cymevo.marksix;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;
import com.cymevo.marksix.widget.SLAd;
import com.cymevo.marksix.widget.SLAdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WidgetAndAdTest extends AppTestBase {

    @Test
    public void widgetShowsTheDrawsAndTheWinAndOpensTheApp() throws Exception {
        openMain();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);
        JSONObject draw = server.row("draw", 130);
        // The six number views are rebuilt into the {n}{n}... form of rx, so their order and count
        // must match draw 130 exactly.
        assertEquals(draw.getString("rx"), "{" + text(view, R.id.number_1) + "}{" + text(view, R.id.number_2) + "}{"
                + text(view, R.id.number_3) + "}{" + text(view, R.id.number_4) + "}{" + text(view, R.id.number_5) + "}{"
                + text(view, R.id.number_6) + "}");
        assertEquals(draw.getString("rs"), text(view, R.id.number_sp));
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // The fund text must equal the next draw's first-prize estimate as the app's own database
        // formats it.
        assertEquals(db.getNextDraw().getEstimatedPrize1String(), text(view, R.id.fund));
        // Gone before any bet has been saved.
        assertEquals(View.GONE, view.findViewById(R.id.bet_prize_status).getVisibility());

        int[] six = new int[6];
        // rx "{1}{2}{3}{4}{5}{6}" loses its opening braces to give "1}2}3}4}5}6}", which split on
        // } yields the six numbers, the trailing empty piece being dropped by split.
        for (int i = 0; i < 6; i++) six[i] = Integer.parseInt(draw.getString("rx").replace("{", "").split("\\}")[i]);
        Bet bet = new Bet(Arrays.asList(six[0], six[1], six[2], six[3], six[4], six[5]), BitwiseNumber.valueOf(six), 1, Bet.SINGLE, 10);
        bet.setAvailableDraw(130, draw.getString("da"), 1);
        // The bet holds exactly the winning six for draw 130, so its checked and saved result is a
        // win.
        db.checkAndSaveBetResult(bet);
        db.close();
        // The update goes straight to WidgetProvider with this widget's id so the view is rebuilt
        // from the saved bet; it is fetched again below because the earlier view is the old
        // rendering.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        run(200);
        view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.bet_prize_status).getVisibility());
        assertEquals(app.getString(R.string.win), text(view, R.id.bet_prize_status));
        // Clicking the widget must start MainActivity with these menu and sub states.
        view.findViewById(R.id.container).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra("menu_state", -1));
        assertEquals(30, open.getIntExtra("sub_state", -1));
    }

    @Test
    public void everyScreenWithAnAdShowsTheServersAdUnit() throws Exception {
        Activity[] screens = {openMain(), start(NewBetActivity.class, new Intent(app, NewBetActivity.class)),
                start(BetResultActivity.class, new Intent(app, BetResultActivity.class)),
                start(SettingsActivity.class, new Intent(app, SettingsActivity.class)),
                start(AboutActivity.class, new Intent(app, AboutActivity.class))};
        // The stored unit must be the server's one and differ from the string resource, so the
        // loop below proves each screen uses the server value rather than the built-in one.
        String unit = PreferenceManager.getDefaultSharedPreferences(app).getString("ad_unit_id", null);
        assertEquals("ca-app-pub-0000000000000000/1111111111", unit);
        assertFalse(unit.equals(app.getString(R.string.ad_unit_id)));
        for (Activity screen : screens) {
            // Each screen's adview container holds its AdView as first child; the screen's simple
            // name is the assertion message so a failure names the screen.
            AdView ad = (AdView) ((ViewGroup) screen.findViewById(R.id.adview)).getChildAt(0);
            assertEquals(screen.getClass().getSimpleName(), unit, ad.getAdUnitId());
            assertEquals(AdSize.SMART_BANNER, ad.getAdSize());
            // A non-null request shows an ad request was made on that view.
            assertNotNull(ad.getAdRequest());
        }
    }

    @Test
    public void serverAdsRotateOnAfterAShorterListIsLoaded() throws Exception {
        SLAdView banner = new SLAdView(app);
        banner.loadAd(Arrays.asList(ad("a"), ad("b"), ad("c")));
        // Index 2 points at the third ad; the next load of only two ads leaves it past the end of
        // the new list.
        banner.setAdIndex(2);
        banner.loadAd(Arrays.asList(ad("d"), ad("e")));
        // The test expects index 1 after 150 ms with delay 0 and period 10000, an index inside the
        // two-ad list although 2 was set before it was loaded.
        banner.setDelay(0);
        banner.setPeriod(10000);
        try {
            banner.resume();
            run(150);
        } finally {
            banner.pause();
        }
        assertEquals(1, banner.getAdIndex());
    }

    /**
     * Builds a server ad whose last three fields all carry name, so the test ads differ from one
     * another.
     */
    private static SLAd ad(String name) {
        return new SLAd("", null, "ads", name, name, name);
    }
}
