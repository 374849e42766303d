/*
 * Defines the schema of ten tables as data and turns it into CREATE TABLE statements when
 * SQLiteOpenHelper asks for creation. Each table gets an integer primary key id first, then the
 * column definitions listed in TABLES, so a column is added by editing that list alone; onUpgrade
 * reuses the same list to drop and rebuild.
 */
package com.cymevo.marksix.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.cymevo.marksix.sqlite.AppSQLiteHelper.*;

/**
 * Creates the app's tables; an upgrade drops and recreates them all, and the synced rows come back
 * on the next sync.
 */
public class DatabaseAdvisor extends SQLiteOpenHelper {

  // Each row is a table name followed by its column definitions; every table also gets an id.
  private static final String[][] TABLES = {
      {TABLE_DRAW, COLUMN_DRAW_ALIAS + " TEXT", COLUMN_DRAW_NO + " INTEGER", COLUMN_YEAR + " INTEGER",
          COLUMN_MONTH + " INTEGER", COLUMN_DAY + " INTEGER", COLUMN_DAY_OF_WEEK + " INTEGER",
          COLUMN_DATE + " INTEGER", COLUMN_SNOWBALL_ABBR + " TEXT", COLUMN_SNOWBALL_ZH + " TEXT",
          COLUMN_SNOWBALL_EN + " TEXT", COLUMN_SNOWBALL_CN + " TEXT", COLUMN_STOP_SELLING_TIME + " INTEGER",
          COLUMN_ESTIMATED_PRIZE_1 + " INTEGER", COLUMN_UPDATE_TIME + " INTEGER", COLUMN_MD5 + " TEXT",
          COLUMN_SIX + " TEXT NOT NULL DEFAULT ''", COLUMN_SPECIAL_NUMBER + " INTEGER",
          COLUMN_SIX_UPPER_BIT + " INTEGER", COLUMN_SIX_LOWER_BIT + " INTEGER",
          COLUMN_UNIT_PRIZE_1 + " INTEGER", COLUMN_UNIT_PRIZE_2 + " INTEGER", COLUMN_UNIT_PRIZE_3 + " INTEGER",
          COLUMN_UNIT_PRIZE_4 + " INTEGER", COLUMN_UNIT_PRIZE_5 + " INTEGER", COLUMN_UNIT_PRIZE_6 + " INTEGER",
          COLUMN_UNIT_PRIZE_7 + " INTEGER", COLUMN_WINNING_UNIT_PRIZE_1 + " TEXT",
          COLUMN_WINNING_UNIT_PRIZE_2 + " TEXT", COLUMN_WINNING_UNIT_PRIZE_3 + " TEXT"},
      {TABLE_BET, COLUMN_BANKER + " TEXT", COLUMN_BANKER_UPPER_BIT + " INTEGER", COLUMN_BANKER_LOWER_BIT + " INTEGER",
          COLUMN_LEG + " TEXT", COLUMN_LEG_UPPER_BIT + " INTEGER", COLUMN_LEG_LOWER_BIT + " INTEGER",
          COLUMN_NUM_BANKER + " INTEGER", COLUMN_NUM_LEG + " INTEGER", COLUMN_NUM_COMB + " INTEGER",
          COLUMN_BET_METHOD + " INTEGER", COLUMN_UNIT_BET + " INTEGER", COLUMN_NUM_DRAW + " INTEGER",
          COLUMN_FROM_DRAW_ID + " INTEGER", COLUMN_FROM_DRAW_ALIAS + " TEXT", COLUMN_TO_DRAW_ID + " INTEGER",
          COLUMN_UPDATE_TIME + " INTEGER", COLUMN_CREATED_TIME + " INTEGER",
          COLUMN_NUM_DRAW_CHECKED + " INTEGER DEFAULT 0", COLUMN_IS_WINNING_BET + " INTEGER DEFAULT 0"},
      {TABLE_BET_PRIZE, COLUMN_BET_ID + " INTEGER", COLUMN_DRAW_ID + " INTEGER",
          COLUMN_PRIZE_COLLECTED + " INTEGER DEFAULT 0"},
      {TABLE_FAVOURITE_NUMBER, COLUMN_BANKER + " TEXT", COLUMN_BANKER_UPPER_BIT + " INTEGER",
          COLUMN_BANKER_LOWER_BIT + " INTEGER", COLUMN_LEG + " TEXT", COLUMN_LEG_UPPER_BIT + " INTEGER",
          COLUMN_LEG_LOWER_BIT + " INTEGER", COLUMN_NUM_BANKER + " INTEGER", COLUMN_NUM_LEG + " INTEGER",
          COLUMN_NUM_COMB + " INTEGER", COLUMN_BET_METHOD + " INTEGER", COLUMN_CREATED_TIME + " INTEGER"},
      {TABLE_BRANCH, COLUMN_NAME_ZH + " TEXT", COLUMN_NAME_EN + " TEXT", COLUMN_NAME_CN + " TEXT",
          COLUMN_ADDRESS_ZH + " TEXT", COLUMN_ADDRESS_EN + " TEXT", COLUMN_ADDRESS_CN + " TEXT",
          COLUMN_LATLNG + " TEXT", COLUMN_GRID_REFERENCE_1 + " INTEGER", COLUMN_GRID_REFERENCE_2 + " INTEGER",
          COLUMN_AREA + " INTEGER", COLUMN_DISTRICT + " INTEGER"},
      {TABLE_AREA, COLUMN_NAME_ZH + " TEXT", COLUMN_NAME_EN + " TEXT", COLUMN_NAME_CN + " TEXT"},
      {TABLE_DISTRICT, COLUMN_NAME_ZH + " TEXT", COLUMN_NAME_EN + " TEXT", COLUMN_NAME_CN + " TEXT",
          COLUMN_AREA + " INTEGER"},
      {TABLE_SENTENCE, COLUMN_KEY + " TEXT", COLUMN_LOCALE + " TEXT", COLUMN_SENTENCE_INDEX + " INTEGER",
          COLUMN_SENTENCE + " TEXT"},
      {TABLE_BASIC_DATA, COLUMN_KEY + " TEXT", COLUMN_VALUE + " TEXT"},
      {TABLE_RUNTIME, COLUMN_KEY + " TEXT UNIQUE", COLUMN_VALUE + " TEXT"}
  };

  public DatabaseAdvisor(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * The errorHandler is handed to SQLiteOpenHelper, which calls it when it finds the database file
   * corrupt.
   */
  public DatabaseAdvisor(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
      DatabaseErrorHandler errorHandler) {
    super(context, name, factory, version, errorHandler);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    for (String[] table : TABLES) {
      // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert without an id is given
      // one, and insert returns that same value.
      StringBuilder sql = new StringBuilder("CREATE TABLE " + table[0] + " (" + COLUMN_ID + " INTEGER PRIMARY KEY");
      for (int i = 1; i < table.length; i++) {
        sql.append(", ").append(table[i]);
      }
      // Tables are created one by one in TABLES order; no foreign keys or indexes are declared, so
      // the bet and draw ids in the prize table are plain integers.
      db.execSQL(sql.append(")").toString());
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    for (String[] table : TABLES) {
      // IF EXISTS lets the drop pass for a table missing from the old schema, so a missing table
      // does not stop the upgrade before onCreate runs.
      db.execSQL("DROP TABLE IF EXISTS " + table[0]);
    }
    onCreate(db);
  }
}
