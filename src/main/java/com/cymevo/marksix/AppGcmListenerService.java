/*
 * Handles push messages. Each message's "state" code selects one of four notification kinds, and
 * every message first triggers a server sync when online. onSyncStart and onSyncComplete(String)
 * track outstanding sync keys in mSyncKey. Once no keys remain, onSyncComplete(boolean) reloads
 * AppData and, after a draw-result message, checks unchecked bets for prizes. It then notifies
 * in-app listeners with a local broadcast and refreshes every home-screen widget of
 * WidgetProvider.
 */
package com.cymevo.marksix;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.widget.InternetAdvisor;

import java.util.ArrayList;
import java.util.List;

public class AppGcmListenerService extends GcmListenerService {
    private static final String TAG = "AppGcmListenerService";

    /**
     * These look like bit flags but are compared with ==, so each message selects exactly one
     * kind.
     */
    private static final int GCM_DRAW_RESULT = 1;
    private static final int GCM_NEXT_DRAW_JACKPOT = 2;
    private static final int GCM_NEXT_DRAW_DATE_AMENDMENT = 4;
    private static final int GCM_MESSAGE = 8;

    public static final String BROADCAST_ACTION = "com.cymevo.marksix.gcmbroadcast";

    /**
     * Set from the latest message and read again when syncing completes. A message arriving
     * mid-sync changes which post-sync steps run.
     */
    private int mGCMState;
    private List<String> mSyncKey = null;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d(TAG, from);

        if (bundle != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            AppNotification appNotification = new AppNotification(this);

            // A missing or non-numeric state throws NumberFormatException before any sync or
            // notification.
            mGCMState = Integer.valueOf(bundle.getString("state"));
            sync();

            if (mGCMState == GCM_DRAW_RESULT) {
                if (pref.getBoolean("preference_notification_draw_result", true)) {
                    String drawAlias = bundle.getString("alias");
                    String six = bundle.getString("six");
                    String spNo = bundle.getString("sp_no");

                    // Expects six comma-separated numbers with the special number appended
                    // seventh. "3,11,18,25,33,41" with sp_no "7" gives [3,11,18,25,33,41,7].
                    String[] tmp = six.split(",");
                    int[] drawResultNumbers = {
                            Integer.valueOf(tmp[0]), Integer.valueOf(tmp[1]), Integer.valueOf(tmp[2]),
                            Integer.valueOf(tmp[3]), Integer.valueOf(tmp[4]), Integer.valueOf(tmp[5]),
                            Integer.valueOf(spNo)
                    };

                    appNotification.showDrawResult(drawAlias, drawResultNumbers);
                }
            } else if (mGCMState == GCM_NEXT_DRAW_JACKPOT) {
                if (pref.getBoolean("preference_notification_next_draw_jackpot", true)) {
                    String date = bundle.getString("date");
                    int dayOfWeek = Integer.valueOf(bundle.getString("day_of_week"));
                    String jackpot = bundle.getString("jackpot");

                    appNotification.showNextDrawJackPot(date, dayOfWeek, jackpot);
                }
            } else if (mGCMState == GCM_NEXT_DRAW_DATE_AMENDMENT) {
                // Unlike the other kinds, a date amendment is shown without checking any
                // preference.
                String date = bundle.getString("date");
                int dayOfWeek = Integer.valueOf(bundle.getString("day_of_week"));

                appNotification.showNextDrawDateAmendment(date, dayOfWeek);
            } else if (mGCMState == GCM_MESSAGE) {
                // The title falls back to the app name. The body prefers "_msg" and falls back to
                // "message".
                String title = bundle.getString("title", null);
                if (title == null) {
                    title = getString(R.string.app_name);
                }

                String message = bundle.getString("_msg", null);
                if (message == null) {
                    message = bundle.getString("message");
                }

                appNotification.showNotification(AppNotification.NOTIFICATION_MESSAGE, title, message);
            }
        }
    }

    public void sync() {
        // Offline, no AppServer sync starts here.
        if (InternetAdvisor.isInternetConnected(this)) {
            AppServer appServer = new AppServer(this);
            appServer.sync();
        }
    }

    public void onSyncComplete(boolean changed) {
        AppData.reloadData(this);

        // Bets are checked only after a draw-result message, because that is when new results
        // arrive.
        if (mGCMState == GCM_DRAW_RESULT) {
            AppSQLiteData appSQLiteData = new AppSQLiteData(this);
            appSQLiteData.open();
            // check the bets that have not been validated
            List<Bet> betsNotChecked = appSQLiteData.getNotCheckedBets();
            // Every unchecked bet is scored and saved before the query below asks whether any bet
            // won the last draw.
            for (int i = 0; i < betsNotChecked.size(); i++) {
                Bet bet = betsNotChecked.get(i);
                appSQLiteData.checkAndSaveBetResult(bet);
            }

            boolean isAnyBetWonLastDraw = appSQLiteData.isAnyBetWonLastDraw();
            appSQLiteData.close();

            // notify win prize
            if (isAnyBetWonLastDraw) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                if (pref.getBoolean("preference_notification_bet_prize", true)) {
                    AppNotification appNotification = new AppNotification(this);
                    appNotification.showBetPrize();
                }
            }
        }

        // broadcast that the sync has completed
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // broadcast for widget to update
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, WidgetProvider.class);

        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        Intent updateIntent = new Intent(this, WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(updateIntent);
    }

    /**
     * The list is created lazily, so onSyncComplete(String) needs at least one onSyncStart call
     * before it.
     */
    public void onSyncStart(String key) {
        if (mSyncKey == null) {
            mSyncKey = new ArrayList<>();
        }
        mSyncKey.add(key);
    }

    public void onSyncComplete(String key) {
        // List.remove drops one occurrence, so a key started twice must complete twice. The
        // completion steps run each time the list empties.
        if (mSyncKey.contains(key)) {
            mSyncKey.remove(key);
        }
        if (mSyncKey.isEmpty()) {
            onSyncComplete(true);
        }
    }
}
