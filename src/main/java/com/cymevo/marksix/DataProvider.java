/*
 * Serves a read-only cursor describing the last finished draw and the next draw, built fresh on
 * each query from the local database and the user's locale preference. query first applies the
 * stored locale to the process, then formats strings and adds up to two rows in a shared column
 * layout, last draw first. insert, delete and update change nothing. A null cursor is returned
 * when no locale preference has been saved.
 */
package com.cymevo.marksix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Draw;

import java.util.Locale;

/**
 * A Content Provider that provides application data in content://com.cymevo.marksix.provider
 *
 */
public class DataProvider extends ContentProvider {

	/** The Content Provider URI */
	public static final Uri CONTENT_URI = Uri.parse("content://com.cymevo.marksix.provider");

	/**
	 * No setup is done here; each query opens and closes the database itself.
	 */
	@Override
	public boolean onCreate() {		
		return true;
	}

	/**
	 * synchronized, so only one query runs at a time on this provider; each query changes the
	 * default locale and the resource configuration.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		// only allow empty URI
		assert uri.getPathSegments().isEmpty();

		// The column order here fixes where each value must sit in the addRow arrays below.
		MatrixCursor c = new MatrixCursor(new String[] { 
				Columns.ID, Columns.DATE, Columns.ALIAS, Columns.SNOWBALL, Columns.PRIZE_1,
				Columns.SIX, Columns.SPECIAL_NUMBER, Columns.STOP_SELLING_TIME, Columns.TITLE, 
				Columns.NUM_OF_WINNING_BETS, Columns.TEXT_WINNING_BETS });
		
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		String mLocale = pref.getString("preference_locale", null);
		// Without a saved locale no rows are built and null is returned.
		if(mLocale == null){
			c = null;
		}else{
			// A value containing "cn" selects Locale.CHINA, otherwise one containing "zh" selects
			// Locale.TAIWAN, otherwise English. A value holding both, such as "zh_cn", gets
			// Locale.CHINA because "cn" is checked first.
			String language = mLocale.toLowerCase(Locale.ENGLISH);
			Locale locale = Locale.ENGLISH;
			if(language.contains("cn")){
				locale = Locale.CHINA;
			}else if(language.contains("zh")){
				locale = Locale.TAIWAN;
			}
			
			// The locale is set on the default locale and on the resources before any strings are
			// read, so the getString calls below return text in the chosen language.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
			
			AppSQLiteData appSQLiteData = new AppSQLiteData(getContext());
			appSQLiteData.open();
			Draw lastDraw = appSQLiteData.getLastDraw();
			Draw nextDraw = appSQLiteData.getNextDraw();

			// The same count goes into both rows.
			int numWinningBetsNotCollected = AppData.getNumberOfBetPrizeNotCollected(getContext());
			
			appSQLiteData.close();
			
			if(lastDraw != null){
				
				String lastDrawPrize1 = null;
				Draw.DrawPrize prize = lastDraw.getDrawPrize();
				// Three cases: if unit prize 4 is not above 0, the prize is marked as not yet
				// released. If first prize is above 0, the amount and winning units are shown.
				// Otherwise the no-winners text is used.
				if(prize != null && prize.getUnitPrize(4) > 0){
					if(prize.getUnitPrize(1) > 0){
						lastDrawPrize1 = getContext().getString(R.string.menu_last_draw_first_prize) + " "
								+ prize.getUnitPrizeString(1) + " ("
								+ prize.getWinningUnitForPrize(1) + " "
								+ getContext().getString(R.string.units_win) +")";
						// Uses the singular when exactly one unit won; the replace only changes
						// text that contains "units".
						if(Double.valueOf(prize.getWinningUnitForPrize(1)) == 1){
							lastDrawPrize1 = lastDrawPrize1.replace("units", "unit");
						}
					}else{
						lastDrawPrize1 = getContext().getString(R.string.menu_last_draw_first_prize_no_winners);
					}
				}else{
					lastDrawPrize1 = getContext().getString(R.string.menu_last_draw_first_prize_to_be_released);
				}
				
				// The last-draw row leaves the stop-selling time empty.
				c.addRow(new Object[]{ 
						lastDraw.getId(),
						lastDraw.getDateString() + " " + Draw.getDayOfWeekString(getContext(), lastDraw.getDayOfWeek()),
						String.format(getContext().getString(R.string.draw_result), lastDraw.getAlias()),
						lastDraw.getSnowballName(mLocale),
						lastDrawPrize1, 
						lastDraw.getDrawResult().getSix(), lastDraw.getDrawResult().getSpecialNumber(), "",
						String.format(getContext().getString(R.string.widget_draw_result), lastDraw.getAlias(), lastDraw.getDateString() 
								+ " " + Draw.getDayOfWeekString(getContext(), lastDraw.getDayOfWeek())),
						numWinningBetsNotCollected,
						getContext().getString(R.string.win)
						});
			}
			
			if(nextDraw != null){
				String nextDrawPrize1;
				// An estimated first prize of 0 is shown as to-be-released text.
				if(nextDraw.getEstimatedPrize1() == 0)
					nextDrawPrize1 = getContext().getString(R.string.to_be_released);
				else
					nextDrawPrize1 = nextDraw.getEstimatedPrize1String();
				
				// The next-draw row has no result yet, so six is empty and the special number is
				// 0.
				c.addRow(new Object[]{ 
						nextDraw.getId(),
						nextDraw.getDateString() + " " + Draw.getDayOfWeekString(getContext(), nextDraw.getDayOfWeek()),
						String.format(getContext().getString(R.string.draw_result), nextDraw.getAlias()),
						nextDraw.getSnowballName(mLocale),
						nextDrawPrize1, 
						"", 0, nextDraw.getStopSellingTimeString(getContext()),
						String.format(getContext().getString(R.string.widget_next_draw), nextDraw.getDateString() + " " +
								Draw.getDayOfWeekString(getContext(), nextDraw.getDayOfWeek())),
						numWinningBetsNotCollected,
						getContext().getString(R.string.win)
						});
			}
			
		}
		

		//return the Matrix cursor
		return c;

	}

	@Override
	public String getType(Uri uri) {
		// Returns the same MIME type for every URI.
		return "vnd.android.cursor.dir/vnd.marksix.draw";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Represents the columns in the table
	 */
	public static class Columns {
		public static final String ID = "id";
		public static final String DATE = "date";
		public static final String ALIAS = "alias";
		public static final String SNOWBALL = "snowball";
		public static final String PRIZE_1 = "prize_1";
		public static final String SIX = "six";
		public static final String SPECIAL_NUMBER = "sp_no";
		public static final String STOP_SELLING_TIME = "stop_selling_time";
		public static final String TITLE = "title";
		public static final String NUM_OF_WINNING_BETS = "num_winning_bets";
		public static final String TEXT_WINNING_BETS = "text_winning_bets";
	}

}
