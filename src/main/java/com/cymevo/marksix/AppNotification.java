package com.cymevo.marksix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Ball;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.util.Sentence;

import java.util.List;
import java.util.Random;

/**
 * AppNotification Class
 * This class is to provide different functions for showing different notifications
 */
public class AppNotification {
    /**
     * Used for system services, string and layout lookups, the local database and the intents
     * built here; every notification in this class is built through it.
     */
    private Context mContext;

    // This identifier is to refer the type and key of the notification
    public final static int NOTIFICATION_DRAW_RESULT = 1;
    /**
     * Each constant is a distinct power of two and is passed as the notify id, so each kind
     * replaces only its own earlier notification.
     */
    public final static int NOTIFICATION_NEXT_DRAW_INFO = 2;
    public final static int NOTIFICATION_NEXT_DRAW_DATE_AMENDMENT = 4;
    public final static int NOTIFICATION_BET_PRIZE = 8;
    public final static int NOTIFICATION_BET_REMINDER = 16;
    public final static int NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER = 32;
    public final static int NOTIFICATION_MESSAGE = 64;

    public AppNotification(Context context) {
        mContext = context;
    }

    /**
     * showDrawResult --
     * This method is to show a notification message dialog with specific layout.
     *
     * @param drawAlias         The draw identifier to show related notification message
     * @param drawResultNumbers The draw result number to show balls in related notification message
     */
    public void showDrawResult(String drawAlias, int[] drawResultNumbers) {
        // Requires drawResultNumbers to hold at least seven entries, six balls followed by the
        // special number; a shorter array throws ArrayIndexOutOfBoundsException in the loop below,
        // and entries beyond the seventh are ignored.
        NotificationManager mNotificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = String.format(mContext.getString(R.string.notification_draw_result), drawAlias);

        // Use remote views to create custom layout view in notification for more different
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_draw_result);

        // Set images and references data into remote views
        final int[][] resIds = {
                {R.id.ball_1, R.id.number_1},
                {R.id.ball_2, R.id.number_2},
                {R.id.ball_3, R.id.number_3},
                {R.id.ball_4, R.id.number_4},
                {R.id.ball_5, R.id.number_5},
                {R.id.ball_6, R.id.number_6},
                {R.id.ball_sp, R.id.number_sp}
        };
        // Row i pairs a ball image view with its number text view, so drawResultNumbers[6] always
        // lands in the special ball slot.
        for (int i = 0; i < resIds.length; i++) {
            int number = drawResultNumbers[i];
            rv.setImageViewResource(resIds[i][0], Ball.getBallImage(number));
            rv.setTextViewText(resIds[i][1], String.valueOf(number));
        }

