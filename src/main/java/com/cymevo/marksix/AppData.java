/*
 * Holds a process-wide static cache of database data: the next draw, basic data and runtime
 * parameters. SharedPreferences flags record whether the user has seen a changed next draw and
 * which draw id the chart was built for. reloadData compares the fresh next draw's id and MD5 with
 * the previous load, and on a change it sets mNextDrawChanged and the persisted "new" flag.
 * browseNextDraw clears that flag and isNextDrawBrowsed reads it. Each database access opens and
 * closes its own AppSQLiteData, and saveRuntimeParameter needs mRuntimeParameters filled by
 * loadRuntimeParameter first.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Draw;

import java.util.Map;

public class AppData {
    /**
     * Stays at -1 until reloadData first finds a next draw. It also tells isChartVersionUpdated to
     * load data first.
     */
    public static int mNextDrawId = -1;
    private static String mNextDrawMD5;
    public static boolean mNextDrawChanged = false;

    private static final String KEY_NEXT_DRAW_NEW = "key_next_draw_new";

    public static int mNumBall = 49;

    public static Map<String, String> mBasicData;
    public static Map<String, String> mRuntimeParameters;
    public static Draw mNextDraw;

    public static final String CHART_FILE_KEY = "chart";

    public static synchronized void loadRuntimeParameter(Context context) {
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();
        mRuntimeParameters = appSQLiteData.getRuntimeParameters();
        appSQLiteData.close();
    }

    /**
     * Writes only keys that are missing from the database or differ from it. Keys absent from the
     * map are left untouched in storage.
     */
    public static synchronized void saveRuntimeParameter(Context context) {
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();
        Map<String, String> currentRuntimeParameters = appSQLiteData.getRuntimeParameters();
        for (String key: mRuntimeParameters.keySet()) {
            String value = mRuntimeParameters.get(key);
            if (!currentRuntimeParameters.containsKey(key) || !currentRuntimeParameters.get(key).equals(value)) {
                appSQLiteData.updateRuntimeParameter(key, value);
            }
        }
        appSQLiteData.close();
    }

    public static synchronized void reloadData(Context context) {
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();
        mNextDraw = appSQLiteData.getNextDraw();
        mBasicData = appSQLiteData.getBasicData();
        appSQLiteData.close();

        if (mNextDraw != null) {
            // A change counts only once an earlier id or MD5 was recorded, so the first load after
            // process start just records values. For example, a stored id 120 against a loaded id
            // 121 marks a change.
            if ((mNextDrawId != -1 && mNextDrawId != mNextDraw.getId()) || (mNextDrawMD5 != null && !mNextDraw.getMD5().equals(mNextDrawMD5))) {
                mNextDrawChanged = true;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(KEY_NEXT_DRAW_NEW, true);
                editor.apply();
            }

            // Recorded only when a next draw exists, so a null load keeps the previous values for
            // the next comparison.
            mNextDrawId = mNextDraw.getId();
            mNextDrawMD5 = mNextDraw.getMD5();
        }

    }

    public static void clearNextDrawChangedFlag() {
        mNextDrawChanged = false;
    }

    public static boolean isNextDrawBrowsed(Context context) {
        boolean result = true;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key is treated as not browsed and is set to true. A fresh install therefore
        // reports the next draw as new.
        if (pref.contains(KEY_NEXT_DRAW_NEW)) {
            if (pref.getBoolean(KEY_NEXT_DRAW_NEW, false)) {
                result = false;
            }
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_NEXT_DRAW_NEW, true);
            editor.apply();

            result = false;
        }

        return result;
    }

    public static void browseNextDraw(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NEXT_DRAW_NEW, false);
        editor.apply();
    }

    public static int getNumberOfBetPrizeNotCollected(Context context) {
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();
        int num_bet_prize_not_collected = appSQLiteData.getBetPrizeNotCollected();
        appSQLiteData.close();
        return num_bet_prize_not_collected;
    }

    public static boolean isChartVersionUpdated(Context context) {
        boolean result = false;

        // Loads the cached next draw first if no reload has stored an id yet.
        if (mNextDrawId == -1) {
            reloadData(context);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.contains(CHART_FILE_KEY)) {
            int version = pref.getInt(CHART_FILE_KEY, 0);
            // The chart counts as current when its stored draw id is at least the next draw id. A
            // stored 120 against a next id 121 returns false.
            if (version >= mNextDrawId) {
                result = true;
            }
        }

        return result;
    }

    public static void updateChartVersion(Context context) {
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);
        appSQLiteData.open();
        // Reads the next draw straight from the database instead of the cached mNextDraw.
        Draw nextDraw = appSQLiteData.getNextDraw();
        appSQLiteData.close();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(CHART_FILE_KEY, nextDraw.getId());
        editor.apply();
    }
}
