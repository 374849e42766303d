/*
 * Checks the daily alarm that main schedules and the reminder notifications posted when it fires.
 * Each test moves draw 130's date on the test server and opens main so the alarm is set. It then
 * stores a bet on numbers 1 to 6 and fires the scheduled alarm through Robolectric. Reminder
 * settings in the default shared preferences decide which notifications are expected.
 */
package com.cymevo.marksix;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BitwiseNumber;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderAlarmTest extends AppTestBase {

    private void saveBet(int fromDrawId, int numDraws) {
        // Stores one bet on numbers 1 to 6 that runs numDraws draws from fromDrawId, with an empty
        // alias.
        Bet bet = new Bet(Arrays.asList(1, 2, 3, 4, 5, 6), BitwiseNumber.valueOf(new int[] {1, 2, 3, 4, 5, 6}), 1, Bet.SINGLE, 10);
        bet.setAvailableDraw(fromDrawId, "", numDraws);
        AppSQLiteData db = new AppSQLiteData(app);
        db.open();
        db.checkAndSaveBetResult(bet);
        db.close();
    }

    private String text(Notification notification, int id) {
        // Reads a text view from the notification's remote content view, inflated into a throwaway
        // FrameLayout.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void mainSetsTheDailyAlarmWhichPostsBothReminders() throws Exception {
        // the last draw's stop-selling time (21:15 HK) must lie within the 24.5 h before now
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Hong_Kong"));
        // The draw is dated yesterday before 21:30 and today otherwise. At 10:00, yesterday's
        // 21:15 is 12 h 45 min back; at 21:29 it is 24 h 14 min back; at 22:00, today's 21:15 is
        // 45 min back.
        LocalDate day = now.toLocalTime().isBefore(LocalTime.of(21, 30)) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
        // dy takes the year's last two digits, matching the 20yy dates used elsewhere.
        server.change("draw", 130, "dy", day.getYear() % 100);
        server.change("draw", 130, "dm", day.getMonthValue());
        server.change("draw", 130, "dd", day.getDayOfMonth());
        openMain();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The alarm must fall within the next 24 hours.
        assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("preference_notification_bet_multiple_draws_reminder", 1).commit();
        // A bet from draw 129 over three draws covers draws 129 to 131, so it still has draw 131
        // ahead.
        saveBet(129, 3);
        alarms.fireAlarm(alarm);
        run(200);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification bet = shadowOf(nm).getNotification(AppNotification.NOTIFICATION_BET_REMINDER);
        Notification draws = shadowOf(nm).getNotification(AppNotification.NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER);
        assertEquals(31, shadowOf(bet.contentIntent).getSavedIntent().getIntExtra("sub_state", -1));
        assertFalse(text(bet, R.id.message).contains("ESTPZ1"));
        assertEquals(app.getString(R.string.notification_multiple_draws_reminder_title), text(draws, R.id.title));
        assertFalse(text(draws, R.id.message).contains("DRWCNT"));
    }

    @Test
    public void remindersFollowTheirSettings() throws Exception {
        // Here draw 130 is dated two days back in Hong Kong time.
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Hong_Kong")).minusDays(2);
        server.change("draw", 130, "dm", day.getMonthValue());
        server.change("draw", 130, "dd", day.getDayOfMonth());
        server.change("draw", 130, "dy", day.getYear() % 100);
        openMain();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("preference_notification_bet_multiple_draws_reminder", 0)
                .putInt("preference_notification_bet_reminder", 60000000).commit();
        saveBet(128, 3);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        run(200);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(nm).getNotification(AppNotification.NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER));
        assertNull(shadowOf(nm).getNotification(AppNotification.NOTIFICATION_BET_REMINDER));
    }
}