        // Set text and image for title and icons
        rv.setImageViewResource(R.id.plus, R.drawable.plus);
        rv.setTextViewText(R.id.title, title);
        rv.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);

        // Set the content intent to relate to the main activity
        // when clicking this notification
        Intent notificationIntent = new Intent(mContext, MainActivity.class);

        // Set flag to let android os apply existing task instead of new instance
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, so each kind keeps its own pending intent
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, NOTIFICATION_DRAW_RESULT, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Set building notification properties
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setContent(rv);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();

        // Set notification properties for mobile device basing on the OS version
        notification.defaults = Notification.DEFAULT_ALL;
        // Priority is set only from Jelly Bean onwards; older devices get just the defaults for
        // sound, vibration and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification.priority = Notification.PRIORITY_MAX;

        // Assigned with the draw result id and show notification
        mNotificationManager.notify(NOTIFICATION_DRAW_RESULT, notification);
    }

    /**
     * showNextDrawJackPot --
     * This method is to show a notification message dialog with specific layout.
     */
    public void showNextDrawJackPot(String drawAlias, int drawDay, String jackpot) {
        String title = String.format(mContext.getString(R.string.notification_next_draw_info_title),
                drawAlias + " " + Draw.getDayOfWeekString(mContext, drawDay));
        String content = String.format(mContext.getString(R.string.notification_next_draw_info_content),
                jackpot);
        // A newer jackpot notice replaces the previous one.
        showNotification(NOTIFICATION_NEXT_DRAW_INFO, title, content);
    }

    /**
     * showNextDrawDateAmendment --
     * This method is to show a notification message dialog with specific layout.
     */
    public void showNextDrawDateAmendment(String date, int drawDay) {
        String title = mContext.getString(R.string.notification_next_draw_amendment_title);
        String content = String.format(mContext.getResources()
                        .getString(R.string.notification_next_draw_amendment_content),
                date + " " + Draw.getDayOfWeekString(mContext, drawDay));
        showNotification(NOTIFICATION_NEXT_DRAW_DATE_AMENDMENT, title, content);
    }

    /**
     * showMultipleDrawsReminder --
     * This method is to show a notification message dialog with specific layout.
     */
    public void showMultipleDrawsReminder(int drawsRemain) {
        String title;
        String sentenceCategory;
        int resId;

        // The sentence query below is filtered by this locale, so it is loaded first if nothing
        // has set it yet.
        if (UserPreference.mLocale == null)
            UserPreference.loadLocale(mContext);

        // Get title of notification
        if (drawsRemain > 0) {
            title = mContext.getString(R.string.notification_multiple_draws_reminder_title);
            sentenceCategory = "MULTIPLE_DRAWS_REMINDER";
            resId =R.string.notification_multiple_draws_reminder_content;
        } else {
            title = mContext.getString(R.string.notification_expired_draws_reminder_title);
            sentenceCategory = "EXPIRED_DRAWS_REMINDER";
            resId = R.string.notification_expired_draws_reminder_content;
        }

        // Get sentences from database by related sentence category
        AppSQLiteData appSQLiteData = new AppSQLiteData(mContext);
        appSQLiteData.open();
        List<Sentence> sentences = appSQLiteData.getSentences(sentenceCategory, UserPreference.mLocale);
        appSQLiteData.close();

        // Get content of notification
        String content;
        // When the database has no sentence for this category and locale, the bundled string
        // resource is shown instead; otherwise one sentence is picked at random, so repeated
        // reminders can vary.
        if (sentences.size() > 0) {
            Random rand = new Random();
            content = sentences.get(rand.nextInt(sentences.size())).getSentence();
        } else {
            content = mContext.getString(resId);
        }

        // Replace specific tag (DRWCNT as draw count) to remaining number of draws
        if (drawsRemain > 0) {
            // Only the multiple-draws text carries the DRWCNT placeholder; with 3 draws left it
            // reads "3". The expired text, used when drawsRemain is zero or negative, is left
            // unchanged.
            content = content.replace("DRWCNT", String.valueOf(drawsRemain));
        }

        // Tapping opens menu 6, sub menu 31 (available bets)
        showNotification(NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER, title, content, Menu.MENU_BET_RECORDS, Menu.STATE_BET_RECORDS_AVAILABLE);
    }

    /**
     * showBetReminder --
     * This method is to show a notification message dialog with specific layout.
     */
    public void showBetReminder() {
        if (UserPreference.mLocale == null)
            UserPreference.loadLocale(mContext);

        // Get title of notification
        String title = mContext.getString(R.string.notification_bet_reminder_title);

        // Get sentences from database by category as BET_REMINDER
        AppSQLiteData appSQLiteData = new AppSQLiteData(mContext);
        appSQLiteData.open();
        List<Sentence> sentences = appSQLiteData.getSentences("BET_REMINDER", UserPreference.mLocale);
        // The next draw is read before close because it is needed for the ESTPZ1 replacement
        // below; a missing next draw would fail when its estimated prize is read.
        Draw nextDraw = appSQLiteData.getNextDraw();
        appSQLiteData.close();

        // Get content of notification
        String content;
        if (sentences.size() > 0) {
            Random rand = new Random();
            content = sentences.get(rand.nextInt(sentences.size())).getSentence();
        } else {
            content = mContext.getString(R.string.notification_bet_reminder_content);
        }

        // Replace specific tag (ESTPZ1) to estimated prize number
        content = content.replace("ESTPZ1", nextDraw.getEstimatedPrize1String());
        showNotification(NOTIFICATION_BET_REMINDER, title, content, Menu.MENU_BET_RECORDS, Menu.STATE_BET_RECORDS_AVAILABLE);
    }

    /**
     * showBetPrize --
     * This method is to show a notification message dialog with specific layout.
     */
    public void showBetPrize() {
        if (UserPreference.mLocale == null)
            UserPreference.loadLocale(mContext);

        // Get title of notification
        String title = mContext.getString(R.string.notification_win_reminder_title);

        // Get sentences from database by category as WIN_REMINDER
        AppSQLiteData appSQLiteData = new AppSQLiteData(mContext);
        appSQLiteData.open();
        List<Sentence> sentences = appSQLiteData.getSentences("WIN_REMINDER", UserPreference.mLocale);
        appSQLiteData.close();

        // Get content of notification
        String content;
        if (sentences.size() > 0) {
            Random rand = new Random();
            content = sentences.get(rand.nextInt(sentences.size())).getSentence();
        } else {
            content = mContext.getString(R.string.notification_win_reminder_content);
        }

        // Tapping opens menu 6, sub menu 30 (won bets)
        showNotification(NOTIFICATION_BET_PRIZE, title, content, Menu.MENU_BET_RECORDS, Menu.STATE_BET_RECORDS_WIN);
    }

    /**
     * showNotification --
     * This method is to show a notification message dialog with specific layout.
     *
     * @param key     The identifier for notification message and action click listener.
     * @param title   The dialog title of notification
     * @param message The content of notification message.
     */
    public void showNotification(int key, String title, String message) {
        // Passing -1 for both menu values means the tap opens the main activity with no extras.
        showNotification(key, title, message, -1, -1);
    }

    /**
     * showNotification --
     * This method is to show a notification message dialog with specific layout.
     *
     * @param key     The identifier for notification message and action click listener.
     * @param title   The dialog title of notification
     * @param message The content of notification message.
     */
    public void showNotification(int key, String title, String message, int menu, int subMenu) {
        NotificationManager mNotificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification_message);

        // Set text and image for title and icons
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.message, message);
        rv.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);

        // Build the notification with related information
        Intent notificationIntent = new Intent(mContext, MainActivity.class);

        // Set flag to let android os apply existing task instead of new instance
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras are added only when both values are given
        if (!(menu == -1 || subMenu == -1)) {
            Bundle bundle = new Bundle();
            bundle.putInt("menu_state", menu);
            bundle.putInt("sub_state", subMenu);
            notificationIntent.putExtras(bundle);
        }

        // Set the content intent to relate to the main activity
        // when clicking this notification
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, key, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Set building notification properties
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setContent(rv);
        // The title is also set on the builder so that system views which ignore the custom
        // RemoteViews still have text to show.
        Notification notification = mBuilder.build();

        // Set notification properties for mobile device basing on the OS version
        notification.defaults = Notification.DEFAULT_ALL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }

        // Assigned with the given key and show notification
        mNotificationManager.notify(key, notification);
    }
}
