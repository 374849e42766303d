/*
 * Opens the main screen and checks the next-draw view against the test server's draw rows. The
 * list holds draw 131 as the next draw and draw 130 as the last, and each row is compared with the
 * fields of its server row. The date is also checked under two extreme device time zones. The two
 * selection-bar shortcuts are then followed to the quick-check and quick-picks screens.
 */
package com.cymevo.marksix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NextDrawViewTest extends AppTestBase {

    /**
     * Builds the expected dd/MM/20yy prefix from the row's day, month and two-digit year, so dd 5,
     * dm 3 and dy 25 give "05/03/2025".
     */
    private static String date(JSONObject draw) throws Exception {
        return String.format("%02d/%02d/20%02d", draw.getInt("dd"), draw.getInt("dm"), draw.getInt("dy"));
    }

    @Test
    public void showsNextAndLastDrawWithShortcuts() throws Exception {
        MainActivity main = openMain();
        assertEquals(app.getString(R.string.menu_item_next_draw), text(main.getWindow().getDecorView(), R.id.navigation_title));
        ListView list = main.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        JSONObject next = server.row("draw", 131);
        // Rows come from the adapter with a null convert view, so each call binds a new view
        // without needing the list to be laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.alias).endsWith(next.getString("da")));
        assertTrue(text(row, R.id.date).startsWith(date(next)));
        TimeZone device = TimeZone.getDefault();
        try {
            // the draw's Hong Kong day, on devices a day behind or ahead of it
            for (String zone : new String[] {"Etc/GMT+12", "Etc/GMT-14"}) {
                // Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14, because the Etc zones invert the
                // sign. A fresh row is bound after each change so the date is computed again.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                assertTrue(zone, text(list.getAdapter().getView(0, null, list), R.id.date).startsWith(date(next)));
            }
        } finally {
            // Restores the JVM-wide default zone even if an assertion fails, so later tests run in
            // the device zone.
            TimeZone.setDefault(device);
        }
        // With an English default locale, dep 8000000 is expected as "$8,000,000".
        assertEquals(String.format("$%,d", next.getInt("dep")), text(row, R.id.fund));
        assertTrue(text(row, R.id.stop_selling_time).contains("9:15"));
        assertEquals(next.getString("se"), text(row, R.id.snowball));
        assertEquals(View.VISIBLE, row.findViewById(R.id.snowball).getVisibility());

        JSONObject last = server.row("draw", 130);
        row = list.getAdapter().getView(1, null, list);
        assertTrue(text(row, R.id.alias).endsWith(last.getString("da")));
        assertTrue(text(row, R.id.date).startsWith(date(last)));
        String six = last.getString("rx");
        for (int i = 0; i < 6; i++) {
            String number = text(row.findViewWithTag("result_" + i), R.id.number);
            // Only membership in the braced list is checked, so the balls may appear in any order.
            // The special number is read from tag result_7.
            assertTrue(six.contains("{" + number + "}"));
        }
        assertEquals(last.getString("rs"), text(row.findViewWithTag("result_7"), R.id.number));
        // For draw 130, the first-division unit prize is expected as a dash rather than an amount.
        assertEquals(" - ", text(row, R.id.unit_prize_1));
        assertEquals(String.format("$%,d", last.getInt("p2")), text(row, R.id.unit_prize_2));
        assertEquals(last.getString("w2"), text(row, R.id.winning_unit_2));
        assertEquals(String.format("$%,d", last.getInt("p3")), text(row, R.id.unit_prize_3));

        GridView bar = (GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
        assertEquals(2, bar.getAdapter().getCount());
        bar.performItemClick(bar.getAdapter().getView(0, null, bar), 0, 0);
        assertEquals(app.getString(R.string.menu_item_quick_check), text(main.getWindow().getDecorView(), R.id.navigation_title));
        assertTrue(main.findViewById(R.id.number_picker) != null);
        ListView menu = main.findViewById(R.id.menu_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The bar is fetched again rather than reusing the reference taken before these screen
        // changes.
        bar = (GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
        bar.performItemClick(bar.getAdapter().getView(1, null, bar), 1, 1);
        assertEquals(app.getString(R.string.menu_item_quick_picks), text(main.getWindow().getDecorView(), R.id.navigation_title));
        assertTrue(main.findViewById(R.id.generate) != null);
    }
}
