/*
 * Robolectric test of each notification kind. For each one it looks up the posted notification by
 * id, inflates the custom content view to read its title, and checks that the tap intent opens
 * MainActivity with the expected menu and sub states.
 */
package com.cymevo.marksix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AppNotificationTest extends AppTestBase {

    /**
     * For a state of -1, the intent either lacks that extra or holds -1, because -1 is the default
     * passed to getIntExtra.
     */
    private Notification shown(int id, String title, int menu, int sub) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals(title, ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.title)).getText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(menu, tap.getIntExtra("menu_state", -1));
        assertEquals(sub, tap.getIntExtra("sub_state", -1));
        return n;
    }

    @Test
    public void eachNoticeShowsItsTextAndOpensItsMenuState() {
        AppNotification notices = new AppNotification(app);
        // Seven numbers, of which the last, 49, is expected in the special-number view.
        notices.showDrawResult("25/001", new int[] {3, 11, 19, 27, 35, 43, 49});
        Notification result = shown(1, String.format(app.getString(R.string.notification_draw_result), "25/001"), -1, -1);
        assertEquals("49", ((TextView) result.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.number_sp)).getText());
        notices.showNextDrawJackPot("25/002", 2, "$50,000,000");
        shown(2, String.format(app.getString(R.string.notification_next_draw_info_title),
                "25/002 " + com.cymevo.marksix.util.Draw.getDayOfWeekString(app, 2)), -1, -1);
        notices.showNextDrawDateAmendment("01/02/2025", 6);
        shown(4, app.getString(R.string.notification_next_draw_amendment_title), -1, -1);
        notices.showBetPrize();
        // Only the win reminder (6, 30) and the multiple-draws reminder (6, 31) open a menu state.
        // The ids checked are 1, 2, 4, 8, 32 and 64.
        shown(8, app.getString(R.string.notification_win_reminder_title), 6, 30);
        notices.showMultipleDrawsReminder(3);
        Notification draws = shown(32, app.getString(R.string.notification_multiple_draws_reminder_title), 6, 31);
        String text = ((TextView) draws.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.message)).getText().toString();
        // The DRWCNT token in the content string is replaced by the draw count, 3.
        assertEquals(app.getString(R.string.notification_multiple_draws_reminder_content).replace("DRWCNT", "3"), text);
        notices.showNotification(64, "Title", "Hello");
        shown(64, "Title", -1, -1);
        // Posting later notices must leave the pending intents of earlier ones uncancelled.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            assertFalse(shadowOf(n.contentIntent).isCanceled());
        }
    }
}
