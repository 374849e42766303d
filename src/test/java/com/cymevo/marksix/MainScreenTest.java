/*
 * Walks MainActivity's slide-out menu: its nine items and row indicators, the header pager with
 * the last and next draw, the footer's update time and sync, and the double back press that quits.
 * The steps run in order and depend on each other: a winning bet is saved straight into the
 * database and server values are changed before the footer is tapped, and the checks after the
 * sync expect the new fund, update time, notification icon and badge count.
 */
package com.cymevo.marksix;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;
import com.cymevo.marksix.util.Draw;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestBase {

    private static View row(ListView list, int position) {
        // Builds a fresh row through the adapter with no recycled view, so it reflects the
        // adapter's current state rather than the row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String updateTime(long seconds) {
        // Formats seconds since the epoch in Hong Kong time into the update-time string resource;
        // kk gives hours from 1 to 24.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy kk:mm", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return String.format(app.getString(R.string.draw_record_update_time), format.format(new Date(seconds * 1000)));
    }

    @Test
    public void menuHeaderFooterSyncAndBackToQuit() throws Exception {
        MainActivity main = openMain();
        View menu = main.findViewById(R.id.menu_container);
        assertFalse(main.isMenuShown());
        main.findViewById(R.id.show_menu_button).performClick();
        assertTrue(main.isMenuShown());
        assertEquals(View.VISIBLE, menu.getVisibility());

        ListView list = main.findViewById(R.id.menu_list);
        int[] titles = {R.string.menu_item_next_draw, R.string.menu_item_recent_draws, R.string.menu_item_statistics,
                R.string.menu_item_quick_picks, R.string.menu_item_quick_check, R.string.menu_item_bet_records,
                R.string.menu_item_branches, R.string.menu_item_settings, R.string.menu_item_about};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app.getString(titles[i]), ((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        }
        // Before the next-draw item is visited, its row shows the notification icon and the
        // bet-records row at index 5 hides its badge.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notification_icon).getVisibility());
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.badge).getVisibility());

        ViewPager pager = main.findViewById(R.id.pager);
        View left = main.findViewById(R.id.menu_header_control_left);
        View right = main.findViewById(R.id.menu_header_control_right);
        assertEquals(0, pager.getCurrentItem());
        // An alpha of 0.3 dims the header control that cannot move further, so page 0 dims the
        // left control and page 1 dims the right one.
        assertEquals(0.3f, left.getAlpha(), 0.01f);
        right.performClick();
        run(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0.3f, right.getAlpha(), 0.01f);
        assertEquals(1f, left.getAlpha(), 0.01f);
        JSONObject last = server.row("draw", 130);
        TextView lastTitle = menu.findViewWithTag("menu_last_draw").findViewById(R.id.title);
        // The last-draw title must contain the draw date built from the row's dd, dm and dy fields
        // as two-digit parts with the century written as 20.
        assertTrue(lastTitle.getText().toString().contains(String.format("%02d/%02d/20%02d",
                last.getInt("dd"), last.getInt("dm"), last.getInt("dy"))));
        left.performClick();
        run(500);
        assertEquals(0, pager.getCurrentItem());

        TextView remarks = main.findViewById(R.id.footer_remarks);
        assertEquals(updateTime(server.row("draw", 131).getLong("t")), remarks.getText().toString());

        // Opening the next-draw item closes the menu and clears that row's notification icon.
        list.performItemClick(row(list, 0), 0, 0);
        run(500);
        assertFalse(main.isMenuShown());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.notification_icon).getVisibility());

        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        Draw lastDraw = db.getLastDraw();
        // The bet uses the last draw's six drawn numbers, so it matches the draw and
        // checkAndSaveBetResult is expected to return true.
        int[] six = new int[6];
        for (int i = 0; i < 6; i++) six[i] = lastDraw.getDrawResult().getNumber(i);
        Bet bet = new Bet(new java.util.ArrayList<>(java.util.Arrays.asList(six[0], six[1], six[2], six[3], six[4], six[5])),
                BitwiseNumber.valueOf(six), 1, 1, 10);
        bet.setAvailableDraw(lastDraw.getId(), lastDraw.getAlias(), 1);
        assertTrue(db.checkAndSaveBetResult(bet));
        db.close();

        // Changing the next draw's dep and t on the server gives the footer sync new values to
        // fetch.
        server.change("draw", 131, "dep", 60000000);
        server.change("draw", 131, "t", 1700000000L);
        main.showMenu();
        main.findViewById(R.id.menu_footer).performClick();
        // The loading mask must appear as soon as the footer is tapped and be gone after the sync
        // has had 5 seconds.
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.loading_mask));
        run(5000);
        assertNull(main.getWindow().getDecorView().findViewById(R.id.loading_mask));
        assertEquals(updateTime(1700000000L), remarks.getText().toString());
        TextView fund = menu.findViewWithTag("menu_next_draw").findViewById(R.id.fund);
        // The fund is shown with a dollar sign and comma grouping, so 60000000 becomes
        // $60,000,000.
        assertEquals("$60,000,000", fund.getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notification_icon).getVisibility());
        TextView badge = row(list, 5).findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts the bet saved above, and the next-draw icon returns after the sync.
        assertEquals("1", badge.getText().toString());

        // The first back press only shows the quit toast; after a 3100 ms wait the next press only
        // warns again, and a third press right after it finishes the activity.
        main.onBackPressed();
        assertEquals(app.getString(R.string.quit_request), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        run(3100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
