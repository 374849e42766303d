/*
 * Exercises three screens, answering their option dialogs by position. On quick picks, entries are
 * generated, replaced, favourited, removed and saved as bets. On quick check, too few numbers or
 * bankers raise warnings, and a valid banker bet opens the bet-result screen. On the favourites
 * tab, stored numbers are listed, checked and deleted. Stored bets and favourites are read back
 * through AppSQLiteData, which is opened and closed around each use, and compared with draw rows
 * from the test server.
 */
package com.cymevo.marksix;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.FavouriteNumber;
import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.util.QuickPickLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickPickCheckTest extends AppTestBase {

    @After
    public void closeOptions() {
        OptionDialog.hide();
    }

    @Test
    public void quickPickGeneratesEditsAndSavesEntriesAsBets() throws Exception {
        MainActivity main = openMain();
        tab(main, 1);
        // The QuickPickLayout controller is kept as the tag of its root view.
        QuickPickLayout picks = (QuickPickLayout) main.findViewById(R.id.quick_pick_layout).getTag();
        GridView list = main.findViewById(R.id.list);
        TextView save = main.findViewById(R.id.save);
        assertEquals(View.GONE, save.getVisibility());
        main.findViewById(R.id.num_quick_pick).performClick();
        // Option position 2 is expected to give three entries, as asserted after generate.
        option(2);
        main.findViewById(R.id.generate).performClick();
        assertEquals(3, picks.getCount());
        // Entries start in a loading state and are expected to have settled after the 1100 ms run.
        assertTrue(picks.export().get(0).isLoading());
        run(1100);
        assertFalse(picks.export().get(0).isLoading());
        assertEquals(app.getString(R.string.save) + " (3)", save.getText().toString());
        assertEquals(app.getString(R.string.retry), ((TextView) main.findViewById(R.id.generate)).getText().toString());
        for (FavouriteNumber pick : picks.export()) {
            assertEquals(1, pick.getBetMethod());
            // The set size catches a repeated number, so each entry must hold six distinct numbers
            // from 1 to 49.
            assertEquals(6, new HashSet<>(pick.getSelected()).size());
            for (int n : pick.getSelected()) assertTrue(n >= 1 && n <= 49);
        }

        FavouriteNumber first = picks.export().get(0);
        FavouriteNumber second = picks.export().get(1);
        list.performItemClick(null, 0, 0);
        option(1);
        // Option 1 on entry 0 must replace that entry with a different object, while entry 1 stays
        // the very same instance.
        assertNotEquals(first, picks.export().get(0));
        assertSame(second, picks.export().get(1));
        // The long-click listener is called directly. Its option 0 favourites entry 1, which is
        // why the database later holds exactly that entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        option(0);
        assertEquals(app.getString(R.string.added_to_favourite), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 2, 2);
        // Option 2 on the third entry removes it, leaving two entries and a save count of two.
        option(2);
        assertEquals(2, picks.getCount());
        assertEquals(app.getString(R.string.save) + " (2)", save.getText().toString());

        main.findViewById(R.id.start_draw_no).performClick();
        // With start-draw option 1 and multiple-draws option 1, each saved bet is expected to run
        // from draw 130 to draw 134, five draws, with one draw checked so far.
        option(1);
        main.findViewById(R.id.multiple_draws).performClick();
        option(1);
        save.performClick();
        assertEquals(app.getString(R.string.quick_pick_inserted_success), ShadowToast.getTextOfLatestToast());

        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        assertEquals(1, db.getFavouriteNumbers().size());
        assertEquals(second, db.getFavouriteNumbers().get(0));
        List<Bet> bets = db.getAvailableBets();
        db.close();
        assertEquals(2, bets.size());
        for (Bet bet : bets) {
            assertEquals(130, bet.getFromDrawId());
            assertEquals(134, bet.getToDrawId());
            assertEquals(10, bet.getUnitBet());
            assertEquals(1, bet.getNumOfDrawsChecked());
            // Each stored bet must map back to one of the remaining entries through
            // FavouriteNumber equality.
            assertTrue(picks.export().contains(new FavouriteNumber(bet)));
        }

        // banker and leg entries, all at once or one again, have one banker and six legs
        picks.setMode(QuickPickLayout.BANKER_LEG);
        picks.generateAll();
        picks.generate(0);
        for (FavouriteNumber pick : picks.export()) {
            assertEquals(1, pick.getNumOfBanker());
            assertEquals(6, pick.getNumOfLeg());
            // Choosing five of the six legs to go with the single banker gives 6 combinations.
            assertEquals(6, pick.getNumComb());
        }
    }

    @Test
    public void quickCheckWarnsOnTooFewNumbersOrBankersAndShowsTheResult() throws Exception {
        MainActivity main = openMain();
        tab(main, 0);
        View picker = main.findViewById(R.id.number_picker);
        View check = main.findViewById(R.id.check);
        // These are draw 128's six numbers, so a complete bet built from them matches that draw.
        int[] six = six(128);
        tap(picker, six[0], six[1], six[2], six[3], six[4]);
        check.performClick();
        assertEquals(app.getString(R.string.warning_not_enough_numbers), ShadowToast.getTextOfLatestToast());
        // Tab 1 is entered holding six numbers, which is expected to fall short of the
        // multiple-bet minimum.
        tap(picker, six[5]);
        tab(main, 1);
        check.performClick();
        assertEquals(app.getString(R.string.warning_not_reached_min_multiple), ShadowToast.getTextOfLatestToast());
        tab(main, 2);
        tap(picker, six[5], six[0], six[1], six[2], six[3], six[4]);
        check.performClick();
        assertEquals(app.getString(R.string.warning_not_enough_bankers), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // After this, the bet is expected to carry six[0] as its only banker and the other five
        // numbers as legs.
        tap(picker, six[0], six[0]);
        ((CheckBox) main.findViewById(R.id.add_to_favourite)).setChecked(true);
        check.performClick();
        assertEquals(app.getString(R.string.added_to_favourite), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BetResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", 0));
        Bet bet = next.getParcelableExtra("bet");
        assertEquals(Arrays.asList(six[0]), bet.getBanker());
        assertEquals(Arrays.asList(six[1], six[2], six[3], six[4], six[5]), bet.getLeg());
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        // The favourite saved from this banker bet is stored with bet method 4.
        assertEquals(4, db.getFavouriteNumbers().get(0).getBetMethod());
        db.close();

        BetResultActivity result = start(BetResultActivity.class, next);
        run(500);
        ListView draws = result.getWindow().getDecorView().findViewWithTag("list");
        // Position 0 of the result list is not a draw row, so four positions mean three matched
        // draws and a header ending "3 draws matched".
        int wins = draws.getCount() - 1;
        assertTrue(wins >= 1);
        TextView header = result.getWindow().getDecorView().findViewWithTag("header");
        assertTrue(header.getText().toString().endsWith(wins == 1 ? "1 draw matched" : wins + " draws matched"));
        View row = rowOf(draws, 128);
        // One banker with five legs makes a single line equal to draw 128's six numbers. So one
        // first-division unit is expected, with the p1 prize as the total.
        assertEquals("1.0", text(row, R.id.bet_winning_unit_1));
        assertEquals(" - ", text(row, R.id.bet_winning_unit_2));
        assertEquals(String.format("$%,d", server.row("draw", 128).getInt("p1")), text(row, R.id.bet_total_prize));
        assertEquals(View.GONE, row.findViewById(R.id.bet_prize_status).getVisibility());
    }

    @Test
    public void favouriteNumbersAreListedCheckedAndDeleted() throws Exception {
        MainActivity main = openMain();
        tab(main, 0);
        tab(main, 3);
        View mask = main.findViewById(R.id.empty_list_mask);
        // The empty tab shows a mask with the no-favourites text.
        assertEquals(app.getString(R.string.no_favourites), text(mask, R.id.text));

        int[] six = six(128);
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        db.insertFavouriteNumber(new FavouriteNumber(list(six), BitwiseNumber.valueOf(six), 1, 1));
        // The second favourite holds seven numbers: draw 128's six plus its special number.
        int[] seven = {six[0], six[1], six[2], six[3], six[4], six[5], server.row("draw", 128).getInt("rs")};
        db.insertFavouriteNumber(new FavouriteNumber(list(seven), BitwiseNumber.valueOf(seven), 7, 2));
        db.close();
        tab(main, 0);
        tab(main, 3);
        assertNull(main.findViewById(R.id.empty_list_mask));
        ListView favourites = main.getWindow().getDecorView().findViewWithTag("favourite_list");
        assertEquals(2, favourites.getCount());
        FavouriteNumber top = (FavouriteNumber) favourites.getItemAtPosition(0);
        // The favourite stored with bet method 2 is expected at the top, although it was inserted
        // second.
        assertEquals(2, top.getBetMethod());

        favourites.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BetResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mode", 0));
        // Clicking the top favourite passes its seven numbers to the bet-result screen in mode 1.
        assertEquals(list(seven), ((Bet) next.getParcelableExtra("bet")).getSelected());

        longPress(favourites, 0);
        option(0);
        assertEquals(app.getString(R.string.favourite_deleted_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.getCount());
        // Deleting the top favourite leaves the one with bet method 1. Deleting that too brings
        // back the mask and empties the table.
        assertEquals(1, ((FavouriteNumber) favourites.getItemAtPosition(0)).getBetMethod());
        longPress(favourites, 0);
        option(0);
        assertNotNull(main.findViewById(R.id.empty_list_mask));
        db.open();
        assertTrue(db.getFavouriteNumbers().isEmpty());
        db.close();
    }

    private int[] six(int drawId) throws Exception {
        // Uses the same brace parsing, so "{4}{17}" gives 4 and 17, and the array length follows
        // the count of braced values.
        String[] rx = server.row("draw", drawId).getString("rx").replace("{", "").split("\\}");
        int[] six = new int[rx.length];
        for (int i = 0; i < rx.length; i++) six[i] = Integer.parseInt(rx[i]);
        return six;
    }

    private static View rowOf(ListView list, int drawId) {
        // Starts at position 1 because position 0 is not a Draw. A missing draw fails the test
        // with an AssertionError.
        for (int i = 1; i < list.getCount(); i++) {
            if (((Draw) list.getItemAtPosition(i)).getId() == drawId) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row for draw " + drawId);
    }
}
