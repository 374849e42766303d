/*
 * Robolectric test that opens About from the main menu and checks its four section titles, the app
 * text with name, version and company filled in, the privacy-policy group opening a browser, and
 * full-screen mode.
 */
package com.cymevo.marksix;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cymevo.marksix.util.Menu;

import com.cymevo.marksix.util.SystemAdvisor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutFillsItsSectionsAndPrivacyPolicyOpensTheBrowser() throws Exception {
        MainActivity main = openMain();
        ListView menu = main.findViewById(R.id.menu_list);
        // Looks up the About row by its menu index instead of a fixed position.
        int row = Menu.indexOf(Menu.getMenuItem(Menu.MENU_ABOUT));
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, intent);

        ExpandableListView list = about.findViewById(R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int[] titles = {R.string.about_app_title, R.string.about_disclaimer_title,
                R.string.about_play_responibly_title, R.string.privacy_policy};
        assertEquals(titles.length, adapter.getGroupCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app.getString(titles[i]), adapter.getGroup(i));
        }
        assertTrue(list.isGroupExpanded(0));
        String content = (String) adapter.getChild(0, 0);
        assertTrue(content.contains(app.getString(R.string.app_name) + " (version 1.0)"));
        assertTrue(content.contains(app.getString(R.string.company_name)));
        // (?s) lets '.' cross line breaks, so a leftover upper-case token on any line of the text
        // fails the check.
        assertFalse(content.matches("(?s).*(APP_NAME|COMPANY_NAME|VERSION_NAME).*"));

        // Clicks go by flat list position, so the group's packed position is converted first; the
        // group index is passed as the id.
        int privacy = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        list.performItemClick(adapter.getGroupView(3, false, null, list), privacy, 3);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.vendor-site.example/marksix/privacy_policy.html"), browser.getData());
        // Tapping the privacy group opens the browser on the policy address and leaves the group
        // collapsed.
        assertFalse(list.isGroupExpanded(3));

        // full screen on a theme with no action bar
        SystemAdvisor.setWholeFullScreen(about);
        // Checks the window flag directly, since this theme has no action bar to hide.
        assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
