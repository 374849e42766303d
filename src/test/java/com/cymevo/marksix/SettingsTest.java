/*
 * Drives SettingsActivity through its option dialogs and checks what reaches the shared
 * preferences, the daily alarm and the localized main screen. Settings is opened for result from
 * the main menu's settings row. Each return is simulated by giving main a cancelled result and
 * running pending work. After that, main is expected to reschedule or cancel the alarm and apply
 * the chosen language. The second test compares the menu, title and selection-bar strings with
 * ones taken from a context built for each Chinese locale.
 */
package com.cymevo.marksix;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.widget.HexaTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsAreKeptAndTheAlarmFollowsThem() throws Exception {
        MainActivity main = openMain();
        SettingsActivity settings = openSettings(main);
        HexaTextView drawResult = settings.findViewById(R.id.draw_result_alert);
        HexaTextView prize = settings.findViewById(R.id.remind_bet_if_prize_exceeds);
        HexaTextView remains = settings.findViewById(R.id.remind_bet_available_draw_remains);
        HexaTextView time = settings.findViewById(R.id.bet_reminder_time);
        assertEquals(app.getString(R.string.english), text(settings, R.id.language));
        // The defaults are English, the draw-result alert on, and 18:00.
        assertEquals(app.getString(R.string.on), drawResult.getText().toString());
        assertEquals("18:00", time.getText().toString());

        choose(drawResult, 1);
        choose(prize, 0);
        // With the prize reminder at option 0, the time shows no options indicator. The indicator
        // returns once the draws-remaining reminder is set.
        assertFalse(time.isOptionsIndicatorShown());
        choose(remains, 4);
        // Option 4 of draws remaining is expected to mean three draws, stored as 3.
        assertEquals(app.getString(R.string.bet_available_draw_remains_n_draws, 3), remains.getText().toString());
        assertTrue(time.isOptionsIndicatorShown());
        choose(time, 8);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(pref.getBoolean(UserPreference.NOTIFICATION_DRAW_RESULT, true));
        assertTrue(pref.getBoolean(UserPreference.NOTIFICATION_NEXT_DRAW_JACKPOT, false));
        // Prize option 0 is stored as -1, and time option 8 as 8.
        assertEquals(-1, pref.getInt(UserPreference.NOTIFICATION_BET_REMINDER, 0));
        assertEquals(3, pref.getInt(UserPreference.NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER, 0));
        assertEquals(8, pref.getInt(UserPreference.ALARM_NOTIFICATION_TIME, 0));
        assertEquals("en", pref.getString(UserPreference.LOCALE, null));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is read only after main receives the result.
        returnTo(main);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm is expected at 08:00 local time and in the future. It wakes the device and
        // repeats every 24 hours.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());

        settings = openSettings(main);
        // Setting draws remaining to option 0 while the prize reminder is off hides the time
        // indicator, and main is then expected to leave no alarm scheduled.
        choose(settings.findViewById(R.id.remind_bet_available_draw_remains), 0);
        assertFalse(((HexaTextView) settings.findViewById(R.id.bet_reminder_time)).isOptionsIndicatorShown());
        settings.onBackPressed();
        returnTo(main);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void chineseScriptsShowOnReturn() throws Exception {
        MainActivity main = openMain();
        int settingsRow = Menu.indexOf(Menu.getMenuItem(Menu.MENU_SETTINGS));
        for (Locale locale : new Locale[] {Locale.TAIWAN, Locale.CHINA}) {
            SettingsActivity settings = openSettings(main);
            // Option 1 selects Locale.TAIWAN and option 2 selects Locale.CHINA. Identity
            // comparison works here because both are shared Locale constants.
            choose(settings.findViewById(R.id.language), locale == Locale.TAIWAN ? 1 : 2);
            settings.onBackPressed();
            returnTo(main);
            run(300);
            Configuration config = new Configuration();
            config.setLocale(locale);
            // The configuration context supplies the expected strings for the locale without
            // changing the app's own configuration.
            Context script = app.createConfigurationContext(config);
            assertEquals(script.getString(R.string.menu_item_settings), row(main.findViewById(R.id.menu_list), settingsRow, R.id.title));
            assertEquals(script.getString(R.string.menu_item_next_draw), text(main, R.id.navigation_title));
            AbsListView bar = (AbsListView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
            assertEquals(script.getString(R.string.menu_item_quick_check), row(bar, 0, R.id.label));
        }
    }

    private SettingsActivity openSettings(MainActivity main) {
        click(main.findViewById(R.id.menu_list), Menu.indexOf(Menu.getMenuItem(Menu.MENU_SETTINGS)));
        // Settings is started for result, so its intent is read from the for-result queue.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        // The application's started-activity queue is also popped, so a later read of it does not
        // return this start.
        shadowOf(app).getNextStartedActivity();
        return start(SettingsActivity.class, next.intent);
    }

    private static void returnTo(MainActivity main) throws InterruptedException {
        // Simulates settings closing with RESULT_CANCELED, then runs 300 ms of pending work so
        // main can react.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_CANCELED, null);
        run(300);
    }

    private static void choose(HexaTextView button, int position) {
        button.performClick();
        // Picks the given position in the list of the dialog that the click opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.listview), position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(AbsListView list, int position, int id) {
        // Builds the row from the adapter with a null convert view, so it works for rows that have
        // not been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
