/*
 * Builds the choice lists for pickers and action menus. Each Option ties together a category code,
 * its position in the list, a stored value, string resources and an optional format argument.
 * Negative category codes mark action menus and settings, and positive ones mark bet parameters.
 * getOption and getSettingOption find the entry for a category and value by building a probe
 * Option and matching it through equals. Every list is rebuilt on each call, and the start-draw
 * list is read from the database.
 */
package com.cymevo.marksix.util;

import android.content.Context;

import com.cymevo.marksix.R;
import com.cymevo.marksix.sqlite.AppSQLiteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Options {
	/**
	 * Negative codes name the action menus; they are not handled by getOption or getOptions.
	 */
	public static final int OPTIONS_DRAW_BET_PRIZE = -1;
	public static final int OPTIONS_BET = -2;
	public static final int OPTIONS_FAVOURITE_NUMBERS = -3;
	public static final int OPTIONS_QUICK_PICK = -4;
	
	/**
	 * Setting categories, resolved only by getSettingOption and getSettingOptions.
	 */
	public static final int SETTING_OPTIONS_ON_OFF = -17;
	public static final int SETTING_OPTIONS_LOCALE = -18;
	public static final int SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER = -19;
	public static final int SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE = -20;
	public static final int SETTING_OPTIONS_REMINDER_TIME = -21;
	
	/**
	 * Bet parameter categories, resolved by getOption and getOptions.
	 */
	public static final int UNIT_BET = 1;
	public static final int MULTIPLE_DRAWS = 2;
	public static final int START_DRAW_ID = 3;
	public static final int NUM_QUICK_PICK = 4;

	public static class Option {
		private int mWhich;
		private int mValue;
		/**
		 * Zero-based position of the entry within the list that built it.
		 */
		private int mIndex;
		private int mTextResId;
		private int mDetailedTextResId;
		private Object mTextArg1 = null;
		/**
		 * Probe constructor: sets only the category and value, which are the two fields that
		 * equals compares.
		 */
		public Option(int which, int value) {
			mWhich = which;
			mValue = value;
		}
		public Option(int which, int index, int value, int textResId, int detailedTextResId, Object textArg1) {
			mWhich = which;
			mIndex = index;
			mValue = value;
			mDetailedTextResId = detailedTextResId;
			mTextResId = textResId;
			mTextArg1 = textArg1;
		}
		/**
		 * Uses one resource for both the short and the detailed text.
		 */
		public Option(int which, int index, int value, int detailedTextResId, Object textArg1) {
			mWhich = which;
			mIndex = index;
			mValue = value;
			mDetailedTextResId = detailedTextResId;
			mTextResId = detailedTextResId;
			mTextArg1 = textArg1;
		}
		public int getWhichOption() { return mWhich; }
		public int getIndex() { return mIndex; }
		public int getValue() { return mValue; }
		public int getDetailedTextResId() { return mDetailedTextResId; }
		public int getTextResId() { return mTextResId; }
		public Object getTextArg1() { return mTextArg1; }
		public String getText(Context context) {
			// With an argument, the resource is used as a String.format pattern; for example, the
			// unit-bet entry fills its pattern with the number 5.
			return mTextArg1 != null ? String.format(context.getResources().getString(mTextResId), mTextArg1) : context.getResources().getString(mTextResId);
		}
		public String getDetailedText(Context context) {
			return mTextArg1 != null ? String.format(context.getResources().getString(mDetailedTextResId), mTextArg1) : context.getResources().getString(mDetailedTextResId);
		}

		/**
		 * Index and text are ignored, so a probe built from category and value matches the full
		 * entry in indexOf.
		 */
		@Override
		public boolean equals(Object option) {
			Option o = (Option)option;
			return o.mValue == mValue && o.mWhich == mWhich;
		}
	}

	/**
	 * Returns null for a category outside the four bet codes or for a value not in its list; for
	 * example, UNIT_BET with value 10 matches the index 1 entry.
	 */
	public static Option getOption(Context context, int which, int value) {
		List<Option> list = null;
		switch (which) {
			case UNIT_BET:
				list = getUnitBetOptions();
				break;
			case MULTIPLE_DRAWS:
				list = getMultipleDrawsOptions();
				break;
			case START_DRAW_ID:
				list = getStartDrawIdOptions(context);
				break;
			case NUM_QUICK_PICK:
				list = getNumQuickPickOptions();
				break;
		}
		if (list != null) {
			int i = list.indexOf(new Option(which, value));
			return i < 0 ? null : list.get(i);
		}
		return null;
	}
	
	/**
	 * Returns null for any category other than the four bet codes.
	 */
	public static List<Option> getOptions(Context context, int which) {
		List<Option> list = null;
		switch (which) {
			case UNIT_BET:
				list = getUnitBetOptions();
				break;
			case MULTIPLE_DRAWS:
				list = getMultipleDrawsOptions();
				break;
			case START_DRAW_ID:
				list = getStartDrawIdOptions(context);
				break;
			case NUM_QUICK_PICK:
				list = getNumQuickPickOptions();
				break;
		}
		return list;
	}
	
	/**
	 * The settings counterpart of getOption, returning null for unknown categories or values.
	 */
	public static Option getSettingOption(int which, int value) {
		List<Option> list = null;
		switch (which) {
			case SETTING_OPTIONS_ON_OFF:
				list = getOnOffOptions();
				break;
			case SETTING_OPTIONS_LOCALE:
				list = getLocaleOptions();
				break;
			case SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER:
				list = getMultipleDrawsReminderOptions();
				break;
			case SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE:
				list = getBetReminderOptions();
				break;
			case SETTING_OPTIONS_REMINDER_TIME:
				list = getReminderTimeOptions();
				break;
		}
		if (list != null) {
			int i = list.indexOf(new Option(which, value));
			return i < 0 ? null : list.get(i);
		}
		return null;
	}
	
	public static List<Option> getSettingOptions(int which) {
		List<Option> list = null;
		switch (which) {
			case SETTING_OPTIONS_ON_OFF:
				list = getOnOffOptions();
				break;
			case SETTING_OPTIONS_LOCALE:
				list = getLocaleOptions();
				break;
			case SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER:
				list = getMultipleDrawsReminderOptions();
				break;
			case SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE:
				list = getBetReminderOptions();
				break;
			case SETTING_OPTIONS_REMINDER_TIME:
				list = getReminderTimeOptions();
				break;
		}
		return list;
	}
	
	/**
	 * Two bet units, 5 and 10, each shown through the same formatted string.
	 */
	public static List<Option> getUnitBetOptions() {
		Option[] opts = {
			new Option(UNIT_BET, 0, 5, R.string.unit_bet_value, 5),
			new Option(UNIT_BET, 1, 10, R.string.unit_bet_value, 10)
		};
		List<Option> list = new ArrayList<Option>();
		for (int i = 0; i < opts.length; i++)
			list.add(opts[i]);
		return list;
	}
	
	/**
	 * Gives 27 entries: value 1 at index 0, then values 5 to 30 at indices 1 to 26.
	 */
	public static List<Option> getMultipleDrawsOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(MULTIPLE_DRAWS, idx, 1, R.string.single_draw_value, null));
		idx++;
		for (int i = 5; i <= 30; i++) {
			list.add(new Option(MULTIPLE_DRAWS, idx, i, R.string.multiple_draws_value, i));
			idx++;
		}
		return list;
	}
	
	/**
	 * Opens the database, reads the recent draws, the next draw and the last draw, then closes it
	 * before building any options.
	 */
	public static List<Option> getStartDrawIdOptions(Context context) {
		AppSQLiteData db = new AppSQLiteData(context);
		db.open();
		List<DrawListItem> arr = db.getDrawsIn60Days(null);
		Draw draw = db.getNextDraw();
		Draw lastDraw = db.getLastDraw();
		db.close();

		List<Option> list = new ArrayList<Option>();
		// The next-draw entry appears only when such a draw exists, yet the last-draw entry always
		// keeps index 1, so index 0 can be absent.
		if (draw != null)
			list.add(new Option(START_DRAW_ID, 0, draw.getId(), R.string.option_next_draw, R.string.option_next_draw_detailed, draw.getAlias()));
		list.add(new Option(START_DRAW_ID, 1, lastDraw.getId(), R.string.option_last_draw, R.string.option_last_draw_detailed, lastDraw.getAlias()));

		int idx = 2;
		for (int i = 0; i < arr.size(); i++) {
			Draw d = (Draw) arr.get(i);
			// Skips the first recent draw when it is the last draw, which is already listed; list
			// indices continue from 2.
			if (i > 0 || (i == 0 && d.getId() != lastDraw.getId())) {
				list.add(new Option(START_DRAW_ID, idx, d.getId(), R.string.option_draw_no, d.getAlias()));
				idx++;
			}
		}
		return list;
	}
	
	public static List<Option> getNumQuickPickOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(NUM_QUICK_PICK, idx, 1, R.string.one_entry, null));
		idx++;
		for (int i = 2; i <= 15; i++) {
			list.add(new Option(NUM_QUICK_PICK, idx, i, R.string.n_entries, i));
			idx++;
		}
		return list;
	}
	/**
	 * The single toggle entry carries its target state as its value: a collected prize gets value
	 * 0, to mark it not collected, and an uncollected one gets 1; Cancel is -1.
	 */
	public static List<Option> getBetResultOption(boolean collected) {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		if (collected) {
			list.add(new Option(OPTIONS_DRAW_BET_PRIZE, idx, 0, R.string.mark_bet_prize_not_collected, null));
		} else {
			list.add(new Option(OPTIONS_DRAW_BET_PRIZE, idx, 1, R.string.mark_bet_prize_collected, null));
		}
		idx++;
		list.add(new Option(OPTIONS_DRAW_BET_PRIZE, idx, -1, R.string.cancel, null));
		
		return list;
	}
	
	/**
	 * The values are action codes and do not follow list order; the delete-all-ended entry appears
	 * only when expired items exist, which moves Cancel from index 3 to index 4.
	 */
	public static List<Option> getBetOption(boolean hasExpiredItems) {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(OPTIONS_BET, idx, 5, R.string.create_new_record, null));
		idx++;
		list.add(new Option(OPTIONS_BET, idx, 4, R.string.add_to_favourite, null));
		idx++;
		list.add(new Option(OPTIONS_BET, idx, 1, R.string.delete, null));
		idx++;
		if (hasExpiredItems) {
			list.add(new Option(OPTIONS_BET, idx, 2, R.string.delete_all_ended, null));
			idx++;
		}
		list.add(new Option(OPTIONS_BET, idx, -1, R.string.cancel, null));
		
		return list;
	}
	
	public static List<Option> getFavouriteNumbersOption() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(OPTIONS_FAVOURITE_NUMBERS, idx, 1, R.string.delete, null));
		idx++;
		list.add(new Option(OPTIONS_FAVOURITE_NUMBERS, idx, -1, R.string.cancel, null));
		return list;
	}
	
	public static List<Option> getQuickPickOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(OPTIONS_QUICK_PICK, idx, 1, R.string.add_to_favourite, null));
		idx++;
		list.add(new Option(OPTIONS_QUICK_PICK, idx, 2, R.string.generate_item, null));
		idx++;
		list.add(new Option(OPTIONS_QUICK_PICK, idx, 3, R.string.delete, null));
		idx++;
		list.add(new Option(OPTIONS_QUICK_PICK, idx, -1, R.string.cancel, null));
		return list;
	}
	
	public static List<Option> getOnOffOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(SETTING_OPTIONS_ON_OFF, idx, 1, R.string.on, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_ON_OFF, idx, 0, R.string.off, null));
		return list;
	}
	
	/**
	 * Maps 0, 1 and 2 to their locale codes; any other value gives null.
	 */
	public static String getLocaleString(int value) {
		String locale = null;
		switch (value) {
			case 0: locale = "en"; break;
			case 1: locale = "zh"; break;
			case 2: locale = "cn"; break;
		}
		return locale;
	}
	
	/**
	 * Substring tests in a fixed order, so "en" wins over the rest; for example, "zh_TW" gives 1,
	 * and null or an unmatched string gives -1.
	 */
	public static int getLocaleValue(String locale) {
		int value = -1;
		if (locale != null) {
			if (locale.contains("en")) value = 0;
			else if (locale.contains("zh")) value = 1;
			else if (locale.contains("cn")) value = 2;
		}
		return value;
	}

	public static List<Option> getLocaleOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(SETTING_OPTIONS_LOCALE, idx, 0, R.string.english, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_LOCALE, idx, 1, R.string.traditional_chinese, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_LOCALE, idx, 2, R.string.simplified_chinese, null));
		return list;
	}
	
	public static List<Option> getMultipleDrawsReminderOptions() {
		int[] drawCounts = {2, 3, 4, 5, 10, 15};
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		// -1 disables, 0 and 1 use their own wording, and the remaining values are draw counts
		// from the drawCounts array.
		list.add(new Option(SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER, idx, -1, R.string.disable, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER, idx, 0, R.string.bet_no_available_draw_remains, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER, idx, 1, R.string.bet_available_draw_remains_1_draw, null));
		idx++;
		for (int i = 0; i < drawCounts.length; i++) {
			list.add(new Option(SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER, idx, drawCounts[i], R.string.bet_available_draw_remains_n_draws, drawCounts[i]));
			idx++;
		}
		return list;
	}
	
	/**
	 * -1 disables and 0 means no limit; the loop adds nine thresholds.
	 */
	public static List<Option> getBetReminderOptions() {
		int idx = 0;
		List<Option> list = new ArrayList<Option>();
		list.add(new Option(SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE, idx, -1, R.string.disable, null));
		idx++;
		list.add(new Option(SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE, idx, 0, R.string.bet_reminder_prize_no_limit, null));
		idx++;
		for (int i = 1; i < 10; i++) {
			// For i = 3 the value is 30000000, and the format argument is i itself; the largest
			// value, 90000000, fits in an int.
			list.add(new Option(SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE, idx, i * 10000000, R.string.bet_reminder_prize, i));
			idx++;
		}
		return list;
	}
	
	public static List<Option> getReminderTimeOptions() {
		List<Option> list = new ArrayList<Option>();
		for (int i = 0; i < 24; i++)
			list.add(new Option(SETTING_OPTIONS_REMINDER_TIME, i, i, R.string.bet_reminder_time_format, String.format(Locale.US, "%02d", i)));
		return list;
	}
}
