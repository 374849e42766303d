/*
 * Robolectric tests of bet records. They cover storing bets through AppSQLiteData against draws
 * synced from the draw server, sorting them into won, available, ended and not checked, the Bet
 * Records tabs and long-press options, entering a new bet with running totals, and collecting
 * prizes on the bet result screen. Each test first lets the splash finish syncing, builds bets
 * with bet(), stores them with save(), then drives the screens through clicks, tabs and option
 * rows. Expected numbers come from the server's draw rows via row() and six().
 */
package com.cymevo.marksix;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.DrawPrizeWinningUnit;
import com.cymevo.marksix.util.FavouriteNumber;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.util.NumberPicker;
import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.widget.HexaTextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BetRecordsTest extends AppTestBase {
    /**
     * Six numbers used for bets that win nothing, and for the favourite and edit checks.
     */
    private static final int[] NEVER_WON = {1, 2, 3, 6, 7, 9};

    @After
    public void closeOptions() {
        // The option dialog is closed through a static call after each test, so the next test
        // starts without one.
        OptionDialog.hide();
    }

    @Test
    public void savedBetsAreCheckedAgainstDrawnDrawsWithTheirPrizeRanks() throws Exception {
        // Runs only the splash, so draws are synced into the database without opening the main
        // screen.
        start(LoadingActivity.class, new Intent(app, LoadingActivity.class));
        assertNotNull(nextStarted(60000));
        int[] six = six(128);
        int special = server.row("draw", 128).getInt("rs");
        int miss = 49;
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // A method-2 bet on draw 128's six numbers plus its special, checked over 1 draw. Choosing
        // 6 of the 7 numbers gives 7 combinations.
        Bet multiple = save(db, bet(2, new int[0], new int[] {six[0], six[1], six[2], six[3], six[4], six[5], special}, 7), 128, 1);
        // A method-4 banker bet with two bankers and six legs, over 5 draws from 127. Choosing 4
        // of the 6 legs gives C(6,4) = 15 combinations.
        Bet banker = save(db, bet(4, new int[] {six[0], six[1]}, new int[] {six[2], six[3], six[4], six[5], special, miss}, 15), 127, 5);
        // A losing bet on 129–130, and a second one from 131 over 5 draws that is expected to have
        // nothing checked yet.
        Bet lost = save(db, bet(1, new int[0], NEVER_WON, 1), 129, 2);
        Bet next = save(db, bet(1, new int[0], NEVER_WON, 1), 131, 5);

        // Won: both bets matching draw 128. Available and not checked: the two bets whose ranges
        // run past the drawn draws. Ended: bets whose whole range is drawn.
        assertEquals(ids(multiple, banker), ids(db.getWonBets()));
        assertEquals(ids(banker, next), ids(db.getAvailableBets()));
        assertEquals(ids(multiple, lost), ids(db.getEndedBets()));
        assertEquals(ids(banker, next), ids(db.getNotCheckedBets()));
        // The counts imply draw 130 is the latest drawn: the bet from 127 has 127–130 checked, the
        // bet from 129 has both draws checked, and the bet from 131 has none.
        assertArrayEquals(new int[] {1, 4, 2, 0}, new int[] {multiple.getNumOfDrawsChecked(), banker.getNumOfDrawsChecked(),
                lost.getNumOfDrawsChecked(), next.getNumOfDrawsChecked()});
        // A prize on 128 starts out uncollected.
        assertTrue(multiple.hasBetPrize(128) && banker.hasBetPrize(128) && !multiple.isBetPrizeCollected(128));
        assertFalse(lost.isWinningBet() || next.isWinningBet());

        JSONObject row = server.row("draw", 128);
        // Units for prize ranks 1–7. Of the 7 combinations, the one without the special holds all
        // six drawn numbers (first prize), and the other six hold five drawn numbers plus the
        // special (second prize), so the prize is p1 + 6*p2.
        assertPrize(db, multiple, new int[] {1, 6, 0, 0, 0, 0, 0}, row.getInt("p1") + 6 * row.getInt("p2"));
        // Both bankers are drawn, and the legs are four drawn numbers, the special and 49. Taking
        // all four drawn legs gives 1 first prize. Three drawn legs plus the special give 4
        // seconds. Three drawn legs plus 49 give 4 thirds. Two drawn legs plus the special and 49
        // give 6 fourths. In total that is 15 combinations.
        assertPrize(db, banker, new int[] {1, 4, 4, 6, 0, 0, 0},
                row.getInt("p1") + 4 * row.getInt("p2") + 4 * row.getInt("p3") + 6 * row.getInt("p4"));
        db.close();
    }

    @Test
    public void betRecordsListWonAvailableAndEndedBetsWithTheirOptions() throws Exception {
        MainActivity main = openMain();
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // One bet that wins on 128, one future bet from 131, and one losing bet that has ended.
        Bet won = save(db, bet(1, new int[0], six(128), 1), 128, 1);
        save(db, bet(1, new int[0], NEVER_WON, 1), 131, 5);
        Bet lost = save(db, bet(1, new int[0], NEVER_WON, 1), 129, 2);
        db.close();

        openBetRecords(main);
        ListView bets = main.findViewById(R.id.listview);
        // The first tab holds only the win on 128, shown as won and drawn.
        assertEquals(1, bets.getCount());
        View row = bets.getAdapter().getView(0, null, bets);
        assertEquals(app.getString(R.string.win), text(row, R.id.bet_prize_status));
        assertEquals(app.getString(R.string.draw_drawn), text(row, R.id.bet_draws_remain_status));
        tab(main, 1);
        assertEquals(1, bets.getCount());
        row = bets.getAdapter().getView(0, null, bets);
        // The second tab holds the bet from 131. $50 is one combination at a unit of 10 over 5
        // draws.
        assertEquals("5 draws left", text(row, R.id.bet_draws_remain_status));
        assertEquals("$50", text(row, R.id.total_amount));
        assertEquals(View.GONE, row.findViewById(R.id.bet_prize_status).getVisibility());
        tab(main, 2);
        // The third tab holds both ended bets, in an order the test does not rely on, so it looks
        // up the losing bet's row.
        assertEquals(2, bets.getCount());
        int lostAt = ((Bet) bets.getItemAtPosition(0)).getId() == lost.getId() ? 0 : 1;

        // Long-press option rows: 1 adds the numbers to favourites, 0 opens NewBetActivity
        // prefilled with the bet, 2 deletes the bet, and 3 deletes all ended bets.
        longPress(bets, lostAt);
        option(1);
        assertEquals(app.getString(R.string.added_to_favourite), ShadowToast.getTextOfLatestToast());
        longPress(bets, lostAt);
        option(0);
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(NewBetActivity.class.getName(), record.getComponent().getClassName());
        NewBetActivity newBet = start(NewBetActivity.class, record);
        NumberPicker picker = (NumberPicker) newBet.findViewById(R.id.number_picker).getTag();
        assertEquals(6, picker.getContainer1Count());
        assertEquals(NEVER_WON[5], picker.getContainer1List().get(5).getNumber());
        // A right swipe leaves the new-bet screen unsaved, with RESULT_CANCELED.
        swipeRight(newBet);
        assertTrue(newBet.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newBet).getResultCode());

        longPress(bets, lostAt);
        option(2);
        assertEquals(app.getString(R.string.bet_deleted_success), ShadowToast.getTextOfLatestToast());
        // Deleting the losing bet leaves the won bet as the only ended one.
        assertEquals(1, bets.getCount());
        assertEquals(won.getId(), ((Bet) bets.getItemAtPosition(0)).getId());
        longPress(bets, 0);
        option(3);
        assertEquals(app.getString(R.string.delete_all_ended), ShadowToast.getTextOfLatestToast());
        View mask = main.findViewById(R.id.empty_list_mask);
        assertEquals(app.getString(R.string.no_bet_records), text(mask, R.id.text));
        db.open();
        // Deleting all ended bets leaves the future bet, and the favourite added above stays.
        assertTrue(db.getEndedBets().isEmpty());
        assertEquals(1, db.getAvailableBets().size());
        assertEquals(1, db.getFavouriteNumbers().size());
        db.close();
        // The empty-list mask starts a new bet for a result.
        mask.performClick();
        assertEquals(NewBetActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void newBetTotalsAndSavesABetCheckedAgainstDrawnDraws() throws Exception {
        MainActivity main = openMain();
        int[] six = six(128);
        int special = server.row("draw", 128).getInt("rs");
        // Five drawn numbers plus the special as legs, with the first drawn number as the banker.
        int[] legs = {six[1], six[2], six[3], six[4], six[5], special};
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        db.insertFavouriteNumber(new FavouriteNumber(list(new int[] {six[0]}), BitwiseNumber.valueOf(new int[] {six[0]}),
                list(legs), BitwiseNumber.valueOf(legs), 6, 4));
        db.close();
        openBetRecords(main);
        // This tab on Bet Records starts NewBetActivity for a result.
        tab(main, 3);
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        NewBetActivity newBet = start(NewBetActivity.class, add);

        TextView total = newBet.findViewById(R.id.total_amount);
        View save = newBet.findViewById(R.id.save);
        save.performClick();
        // Saving with no numbers picked is refused with a warning.
        assertEquals(app.getString(R.string.warning_not_enough_numbers), ShadowToast.getTextOfLatestToast());
        tap(newBet.findViewById(R.id.number_picker), six);
        // Six picked numbers make one combination, giving $10.
        assertEquals("$10", total.getText().toString());
        assertFalse(((HexaTextView) newBet.findViewById(R.id.unit_bet)).isOptionsIndicatorShown());

        tab(newBet, 3);
        ListView favourites = newBet.findViewById(R.id.listview);
        assertEquals(1, favourites.getCount());
        // The favourite loads 1 banker and 6 legs. Choosing 5 of the 6 legs gives 6 combinations,
        // which at $10 each makes $60.
        favourites.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, newBet.findViewById(R.id.scroll_container).getVisibility());
        assertEquals("$60", total.getText().toString());
        newBet.findViewById(R.id.unit_bet).performClick();
        option(0);
        // Unit option 0 gives $30, that is $5 a combination, matching getUnitBet 5 below.
        assertEquals("$30", total.getText().toString());
        newBet.findViewById(R.id.multiple_draws).performClick();
        option(1);
        // Draw option 1 gives $150, five times $30, matching draws 128 to 132 below.
        assertEquals("$150", total.getText().toString());
        newBet.findViewById(R.id.start_draw_no).performClick();
        option(3);
        ((CheckBox) newBet.findViewById(R.id.add_to_favourite)).setChecked(true);
        save.performClick();
        assertEquals(app.getString(R.string.new_bet_inserted_success), ShadowToast.getTextOfLatestToast());
        assertTrue(newBet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(newBet).getResultCode());

        db.open();
        List<Bet> bets = db.getWonBets();
        assertEquals(ids(bets.get(0)), ids(db.getAvailableBets()));
        // Still one favourite after saving with the favourite box checked.
        assertEquals(1, db.getFavouriteNumbers().size());
        db.close();
        Bet bet = bets.get(0);
        assertEquals(list(new int[] {six[0]}), bet.getBanker());
        assertEquals(6, bet.getNumOfLeg());
        assertEquals(5, bet.getUnitBet());
        assertEquals(128, bet.getFromDrawId());
        assertEquals(132, bet.getToDrawId());
        // Draws 128–130 are drawn, so 3 of the 5 draws are checked, and the bet counts as both won
        // and available.
        assertEquals(3, bet.getNumOfDrawsChecked());
        assertTrue(bet.hasBetPrize(128));
    }

    @Test
    public void betResultShowsWinsOrAllDrawsAndMarksPrizesCollected() throws Exception {
        MainActivity main = openMain();
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // A bet on draw 128's numbers over the 3 draws 127–129.
        save(db, bet(1, new int[0], six(128), 1), 127, 3);
        db.close();
        openBetRecords(main);
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("mode", 0));
        BetResultActivity result = start(BetResultActivity.class, next);
        run(500);

        ListView draws = result.getWindow().getDecorView().findViewWithTag("list");
        TextView header = result.getWindow().getDecorView().findViewWithTag("header");
        // The header gives the start draw's date, whether all draws are drawn, and how many won.
        assertEquals("Bet on 3 draws from draw " + server.row("draw", 127).getString("da") + ": All draws drawn\n1 draw won",
                header.getText().toString());
        // Two rows on the first tab, with the won draw 128 at position 1.
        assertEquals(2, draws.getCount());
        View row = draws.getAdapter().getView(1, null, draws);
        assertEquals(128, ((Draw) draws.getItemAtPosition(1)).getId());
        // One first-prize unit, and p1 as the total prize with grouping commas.
        assertEquals("1.0", text(row, R.id.bet_winning_unit_1));
        assertEquals(String.format("$%,d", server.row("draw", 128).getInt("p1")), text(row, R.id.bet_total_prize));
        assertEquals(app.getString(R.string.bet_prize_not_collected), text(row, R.id.bet_prize_status));
        tab(result, 1);
        run(300);
        // The second tab lists 4 rows and the first tab again 2; each run lets the list reload.
        assertEquals(4, draws.getCount());
        tab(result, 0);
        run(300);
        assertEquals(2, draws.getCount());

        // A click followed by option 0 marks the prize collected and broadcasts a widget update.
        // The long press with option 0 below turns it back to uncollected.
        draws.performItemClick(row, 1, 1);
        option(0);
        assertEquals(app.getString(R.string.bet_prize_collected), text(row, R.id.bet_prize_status));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        db.open();
        assertEquals(0, db.getBetPrizeNotCollected());
        db.close();
        draws.getOnItemLongClickListener().onItemLongClick(draws, row, 1, 1);
        option(0);
        assertEquals(app.getString(R.string.bet_prize_not_collected), text(row, R.id.bet_prize_status));
        db.open();
        assertEquals(1, db.getBetPrizeNotCollected());
        db.close();
        result.findViewById(R.id.back_button).performClick();
        assertTrue(result.isFinishing());
    }

    private void assertPrize(AppSQLiteData db, Bet bet, int[] units, int prize) {
        // Loads draw 128 with the bet attached and counts winning units for each of the seven
        // prize ranks.
        Draw draw = (Draw) db.getDraws(128, 128, bet).get(0);
        draw.analyzeBet();
        DrawPrizeWinningUnit winning = draw.getDrawPrizeWinningUnit();
        int[] got = new int[7];
        for (int i = 0; i < 7; i++) got[i] = winning.getWinningUnitForPrize(i + 1);
        assertArrayEquals(units, got);
        // Total prize for a unit of 10, formatted with grouping commas.
        assertEquals(String.format("$%,d", prize), winning.getPrizeString(draw.getDrawPrize(), 10));
    }

    private Bet save(AppSQLiteData db, Bet bet, int from, int numOfDraws) throws Exception {
        // Sets the bet's range from the start draw's date on the server, then checks and stores
        // it. The stored copy is taken as the bet with the highest id across available and ended
        // bets.
        bet.setAvailableDraw(from, server.row("draw", from).getString("da"), numOfDraws);
        assertTrue(db.checkAndSaveBetResult(bet));
        List<Bet> all = db.getAvailableBets();
        all.addAll(db.getEndedBets());
        Bet saved = all.get(0);
        for (Bet b : all) if (b.getId() > saved.getId()) saved = b;
        return saved;
    }

    private static Bet bet(int method, int[] banker, int[] selected, long numComb) {
        // Method 4 takes bankers and legs, and any other method takes one selection; both use a
        // unit of 10.
        return method == 4 ? new Bet(list(banker), BitwiseNumber.valueOf(banker), list(selected), BitwiseNumber.valueOf(selected), numComb, 4, 10)
                : new Bet(list(selected), BitwiseNumber.valueOf(selected), numComb, method, 10);
    }

    private static List<Integer> ids(Object... bets) {
        List<Integer> ids = new ArrayList<>();
        for (Object bet : bets) {
            // Accepts a mix of bets and lists of bets, and sorts the ids so the comparisons ignore
            // order.
            if (bet instanceof List) for (Object b : (List<?>) bet) ids.add(((Bet) b).getId());
            else ids.add(((Bet) bet).getId());
        }
        ids.sort(null);
        return ids;
    }

    private int[] six(int drawId) throws Exception {
        // Each number in rx is wrapped in braces. Dropping '{' and splitting on '}' yields them in
        // order; for example, "{3}{11}" becomes [3, 11].
        String[] rx = server.row("draw", drawId).getString("rx").replace("{", "").split("\\}");
        int[] six = new int[rx.length];
        for (int i = 0; i < rx.length; i++) six[i] = Integer.parseInt(rx[i]);
        return six;
    }

    private static void openBetRecords(MainActivity main) {
        // Menu item 6 opens the bet records list.
        int position = Menu.indexOf(Menu.getMenuItem(6));
        ((ListView) main.findViewById(R.id.menu_list)).performItemClick(null, position, position);
    }

    private static void swipeRight(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // Down at x=20 and up at x=400 within 100ms: 380px of flat rightward travel, above both
        // swipe thresholds.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 300, 0));
    }
}
