/*
 * Keeps user settings in the app's default SharedPreferences and applies the display language.
 * init fills in defaults for any notification and alarm keys not yet stored. loadLocale picks a
 * language code from the stored choice, or from the device configuration on first run, caches it
 * in the static mLocale and applies it to the context's resources. changeLocale only stores a new
 * code, so the change takes effect the next time loadLocale runs. The string constants are the
 * preference keys the rest of the app reads and writes.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class UserPreference {

	/**
	 * Language code applied by loadLocale, which sets it on every call: either the stored value or
	 * a detected "cn", "zh" or "en". It is null until something assigns it.
	 */
	public static String mLocale;

	public static final String LOCALE = "preference_locale";
	public static final String NOTIFICATION_BET_PRIZE = "preference_notification_bet_prize";
	public static final String NOTIFICATION_NEXT_DRAW_JACKPOT = "preference_notification_next_draw_jackpot";
	public static final String NOTIFICATION_DRAW_RESULT = "preference_notification_draw_result";
	public static final String NUM_DRAWS_SHOWN_IN_HISTORY = "preference_num_draws_shown_in_history";
	public static final String NUM_DRAWS_SHOWN_IN_STATISTICS = "preference_num_draws_shown_in_statistics";
	public static final String NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER = "preference_notification_bet_multiple_draws_reminder";
	public static final String NOTIFICATION_BET_REMINDER = "preference_notification_bet_reminder";
	public static final String ALARM_NOTIFICATION_TIME = "preference_alarm_notification_time";
	public static final String YEAR_SHOWN_IN_STATISTICS = "preference_year_shown_in_statistics";
	
	public static final String SENT_TOKEN_TO_SERVER = "sent_token_to_server";

	/**
	 * Each default is written only when its key is absent, so values the user has already changed
	 * survive. All writes share one editor and are committed together by the final apply.
	 */
	public static void init(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Write defaults for preferences not set yet
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Draw Result
		if (!sharedPreferences.contains(NOTIFICATION_DRAW_RESULT)) {
			editor.putBoolean(NOTIFICATION_DRAW_RESULT, true);
		}
		
		// Next Draw Jackpot
		if (!sharedPreferences.contains(NOTIFICATION_NEXT_DRAW_JACKPOT)) {
			editor.putBoolean(NOTIFICATION_NEXT_DRAW_JACKPOT, true);
		}
		
		// Bet Prize
		if (!sharedPreferences.contains(NOTIFICATION_BET_PRIZE)) {
			editor.putBoolean(NOTIFICATION_BET_PRIZE, true);
		}
		
		// Bet Reminder
		if (!sharedPreferences.contains(NOTIFICATION_BET_REMINDER)) {
			editor.putInt(NOTIFICATION_BET_REMINDER, 0);
		}
		
		// Multiple Draws Bet Reminder
		if (!sharedPreferences.contains(NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER)) {
			editor.putInt(NOTIFICATION_BET_MULTIPLE_DRAWS_REMINDER, -1);
		}

		// Alarm notification time
		if (!sharedPreferences.contains(ALARM_NOTIFICATION_TIME)) {
			editor.putInt(ALARM_NOTIFICATION_TIME, 18);
		}
		
		// apply updates the in-memory preferences at once and saves them to disk asynchronously.
		editor.apply();
	}

	/**
	 * Load locale settings at application startup
	 * 
	 * @param context
	 */
	public static void loadLocale(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored choice always wins. The device language is detected only when the key is
		// absent, and the result is saved so later runs skip detection.
		if (sharedPreferences.contains(LOCALE)) {
			mLocale = sharedPreferences.getString(LOCALE, null);
		} else {
			// need to auto-detect the locale
			Locale current = context.getResources().getConfiguration().locale;
			// Lowercasing with Locale.ENGLISH keeps the result independent of the default locale.
			// For example, zh_CN becomes "zh_cn" and matches "cn"; zh_TW becomes "zh_tw" and gives
			// "zh"; en_US gives "en".
			String currentLocale = current.toString().toLowerCase(Locale.ENGLISH);
			// The "cn" test has to come before "zh", because "zh_cn" contains both.
			if (currentLocale.contains("cn")) {
				mLocale = "cn";
			} else if (currentLocale.contains("zh")) {
				mLocale = "zh";
			} else {
				mLocale = "en";
			}

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(LOCALE, mLocale);
			editor.apply();
		}

		// Maps the code to a Locale: a code containing "cn" becomes CHINA, otherwise one
		// containing "zh" becomes TAIWAN, and anything else, including an unknown stored value,
		// falls back to ENGLISH.
		Locale locale = Locale.ENGLISH;
		String localeLowerCase = mLocale.toLowerCase(Locale.ENGLISH);
		if (localeLowerCase.contains("cn")) {
			locale = Locale.CHINA;
		} else if (localeLowerCase.contains("zh")) {
			locale = Locale.TAIWAN;
		}
		// Sets both the JVM default locale and this context's resource configuration, so later
		// resource lookups through the context use the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Help to change locale
	 * 
	 * @param context
	 * @param newLocale
	 */
	public static void changeLocale(Context context, String newLocale) {
		// Only saves the key; mLocale and the resources keep their old language until loadLocale
		// is called again.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(UserPreference.LOCALE, newLocale);
		editor.apply();
	}
}
