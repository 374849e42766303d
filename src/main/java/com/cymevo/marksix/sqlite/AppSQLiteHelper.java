/*
 * Names the app's SQLite database file and schema version, and collects the table and column names
 * that queries elsewhere use instead of literal strings. It extends DatabaseAdvisor and passes it
 * the file name, a null cursor factory and a version. The one-argument constructor uses the
 * built-in DATABASE_VERSION, while the other constructors take the version from the caller.
 */
package com.cymevo.marksix.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class AppSQLiteHelper extends DatabaseAdvisor {

  // Database Information
  private static final String DATABASE_NAME = "app.db";
  /**
   * Schema version handed to the superclass by the one-argument constructor only; the other
   * constructors pass their own version instead.
   */
  private static final int DATABASE_VERSION = 4;

  // Table Names
  public static final String TABLE_DRAW = "draw";
  /**
   * These values are the literal names stored in the database. Changing one makes every query
   * built from the constant target a different table or column.
   */
  public static final String TABLE_BET_PRIZE = "bet_prize";
  public static final String TABLE_BET = "bet";
  public static final String TABLE_FAVOURITE_NUMBER = "favourite";
  public static final String TABLE_BRANCH = "branch";
  public static final String TABLE_AREA = "area";
  public static final String TABLE_DISTRICT = "district";
  public static final String TABLE_SENTENCE = "sentence";
  public static final String TABLE_BASIC_DATA = "basic_data";
  public static final String TABLE_RUNTIME = "runtime";

  // Key Value Tables
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_KEY = "key";
  public static final String COLUMN_VALUE = "value";
  public static final String COLUMN_LOCALE = "locale";

  // Table Columns
  public static final String COLUMN_DRAW_ALIAS = "draw_alias";
  public static final String COLUMN_DRAW_NO = "draw_no";
  public static final String COLUMN_DRAW_ID = "draw_id";
  public static final String COLUMN_FROM_DRAW_ID = "from_draw_id";
  public static final String COLUMN_TO_DRAW_ID = "to_draw_id";
  public static final String COLUMN_FROM_DRAW_ALIAS = "from_draw_alias";
  public static final String COLUMN_YEAR = "year";
  public static final String COLUMN_MONTH = "month";
  public static final String COLUMN_DAY = "day";
  public static final String COLUMN_DAY_OF_WEEK = "day_of_week";
  /**
   * The _en, _zh and _cn suffixes match the three language codes UserPreference.loadLocale keeps
   * in mLocale.
   */
  public static final String COLUMN_SNOWBALL_EN = "snowball_en";
  public static final String COLUMN_SNOWBALL_ZH = "snowball_zh";
  public static final String COLUMN_SNOWBALL_CN = "snowball_cn";
  public static final String COLUMN_SNOWBALL_ABBR = "snowball_abbr";

  public static final String COLUMN_SENTENCE_INDEX = "sentence_index";
  public static final String COLUMN_SENTENCE = "sentence";

  /**
   * WidgetProvider reads this column as text holding six numbers, each wrapped in braces, and
   * parses it into integers.
   */
  public static final String COLUMN_SIX = "six";
  /**
   * Read as an integer by WidgetProvider and shown as the seventh ball, after the six.
   */
  public static final String COLUMN_SPECIAL_NUMBER = "sp_no";
  public static final String COLUMN_LEG = "leg";
  public static final String COLUMN_NUM_LEG = "num_leg";

  public static final String COLUMN_UNIT_PRIZE_1 = "unit_prize_1";
  public static final String COLUMN_UNIT_PRIZE_2 = "unit_prize_2";
  public static final String COLUMN_UNIT_PRIZE_3 = "unit_prize_3";
  public static final String COLUMN_UNIT_PRIZE_4 = "unit_prize_4";
  public static final String COLUMN_UNIT_PRIZE_5 = "unit_prize_5";
  public static final String COLUMN_UNIT_PRIZE_6 = "unit_prize_6";
  public static final String COLUMN_UNIT_PRIZE_7 = "unit_prize_7";

  public static final String COLUMN_ESTIMATED_PRIZE_1 = "estimated_prize_1";

  public static final String COLUMN_WINNING_UNIT_PRIZE_1 = "winning_unit_prize_1";
  public static final String COLUMN_WINNING_UNIT_PRIZE_2 = "winning_unit_prize_2";
  public static final String COLUMN_WINNING_UNIT_PRIZE_3 = "winning_unit_prize_3";

  public static final String COLUMN_BET_ID = "bet_id";
  public static final String COLUMN_BET_METHOD = "bet_method";
  public static final String COLUMN_SIX_LOWER_BIT = "six_lower_bit";
  public static final String COLUMN_SIX_UPPER_BIT = "six_upper_bit";
  public static final String COLUMN_BANKER_LOWER_BIT = "banker_lower_bit";
  public static final String COLUMN_BANKER_UPPER_BIT = "banker_upper_bit";
  public static final String COLUMN_LEG_LOWER_BIT = "leg_lower_bit";
  public static final String COLUMN_LEG_UPPER_BIT = "leg_upper_bit";
  public static final String COLUMN_NUM_COMB = "num_comb";

  public static final String COLUMN_NUM_DRAW = "num_draw";
  public static final String COLUMN_NUM_DRAW_CHECKED = "num_draw_checked";
  public static final String COLUMN_STOP_SELLING_TIME = "stop_selling_time";
  public static final String COLUMN_IS_WINNING_BET = "is_winning_bet";
  public static final String COLUMN_BANKER = "banker";
  public static final String COLUMN_NUM_BANKER = "num_banker";

  public static final String COLUMN_UNIT_BET = "unit_bet";

  public static final String COLUMN_PRIZE_COLLECTED = "prize_collected";
  
  public static final String COLUMN_CREATED_TIME = "created_time";
  public static final String COLUMN_UPDATE_TIME = "update_time";

  /**
   * Uses the same en, zh and cn suffixes as the snowball columns.
   */
  public static final String COLUMN_NAME_EN = "name_en";
  public static final String COLUMN_NAME_ZH = "name_zh";
  public static final String COLUMN_NAME_CN = "name_cn";

  public static final String COLUMN_ADDRESS_EN = "address_en";
  public static final String COLUMN_ADDRESS_ZH = "address_zh";
  public static final String COLUMN_ADDRESS_CN = "address_cn";

  public static final String COLUMN_DISTRICT = "district";

  public static final String COLUMN_AREA = "area";

  public static final String COLUMN_DATE = "date";

  public static final String COLUMN_LATLNG = "latlng";

  public static final String COLUMN_GRID_REFERENCE_1 = "grid_reference_1";
  public static final String COLUMN_GRID_REFERENCE_2 = "grid_reference_2";

  public static final String COLUMN_MD5 = "md5";

  public AppSQLiteHelper(Context context) {
    // Opens app.db at DATABASE_VERSION with no cursor factory.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public AppSQLiteHelper(Context context, int version) {
    // Same database file, but at the version the caller passes instead of DATABASE_VERSION.
    super(context, DATABASE_NAME, null, version);
  }

  public AppSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, DATABASE_NAME, null, version);
  }

  public AppSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
      int version, DatabaseErrorHandler errorHandler) {
    // Forwards the caller's error handler together with app.db, a null cursor factory and the
    // given version.
    super(context, DATABASE_NAME, null, version, errorHandler);
  }
}
