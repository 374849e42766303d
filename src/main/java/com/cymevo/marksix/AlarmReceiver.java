/*
 * Posts daily reminder notifications from the local draw database, driven by a repeating
 * RTC_WAKEUP alarm. setAlarm schedules the alarm at the preferred hour, or cancels it when both
 * reminder preferences are negative. cancelAlarm rebuilds a PendingIntent with the same request
 * code and target, so AlarmManager can match and remove the alarm. On each firing, onReceive opens
 * the database and checks the multiple-draws reminder against a window after the last draw's
 * stop-selling time. It then checks the first-prize estimate against a threshold and closes the
 * database.
 */
package com.cymevo.marksix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Draw;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Shared by setAlarm and cancelAlarm, so both address the same PendingIntent.
     */
    private static final int REQUEST_ALARM = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppNotification appNotification = new AppNotification(context);
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();

        Draw lastDraw = appSQLiteData.getLastDraw();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // bet for multiple draws
        if (pref.getInt("preference_notification_bet_multiple_draws_reminder", -1) >= 0) {
            // Both times are epoch seconds, with the last draw's date read as a Hong Kong calendar
            // date.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
            int currentTime = (int) (calendar.getTimeInMillis() / 1000);

            // Midnight of the last draw date plus the stop-selling offset in minutes. For example,
            // 1290 minutes gives 21:30 that day. Leftover milliseconds are dropped by the
            // division.
            calendar.set(lastDraw.getYear(), lastDraw.getMonth() - 1, lastDraw.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.MINUTE, lastDraw.getStopSellingTime());
            int drawTime = (int) (calendar.getTimeInMillis() / 1000);

            // check draw time < x < next 24.5 hours
            if (currentTime > drawTime && currentTime - drawTime < (86400 + 1800)) {
                int multipleDrawsReminder = pref.getInt("preference_notification_bet_multiple_draws_reminder", -1);
                // Zero and positive settings query with different boolean flags. Either way, a
                // notification needs at least one matching bet.
                if (multipleDrawsReminder == 0) {
                    int count = appSQLiteData.getNumOfBetsAvailableDrawsLessThanOrEqualToNDraws(multipleDrawsReminder, false, true);
                    if (count > 0) {
                        appNotification.showMultipleDrawsReminder(multipleDrawsReminder);
                    }
                } else if (multipleDrawsReminder > 0) {
                    int count = appSQLiteData.getNumOfBetsAvailableDrawsLessThanOrEqualToNDraws(multipleDrawsReminder, true, true);
                    if (count > 0) {
                        appNotification.showMultipleDrawsReminder(multipleDrawsReminder);
                    }
                }
            }
        }

        // estimated 1st prize bet reminder
        if (pref.getInt("preference_notification_bet_reminder", 0) >= 0) {
            Draw nextDraw = appSQLiteData.getNextDraw();
            // Fires when the threshold is at most the estimate. A 20000000 threshold against an
            // 18000000 estimate posts nothing.
            if (pref.getInt("preference_notification_bet_reminder", 0) <= nextDraw.getEstimatedPrize1()) {
                appNotification.showBetReminder();
            }
        }

        appSQLiteData.close();
    }

    public void setAlarm(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Both reminders are off, so the alarm is removed rather than scheduled.
        if (pref.getInt("preference_notification_bet_reminder", 0) < 0 &&
            pref.getInt("preference_notification_bet_multiple_draws_reminder", -1) < 0) {
            cancelAlarm(context);
        } else {
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent, so setRepeating replaces any
            // earlier schedule instead of adding a second alarm.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            // HOUR and AM_PM together give local midnight today. The preferred hour, 18 by
            // default, is then added to reach 18:00.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.AM_PM, 0);
            calendar.add(Calendar.HOUR, pref.getInt("preference_alarm_notification_time", 18));
            long startTime = calendar.getTimeInMillis();
            long currentTime = System.currentTimeMillis();
            // One day in milliseconds, 86400000, so the alarm repeats at the same wall-clock time.
            long interval = 24 * 3600 * 1000;

            // If the time has already passed today, the first firing moves to tomorrow. At 19:05
            // with the default, it starts at 18:00 tomorrow.
            if (currentTime > startTime) {
                calendar.add(Calendar.DATE, 1);
                startTime = calendar.getTimeInMillis();
            }

            // RTC type calendar based time, ELAPSED_REALTIME type clock time elapsed since the device's boot
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, alarmPendingIntent);
        }
    }

    public void cancelAlarm(Context context) {
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent before the alarm and
        // the intent itself are both cancelled.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        mAlarmManager.cancel(alarmPendingIntent);
        alarmPendingIntent.cancel();
    }
}
