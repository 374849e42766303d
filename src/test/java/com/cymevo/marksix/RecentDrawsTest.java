/*
 * Opens recent draws from the menu and checks how the selection-bar option, stored in preferences,
 * decides which draws are listed. Twenty draws are listed by default and ten after option 0. After
 * option 4, the list holds the earlier draws sharing draw 131's dn value. The test also shows an
 * option dialog right after hiding one and checks that the second still closes.
 */
package com.cymevo.marksix;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.util.OptionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecentDrawsTest extends AppTestBase {

    /**
     * Builds every row from the adapter with a null convert view, so all aliases are read even if
     * the list has not laid out that many children.
     */
    private static List<String> aliases(ListView list) {
        List<String> aliases = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView alias = list.getAdapter().getView(i, null, list).findViewById(R.id.alias);
            aliases.add(alias.getText().toString());
        }
        return aliases;
    }

    private void choose(MainActivity main, int option) {
        // Opens the dialog from the first selection-bar tile, expects five choices, picks one by
        // position and expects the dialog to close.
        click((GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView options = dialog.findViewById(R.id.listview);
        assertEquals(5, options.getAdapter().getCount());
        click(options, option);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listsRecentDrawsAndKeepsTheChosenOption() throws Exception {
        MainActivity main = openMain();
        click((ListView) main.findViewById(R.id.menu_list), 1);
        ListView list = main.findViewById(R.id.listview);
        List<String> shown = aliases(list);
        // By default there are 20 rows, from draw 130 down to draw 111.
        assertEquals(20, shown.size());
        assertTrue(shown.get(0).endsWith(server.row("draw", 130).getString("da")));
        assertTrue(shown.get(19).endsWith(server.row("draw", 111).getString("da")));

        choose(main, 0);
        // Option 0 stores 10, and the list shrinks to draws 130 to 121.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("preference_num_draws_shown_in_history", 0));
        shown = aliases((ListView) main.findViewById(R.id.listview));
        assertEquals(10, shown.size());
        assertTrue(shown.get(9).endsWith(server.row("draw", 121).getString("da")));
        GridView bar = (GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
        TextView label = bar.getAdapter().getView(0, null, bar).findViewById(R.id.label);
        assertEquals(String.format(app.getString(R.string.menu_sub_item_option_recent_draws), 10), label.getText().toString());

        choose(main, 4);
        // Option 4 stores -1, and the list is expected to hold only earlier draws whose dn equals
        // draw 131's.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("preference_num_draws_shown_in_history", 0));
        int drawNo = server.row("draw", 131).getInt("dn");
        List<String> same = new ArrayList<>();
        // Walks ids downward so the expected aliases come out in the same newest-first order as
        // the rows.
        for (int id = 130; id >= 1; id--) {
            JSONObject draw = server.row("draw", id);
            if (draw.getInt("dn") == drawNo) same.add(draw.getString("da"));
        }
        shown = aliases((ListView) main.findViewById(R.id.listview));
        assertEquals(same.size(), shown.size());
        for (int i = 0; i < same.size(); i++) assertTrue(shown.get(i).endsWith(same.get(i)));

        // a dialog shown right after another was hidden still closes when asked
        bar = (GridView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
        click(bar, 0);
        OptionDialog.hide();
        click(bar, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        // Lets queued main-thread work run between showing the second dialog and hiding it.
        run(100);
        OptionDialog.hide();
        assertFalse(second.isShowing());
    }
}
