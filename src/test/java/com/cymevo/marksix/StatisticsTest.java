/*
 * Robolectric tests that open the statistics screen and check every figure it shows against counts
 * recomputed here from the test server's draw rows. The count helper tallies, per number 1 to 49,
 * how often it came out (the six plus the special) over a range of draw ids, optionally for one
 * two-digit year. The cells helper rebuilds one list section's views, so each check reads what the
 * adapter gives after the latest selection. The single test goes through the first range, a
 * ten-draw range, this year, last year and the draws-since view, in that order, each step building
 * on the selection made before it.
 */
package com.cymevo.marksix;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTestBase {

    /**
     * Numbers expected on red balls; with BLUE below, every other number from 1 to 49 is expected
     * on a green ball.
     */
    private static final List<Integer> RED = Arrays.asList(1, 2, 7, 8, 12, 13, 18, 19, 23, 24, 29, 30, 34, 35, 40, 45, 46);
    private static final List<Integer> BLUE = Arrays.asList(3, 4, 9, 10, 14, 15, 20, 25, 26, 31, 36, 37, 41, 42, 47, 48);

    /**
     * Clicks item subItem of the grid that is the first child of the selection bar; in the test
     * each call switches which draws the statistics below are counted over.
     */
    private static void select(MainActivity main, int subItem) {
        click((GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0), subItem);
    }

    /** The cells of one section of the statistics list shown. */
    private static List<View> cells(MainActivity main, int section) {
        // Each call builds the section's row and every cell afresh with no view to reuse, so cells
        // fetched before a selection change are stale and must be fetched again.
        ListView list = main.findViewById(R.id.listview);
        GridView grid = list.getAdapter().getView(section, null, list).findViewById(R.id.stat_container);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) cells.add(grid.getAdapter().getView(i, null, grid));
        return cells;
    }

    /**
     * Robolectric's shadow reports the drawable resource the ball image was built from, which the
     * test compares with the three colour drawables.
     */
    private static int image(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.ball)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Indexed by ball number, slot 0 unused; year -1 counts every draw, any other value only draws
     * whose two-digit year dy equals it. E.g. rx "{3}{11}{18}{25}{33}{47}" with rs 9 becomes
     * "{3}...{47}9}", which splits on non-digits into an empty first piece, skipped, then the
     * seven numbers; an empty rx with rs 0 gives "0}" and only touches slot 0.
     */
    private int[] count(int from, int to, int year) throws Exception {
        int[] count = new int[50];
        for (int id = from; id <= to; id++) {
            JSONObject draw = server.row("draw", id);
            if (year >= 0 && draw.getInt("dy") != year) continue;
            for (String n : (draw.getString("rx") + draw.getInt("rs") + "}").split("\\D+")) {
                if (!n.isEmpty()) count[Integer.parseInt(n)]++;
            }
        }
        return count;
    }

    @Test
    public void countsHotRareGroupsAndLastDrawnFromTheStoredDraws() throws Exception {
        MainActivity main = openMain();
        // Menu entry 2 opens the statistics screen; the first checks expect its initial range to
        // cover draws 111 to 130.
        click((ListView) main.findViewById(R.id.menu_list), 2);
        int[] count = count(111, 130, -1);
        List<Integer> byCount = new ArrayList<>();
        for (int n = 1; n <= 49; n++) byCount.add(n);
        // Descending by count; Collections.sort is stable, so numbers with equal counts keep
        // ascending order, which decides ties: hot takes the lower tied numbers, rare (places 42
        // to 48) the higher ones.
        Collections.sort(byCount, (a, b) -> count[b] - count[a]);
        List<Integer> hot = new ArrayList<>(byCount.subList(0, 7));
        List<Integer> rare = new ArrayList<>(byCount.subList(42, 49));
        // Sorted ascending because the hot and rare sections list their seven cells by number, not
        // by count.
        Collections.sort(hot);
        Collections.sort(rare);
        for (int i = 0; i < 7; i++) {
            assertEquals(String.valueOf(hot.get(i)), text(cells(main, 0).get(i), R.id.number));
            assertEquals(String.valueOf(rare.get(i)), text(cells(main, 1).get(i), R.id.number));
        }

        int[] colour = new int[3];
        int[] tens = new int[5];
        List<View> all = cells(main, 4);
        for (int n = 1; n <= 49; n++) {
            // c is 0 for red, 1 for blue, 2 for green and indexes both colour and the drawable
            // array below; n / 10 puts 1–9 in group 0 and 40–49 in group 4.
            int c = RED.contains(n) ? 0 : BLUE.contains(n) ? 1 : 2;
            colour[c] += count[n];
            tens[n / 10] += count[n];
            assertEquals(new int[] {R.drawable.ball_red, R.drawable.ball_blue, R.drawable.ball_green}[c], image(all.get(n - 1)));
            assertEquals(String.valueOf(count[n]), text(all.get(n - 1), R.id.num_drawn));
        }
        List<View> colours = cells(main, 2);
        // Cell 0 of the colour section is not checked; the three colour totals are read from cells
        // 1 to 3.
        for (int c = 0; c < 3; c++) assertEquals(String.valueOf(colour[c]), text(colours.get(c + 1), R.id.num_drawn));
        List<View> groups = cells(main, 3);
        for (int g = 0; g < 5; g++) assertEquals(String.valueOf(tens[g]), text(groups.get(g), R.id.num_drawn));

        // Option 0 of the first selection must store 10 as the number of draws shown, so the full
        // section then has to match only draws 121 to 130.
        select(main, 0);
        option(0);
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("preference_num_draws_shown_in_statistics", 0));
        List<View> full = cells(main, 4);
        int[] last10 = count(121, 130, -1);
        for (int n = 1; n <= 49; n++) assertEquals(String.valueOf(last10[n]), text(full.get(n - 1), R.id.num_drawn));

        // Two-digit year in the Hong Kong zone, the same form as the dy field, so the count filter
        // can match it.
        int year = LocalDate.now(ZoneId.of("Asia/Hong_Kong")).getYear() % 100;
        select(main, 1);
        int[] thisYear = count(1, 130, year);
        full = cells(main, 4);
        for (int n = 1; n <= 49; n++) assertEquals(String.valueOf(thisYear[n]), text(full.get(n - 1), R.id.num_drawn));
        // Option 1 of the second selection must store -1 for the year, after which the section has
        // to show last year's counts.
        select(main, 1);
        option(1);
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("preference_year_shown_in_statistics", 0));
        int[] lastYear = count(1, 130, year - 1);
        full = cells(main, 4);
        for (int n = 1; n <= 49; n++) assertEquals(String.valueOf(lastYear[n]), text(full.get(n - 1), R.id.num_drawn));

        select(main, 2);
        List<View> since = cells(main, 0);
        assertEquals(49, since.size());
        // draws counts how many latest draws went by since n last came out: 0 if n is in draw 130,
        // shown as "-", and e.g. 2 if its last appearance was draw 128; a number absent from all
        // 130 stops at 130, which also keeps the id from reaching 0.
        for (int n = 1; n <= 49; n++) {
            int draws = 0;
            while (draws < 130 && count(130 - draws, 130 - draws, -1)[n] == 0) draws++;
            assertEquals(draws == 0 ? "-" : String.valueOf(draws), text(since.get(n - 1), R.id.num_drawn));
        }
    }
}
