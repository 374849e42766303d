/*
 * Wraps one SQLite database for the lottery app: draws, bets with their prize rows, favourite
 * numbers, branch locations, localized sentences, and key/value basic and runtime data. Callers
 * must call open() before any query and close() afterwards; an opened instance borrows a shared
 * static helper under the class lock, and the static counter sNumOpened tracks how many instances
 * hold it. Reads go through small helpers (query, count, getIds, getKeyValues) and
 * cursor-to-object mappers, while writes build ContentValues in matching *ToValues methods, so a
 * table's reader and writer must list the same columns. A draw is treated as drawn exactly when
 * its six column is non-empty, and that test drives the next/last draw lookups, the statistics and
 * bet checking.
 */
package com.cymevo.marksix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.util.Area;
import com.cymevo.marksix.util.BasicData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.Branch;
import com.cymevo.marksix.util.BranchListItem;
import com.cymevo.marksix.util.District;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.DrawListAdapter;
import com.cymevo.marksix.util.DrawListItem;
import com.cymevo.marksix.util.DrawPrizeWinningUnit;
import com.cymevo.marksix.util.DrawStatCollection;
import com.cymevo.marksix.util.FavouriteNumber;
import com.cymevo.marksix.util.GeoMeasure;
import com.cymevo.marksix.util.Sentence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.cymevo.marksix.sqlite.AppSQLiteHelper.*;

/**
 * Reads and writes the app's tables. All instances of an application share one helper; it is
 * closed when the last open instance closes.
 */
public class AppSQLiteData {

  /**
   * A draw counts as drawn once its six column holds any text; drawToValues stores '' for a draw
   * without a result, so DRAWN and NOT_DRAWN split every row whose six is not NULL.
   */
  private static final String DRAWN = COLUMN_SIX + " <> ''";
  private static final String NOT_DRAWN = COLUMN_SIX + " = ''";
  private static final String BY_ID = COLUMN_ID + " = ?";
  private static final String NEWEST_FIRST = COLUMN_ID + " DESC";

  /**
   * Helper shared by the open instances; replaced when an instance opens under a different
   * application context, and set back to null when the last holder closes.
   */
  private static AppSQLiteHelper sHelper;
  private static Context sAppContext;
  /**
   * Number of instances currently holding sHelper; only changed under the AppSQLiteData.class
   * lock.
   */
  private static int sNumOpened = 0;

  private Context mContext;
  /**
   * The helper this instance opened with, kept so close() can tell whether sHelper was replaced in
   * the meantime.
   */
  private AppSQLiteHelper mHelper;
  /**
   * Null until open() and again after close(); the query methods dereference it, so calling one
   * outside that window throws NullPointerException.
   */
  private SQLiteDatabase mDatabase;

  public AppSQLiteData(Context context) {
    mContext = context;
  }

  public void open() {
    // Locks on the class rather than the instance because the helper and the counter are static
    // and shared across instances and threads.
    synchronized (AppSQLiteData.class) {
      // Opening an already open instance does nothing, so one instance never adds more than one to
      // the counter.
      if (mDatabase != null) return;
      // Comparing application contexts keeps a helper built for one application from being reused
      // for another; with the new helper the counter restarts at 0.
      if (sHelper == null || sAppContext != mContext.getApplicationContext()) {
        sHelper = new AppSQLiteHelper(mContext);
        sAppContext = mContext.getApplicationContext();
        sNumOpened = 0;
      }
      mHelper = sHelper;
      // getWritableDatabase may create or upgrade the database on first use and can throw if the
      // file cannot be opened; the counter is incremented only after it returns.
      mDatabase = sHelper.getWritableDatabase();
      sNumOpened++;
    }
  }

  public void close() {
    synchronized (AppSQLiteData.class) {
      if (mDatabase == null) return;
      mDatabase = null;
      // If sHelper was replaced after this instance opened, closing it leaves the new helper's
      // count alone. Otherwise the count drops by one, and at zero the helper is closed and
      // cleared so the next open() builds a fresh one.
      if (mHelper == sHelper && --sNumOpened == 0) {
        sHelper.close();
        sHelper = null;
      }
    }
  }

  /**
   * Turns each value into a selection argument with String.valueOf, so ints become decimal text
   * and a null element becomes the text "null".
   */
  private static String[] args(Object... values) {
    String[] args = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      args[i] = String.valueOf(values[i]);
    }
    return args;
  }

  private static int getInt(Cursor c, String column) {
    return c.getInt(c.getColumnIndexOrThrow(column));
  }

  private static String getString(Cursor c, String column) {
    return c.getString(c.getColumnIndexOrThrow(column));
  }

  private Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
    return mDatabase.query(table, null, selection, selectionArgs, null, null, orderBy);
  }

  /**
   * queryNumEntries returns a long, which is narrowed to int here; a null selection counts the
   * whole table.
   */
  private int count(String table, String selection, String... selectionArgs) {
    return (int) DatabaseUtils.queryNumEntries(mDatabase, table, selection, selectionArgs);
  }

  private int delete(String table, int id) {
    return mDatabase.delete(table, BY_ID, args(id));
  }

  /**
   * Returns the id of every row in ascending order; an empty table gives an empty list.
   */
  private List<Integer> getIds(String table) {
    List<Integer> ids = new ArrayList<>();
    Cursor c = mDatabase.query(table, new String[]{COLUMN_ID}, null, null, null, null, COLUMN_ID);
    while (c.moveToNext()) {
      ids.add(c.getInt(0));
    }
    c.close();
    return ids;
  }

  // Draws

  private static Draw cursorToDraw(Cursor c) {
    // A null or empty six means not yet drawn, so the result is null and the special number and
    // bit columns are ignored; the prize object is built in every case from whatever the prize
    // columns hold.
    String six = getString(c, COLUMN_SIX);
    Draw.DrawResult result = six == null || six.equals("") ? null : new Draw.DrawResult(six,
        getInt(c, COLUMN_SPECIAL_NUMBER), getInt(c, COLUMN_SIX_UPPER_BIT), getInt(c, COLUMN_SIX_LOWER_BIT));
    Draw.DrawPrize prize = new Draw.DrawPrize(getInt(c, COLUMN_UNIT_PRIZE_1), getInt(c, COLUMN_UNIT_PRIZE_2),
        getInt(c, COLUMN_UNIT_PRIZE_3), getInt(c, COLUMN_UNIT_PRIZE_4), getInt(c, COLUMN_UNIT_PRIZE_5),
        getInt(c, COLUMN_UNIT_PRIZE_6), getInt(c, COLUMN_UNIT_PRIZE_7), getString(c, COLUMN_WINNING_UNIT_PRIZE_1),
        getString(c, COLUMN_WINNING_UNIT_PRIZE_2), getString(c, COLUMN_WINNING_UNIT_PRIZE_3));
    return new Draw(getInt(c, COLUMN_ID), getString(c, COLUMN_DRAW_ALIAS), getInt(c, COLUMN_DRAW_NO),
        getInt(c, COLUMN_YEAR), getInt(c, COLUMN_MONTH), getInt(c, COLUMN_DAY), getInt(c, COLUMN_DAY_OF_WEEK),
        getInt(c, COLUMN_DATE), getString(c, COLUMN_SNOWBALL_ABBR), getString(c, COLUMN_SNOWBALL_ZH),
        getString(c, COLUMN_SNOWBALL_EN), getString(c, COLUMN_SNOWBALL_CN), getInt(c, COLUMN_STOP_SELLING_TIME),
        getInt(c, COLUMN_ESTIMATED_PRIZE_1), getInt(c, COLUMN_UPDATE_TIME), getString(c, COLUMN_MD5), result, prize);
  }

  /**
   * Maps only the first row of the ordered result, or returns null when nothing matches; the
   * cursor is closed before returning.
   */
  private Draw getFirstDraw(String selection, String[] selectionArgs, String orderBy) {
    Cursor c = query(TABLE_DRAW, selection, selectionArgs, orderBy);
    Draw draw = c.moveToFirst() ? cursorToDraw(c) : null;
    c.close();
    return draw;
  }

  /**
   * Rows come newest id first; limit is SQL LIMIT text, with null meaning no limit. When a bet is
   * given, each draw is tagged with it and marked as a bet-result row for the list adapter.
   */
  private List<DrawListItem> getDrawList(String selection, String[] selectionArgs, String limit, Bet bet) {
    List<DrawListItem> list = new ArrayList<>();
    Cursor c = mDatabase.query(TABLE_DRAW, null, selection, selectionArgs, null, null, NEWEST_FIRST, limit);
    while (c.moveToNext()) {
      Draw draw = cursorToDraw(c);
      if (bet != null) {
        draw.setBet(bet);
        draw.setRowType(DrawListAdapter.RowType.BET_RESULT);
      }
      list.add(draw);
    }
    c.close();
    return list;
  }

  public Draw getNextDraw() {
    // Picks the lowest-id undrawn draw whose id exceeds the highest drawn id, so undrawn rows
    // older than the latest result are skipped. Example: drawn ids up to 10 and undrawn ids 8, 11
    // and 12 give draw 11; with no drawn rows IFNULL yields 0 and the lowest positive undrawn id
    // wins.
    return getFirstDraw(NOT_DRAWN + " AND " + COLUMN_ID + " > (SELECT IFNULL(MAX(" + COLUMN_ID + "), 0) FROM "
        + TABLE_DRAW + " WHERE " + DRAWN + ")", null, COLUMN_ID);
  }

  public Draw getLastDraw() {
    return getFirstDraw(DRAWN, null, NEWEST_FIRST);
  }

  /**
   * Falls back from the next scheduled draw to the last drawn id plus one, then to 0 when no draw
   * qualifies; e.g. no undrawn rows and last drawn id 10 gives 11. getAvailableBets, getEndedBets
   * and the bet-count query all measure from this id.
   */
  private int getNextDrawId() {
    Draw draw = getNextDraw();
    if (draw != null) return draw.getId();
    draw = getLastDraw();
    return draw != null ? draw.getId() + 1 : 0;
  }

  public Draw getDraw(int id) {
    return getFirstDraw(BY_ID, args(id), null);
  }

  public boolean isDrawExisted(int id) {
    return count(TABLE_DRAW, BY_ID, args(id)) > 0;
  }

  public int getNumOfDraws() {
    return count(TABLE_DRAW, null);
  }

  public int getNumOfAllInformationFilledDraws() {
    // A drawn draw counts as fully filled only once its fourth unit prize is positive.
    return count(TABLE_DRAW, DRAWN + " AND " + COLUMN_UNIT_PRIZE_4 + " > 0");
  }

  public List<DrawListItem> getRecentDraws(int numOfDraws) {
    // numOfDraws becomes the SQL LIMIT, so this returns the newest numOfDraws drawn draws, or
    // fewer if fewer exist.
    return getDrawList(DRAWN, null, String.valueOf(numOfDraws), null);
  }

  public List<DrawListItem> getSameDraws(int drawNo) {
    return getDrawList(DRAWN + " AND " + COLUMN_DRAW_NO + " = ?", args(drawNo), null, null);
  }

  public List<DrawListItem> getDrawsIn60Days(Bet bet) {
    // The cut-off is 60 days before now in Hong Kong time, encoded as year*10000 + month*100 +
    // day; Calendar months start at 0, hence the +1, so day d of month index 0 in year Y becomes
    // Y*10000 + 100 + d.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
    cal.add(Calendar.DAY_OF_MONTH, -60);
    int from = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    // The same encoding is computed in SQL from the year, month and day columns, and the argument
    // is cast to INTEGER because selection arguments bind as text; the comparison includes the
    // cut-off day.
    return getDrawList(DRAWN + " AND " + COLUMN_YEAR + " * 10000 + " + COLUMN_MONTH + " * 100 + " + COLUMN_DAY
        + " >= CAST(? AS INTEGER)", args(from), null, bet);
  }

  public List<DrawListItem> getDraws(int fromDrawId, int toDrawId, Bet bet) {
    // BETWEEN includes both ends; if fromDrawId is greater than toDrawId no row matches.
    return getDrawList(COLUMN_ID + " BETWEEN ? AND ?", args(fromDrawId, toDrawId), null, bet);
  }

  private static ContentValues drawToValues(Draw draw) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, draw.getId());
    values.put(COLUMN_DRAW_ALIAS, draw.getAlias());
    values.put(COLUMN_DRAW_NO, draw.getDrawNo());
    values.put(COLUMN_YEAR, draw.getYear());
    values.put(COLUMN_MONTH, draw.getMonth());
    values.put(COLUMN_DAY, draw.getDay());
    values.put(COLUMN_DAY_OF_WEEK, draw.getDayOfWeek());
    values.put(COLUMN_DATE, draw.getDate());
    values.put(COLUMN_SNOWBALL_ABBR, draw.getSnowballAbbr());
    values.put(COLUMN_SNOWBALL_ZH, draw.getSnowballName("zh"));
    values.put(COLUMN_SNOWBALL_EN, draw.getSnowballName("en"));
    values.put(COLUMN_SNOWBALL_CN, draw.getSnowballName("cn"));
    values.put(COLUMN_STOP_SELLING_TIME, draw.getStopSellingTime());
    values.put(COLUMN_ESTIMATED_PRIZE_1, draw.getEstimatedPrize1());
    values.put(COLUMN_UPDATE_TIME, draw.getUpdateTime());
    values.put(COLUMN_MD5, draw.getMD5());
    Draw.DrawResult result = draw.getDrawResult();
    // No result, or a result without six, stores '' so the row stays NOT_DRAWN; the special number
    // and both bit columns then default to 0.
    values.put(COLUMN_SIX, result != null && result.getSix() != null ? result.getSix() : "");
    values.put(COLUMN_SPECIAL_NUMBER, result != null ? result.getSpecialNumber() : 0);
    values.put(COLUMN_SIX_UPPER_BIT, result != null ? result.getSixUpperBit() : 0);
    values.put(COLUMN_SIX_LOWER_BIT, result != null ? result.getSixLowerBit() : 0);
    Draw.DrawPrize prize = draw.getDrawPrize();
    String[] unitPrizeColumns = {COLUMN_UNIT_PRIZE_1, COLUMN_UNIT_PRIZE_2, COLUMN_UNIT_PRIZE_3, COLUMN_UNIT_PRIZE_4,
        COLUMN_UNIT_PRIZE_5, COLUMN_UNIT_PRIZE_6, COLUMN_UNIT_PRIZE_7};
    String[] winningUnitColumns = {COLUMN_WINNING_UNIT_PRIZE_1, COLUMN_WINNING_UNIT_PRIZE_2, COLUMN_WINNING_UNIT_PRIZE_3};
    // The prize getters are 1-based, so index i writes prize i + 1; without a prize object the
    // seven unit prizes store 0 and the three winning-unit columns store the text "0".
    for (int i = 0; i < unitPrizeColumns.length; i++) {
      values.put(unitPrizeColumns[i], prize != null ? prize.getUnitPrize(i + 1) : 0);
    }
    for (int i = 0; i < winningUnitColumns.length; i++) {
      values.put(winningUnitColumns[i], prize != null ? prize.getWinningUnitForPrize(i + 1) : "0");
    }
    return values;
  }

  public void insertDraw(Draw draw) {
    // The row id returned by insert is ignored, so a failed insert (for example a duplicate id)
    // goes unreported, as does the row count from updateDraw.
    if (draw != null) mDatabase.insert(TABLE_DRAW, null, drawToValues(draw));
  }

  public void updateDraw(Draw draw) {
    if (draw != null) mDatabase.update(TABLE_DRAW, drawToValues(draw), BY_ID, args(draw.getId()));
  }

  // Statistics

  private int getNumOfBalls() {
    // Reads the ball count from the basic-data row with key ball_num; the value is trimmed before
    // parsing and a non-numeric value throws NumberFormatException. Without that row
    // AppData.mNumBall is used.
    Cursor c = mDatabase.query(TABLE_BASIC_DATA, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?", args("ball_num"),
        null, null, null);
    int numOfBalls = c.moveToFirst() ? Integer.parseInt(c.getString(0).trim()) : AppData.mNumBall;
    c.close();
    return numOfBalls;
  }

  // the six numbers and the special number of the cursor's draw
  private static List<Integer> getDrawnNumbers(Cursor c) {
    // The bit arguments are passed as 0 because only the numbers parsed from the six text and the
    // special number are needed; the list is those six numbers followed by the special number.
    Draw.DrawResult result = new Draw.DrawResult(getString(c, COLUMN_SIX), getInt(c, COLUMN_SPECIAL_NUMBER), 0, 0);
    List<Integer> numbers = new ArrayList<>(result.getSixNumbers());
    numbers.add(result.getSpecialNumber());
    return numbers;
  }

  /**
   * Times drawn are counted over the selected draws; draws since last drawn over all drawn draws
   * (a never drawn number gets the number of all drawn draws).
   */
  private DrawStatCollection getDrawStat(String selection, String[] selectionArgs, String limit) {
    int numOfBalls = getNumOfBalls();
    // Both arrays are indexed by ball number, so slot 0 is unused; -1 in numOfDrawsSince marks a
    // number not met yet.
    int[] numOfDrawn = new int[numOfBalls + 1];
    int[] numOfDrawsSince = new int[numOfBalls + 1];
    Arrays.fill(numOfDrawsSince, -1);
    String[] columns = {COLUMN_SIX, COLUMN_SPECIAL_NUMBER};
    // The limit applies after newest-first ordering, so getDrawStat(10) counts appearances over
    // the ten newest drawn draws; numbers outside 1..numOfBalls are ignored.
    Cursor c = mDatabase.query(TABLE_DRAW, columns, selection, selectionArgs, null, null, NEWEST_FIRST, limit);
    while (c.moveToNext()) {
      for (int number : getDrawnNumbers(c)) {
        if (number >= 1 && number <= numOfBalls) numOfDrawn[number]++;
      }
    }
    c.close();
    int numOfDraws = 0;
    // Walks every drawn draw newest first; numOfDraws counts the newer draws before the current
    // one, so a number in the newest draw gets 0 and one first met in the third newest gets 2.
    c = mDatabase.query(TABLE_DRAW, columns, DRAWN, null, null, null, NEWEST_FIRST);
    while (c.moveToNext()) {
      for (int number : getDrawnNumbers(c)) {
        if (number >= 1 && number <= numOfBalls && numOfDrawsSince[number] == -1) numOfDrawsSince[number] = numOfDraws;
      }
      numOfDraws++;
    }
    c.close();
    DrawStatCollection collection = new DrawStatCollection();
    for (int number = 1; number <= numOfBalls; number++) {
      // Each ball from 1 to numOfBalls gets an entry, including balls absent from the selection,
      // whose times drawn stays 0.
      collection.put(number, numOfDrawn[number], numOfDrawsSince[number] == -1 ? numOfDraws : numOfDrawsSince[number]);
    }
    return collection;
  }

  public DrawStatCollection getDrawStat(int numOfDraws) {
    return getDrawStat(DRAWN, null, String.valueOf(numOfDraws));
  }

  public DrawStatCollection getDrawStatByYear(int year) {
    return getDrawStat(DRAWN + " AND " + COLUMN_YEAR + " = ?", args(year), null);
  }

  // Bets

  private static void putNumbers(ContentValues values, FavouriteNumber number) {
    // The upper/lower pairs are the bitwise encodings of banker and leg numbers;
    // isFavouriteNumberExisted matches on these bit columns plus the bet method, not on the text
    // columns.
    values.put(COLUMN_BANKER, number.getBankerString());
    values.put(COLUMN_BANKER_UPPER_BIT, number.getParamBankerBitwiseNumber().upperBit);
    values.put(COLUMN_BANKER_LOWER_BIT, number.getParamBankerBitwiseNumber().lowerBit);
    values.put(COLUMN_LEG, number.getLegString());
    values.put(COLUMN_LEG_UPPER_BIT, number.getParamLegBitwiseNumber().upperBit);
    values.put(COLUMN_LEG_LOWER_BIT, number.getParamLegBitwiseNumber().lowerBit);
    values.put(COLUMN_NUM_BANKER, number.getNumOfBanker());
    values.put(COLUMN_NUM_LEG, number.getNumOfLeg());
    values.put(COLUMN_NUM_COMB, number.getNumComb());
    values.put(COLUMN_BET_METHOD, number.getBetMethod());
    values.put(COLUMN_CREATED_TIME, number.getCreatedTime());
  }

  private void addBetPrizes(Bet bet) {
    // Rows come in draw-id order; each becomes a BetPrizeCollected whose collected flag is true
    // only when the column holds 1.
    Cursor c = query(TABLE_BET_PRIZE, COLUMN_BET_ID + " = ?", args(bet.getId()), COLUMN_DRAW_ID);
    while (c.moveToNext()) {
      bet.addBetPrizeCollected(new Bet.BetPrizeCollected(getInt(c, COLUMN_DRAW_ID), getInt(c, COLUMN_PRIZE_COLLECTED) == 1));
    }
    c.close();
  }

  private List<Bet> getBets(String selection, String... selectionArgs) {
    List<Bet> bets = new ArrayList<>();
    // Newest created first, with the higher id first among equal created times.
    Cursor c = query(TABLE_BET, selection, selectionArgs, COLUMN_CREATED_TIME + " DESC, " + NEWEST_FIRST);
    while (c.moveToNext()) {
      // num_comb is read with getLong, so values beyond int range are kept; the other integer
      // columns are narrowed to int.
      Bet bet = new Bet(getInt(c, COLUMN_ID), getString(c, COLUMN_BANKER), getInt(c, COLUMN_BANKER_UPPER_BIT),
          getInt(c, COLUMN_BANKER_LOWER_BIT), getString(c, COLUMN_LEG), getInt(c, COLUMN_LEG_UPPER_BIT),
          getInt(c, COLUMN_LEG_LOWER_BIT), c.getLong(c.getColumnIndexOrThrow(COLUMN_NUM_COMB)),
          getInt(c, COLUMN_BET_METHOD), getInt(c, COLUMN_UNIT_BET), getInt(c, COLUMN_NUM_DRAW),
          getInt(c, COLUMN_FROM_DRAW_ID), getString(c, COLUMN_FROM_DRAW_ALIAS), getInt(c, COLUMN_TO_DRAW_ID),
          getInt(c, COLUMN_UPDATE_TIME), getInt(c, COLUMN_CREATED_TIME));
      bet.setNumOfDrawsChecked(getInt(c, COLUMN_NUM_DRAW_CHECKED));
      bet.setBetWon(getInt(c, COLUMN_IS_WINNING_BET) == 1);
      // Each bet costs one more query on the bet-prize table, so loading n bets runs n + 1
      // queries.
      addBetPrizes(bet);
      bets.add(bet);
    }
    c.close();
    return bets;
  }

  /**
   * Inserts a new bet (id -1), then records a bet_prize row for each drawn draw in its range that
   * it wins, and updates its checked draw count and winning flag.
   */
  public boolean checkAndSaveBetResult(Bet bet) {
    int betId = bet.getId();
    // An id of -1 marks an unsaved bet; any other id is rechecked in place without inserting.
    if (betId == -1) {
      ContentValues values = new ContentValues();
      // a bet keeps its numbers in the same columns as a favourite number
      putNumbers(values, new FavouriteNumber(bet));
      values.put(COLUMN_CREATED_TIME, bet.getCreatedTime());
      values.put(COLUMN_UNIT_BET, bet.getUnitBet());
      values.put(COLUMN_NUM_DRAW, bet.getNumOfDraws());
      values.put(COLUMN_FROM_DRAW_ID, bet.getFromDrawId());
      values.put(COLUMN_FROM_DRAW_ALIAS, bet.getFromDrawAlias());
      values.put(COLUMN_TO_DRAW_ID, bet.getToDrawId());
      values.put(COLUMN_UPDATE_TIME, bet.getUpdateTime());
      // insert returns -1 on failure, and then nothing else is written; otherwise the new row id
      // becomes the bet id used for the prize rows and the final update.
      long rowId = mDatabase.insert(TABLE_BET, null, values);
      if (rowId == -1) return false;
      betId = (int) rowId;
    }
    int numOfDrawsChecked = 0;
    // Only drawn draws within the bet's inclusive id range are checked, in ascending id order;
    // undrawn ones later in the range are left for a later call.
    Cursor c = query(TABLE_DRAW, DRAWN + " AND " + COLUMN_ID + " BETWEEN ? AND ?",
        args(bet.getFromDrawId(), bet.getToDrawId()), COLUMN_ID);
    while (c.moveToNext()) {
      Draw draw = cursorToDraw(c);
      draw.setBet(bet);
      draw.analyzeBet();
      DrawPrizeWinningUnit winningUnit = draw.getDrawPrizeWinningUnit();
      // A prize row is added only when the draw yields at least one winning unit and no row exists
      // yet for this bet and draw, so rerunning the check never duplicates rows.
      if (winningUnit != null && winningUnit.getTotalWinningUnit() > 0
          && count(TABLE_BET_PRIZE, COLUMN_BET_ID + " = ? AND " + COLUMN_DRAW_ID + " = ?", args(betId, draw.getId())) == 0) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BET_ID, betId);
        values.put(COLUMN_DRAW_ID, draw.getId());
        values.put(COLUMN_PRIZE_COLLECTED, 0);
        mDatabase.insert(TABLE_BET_PRIZE, null, values);
      }
      // Counts every drawn draw in range, winning or not; getNotCheckedBets compares this count
      // with num_draw to find bets still waiting for draws.
      numOfDrawsChecked++;
    }
    c.close();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NUM_DRAW_CHECKED, numOfDrawsChecked);
    // The winning flag looks at all prize rows of the bet, including rows written by earlier runs,
    // so a win found earlier keeps it at 1 while its rows remain.
    values.put(COLUMN_IS_WINNING_BET, count(TABLE_BET_PRIZE, COLUMN_BET_ID + " = ?", args(betId)) > 0 ? 1 : 0);
    mDatabase.update(TABLE_BET, values, BY_ID, args(betId));
    return true;
  }

  public List<Bet> getNotCheckedBets() {
    return getBets(COLUMN_NUM_DRAW_CHECKED + " < " + COLUMN_NUM_DRAW);
  }

  public List<Bet> getWonBets() {
    return getBets(COLUMN_IS_WINNING_BET + " = 1");
  }

  public List<Bet> getAvailableBets() {
    // A bet is available while its last draw id is at or past the next draw id; getEndedBets takes
    // the rows where it is below.
    return getBets(COLUMN_TO_DRAW_ID + " >= ?", args(getNextDrawId()));
  }

  public List<Bet> getEndedBets() {
    return getBets(COLUMN_TO_DRAW_ID + " < ?", args(getNextDrawId()));
  }

  public int deleteBet(int betId) {
    return delete(TABLE_BET, betId);
  }

  public void deleteBetPrize(int betId) {
    mDatabase.delete(TABLE_BET_PRIZE, COLUMN_BET_ID + " = ?", args(betId));
  }

  public boolean isAnyBetWonLastDraw() {
    Draw lastDraw = getLastDraw();
    // False when no draw has a result yet; otherwise true if any bet has a prize row for the
    // newest drawn draw.
    return lastDraw != null && count(TABLE_BET_PRIZE, COLUMN_DRAW_ID + " = ?", args(lastDraw.getId())) > 0;
  }

  public int getBetPrizeNotCollected() {
    // Counts prize rows across all bets, not bets, whose collected flag is 0.
    return count(TABLE_BET_PRIZE, COLUMN_PRIZE_COLLECTED + " = 0");
  }

  public void setBetPrizeCollected(Bet bet) {
    addBetPrizes(bet);
  }

  public void updateBetPrize(int betId, int drawId, boolean collected) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_PRIZE_COLLECTED, collected ? 1 : 0);
    // Matches on bet id and draw id together; when no such row exists nothing changes.
    mDatabase.update(TABLE_BET_PRIZE, values, COLUMN_BET_ID + " = ? AND " + COLUMN_DRAW_ID + " = ?", args(betId, drawId));
  }

  /**
   * Counts bets with at most numOfDraws draws left (draws left = to_draw_id - next draw id + 1).
   * Without drawRemains, the bets left with 0 draws are those that ended with the last draw.
   */
  public int getNumOfBetsAvailableDrawsLessThanOrEqualToNDraws(int numOfDraws, boolean drawRemains,
      boolean multipleDrawsOnly) {
    // Example: next draw id 11 makes lastDrawId 10; with numOfDraws 3 and drawRemains the window
    // is to_draw_id 11..13, and without it 10..13, which adds bets whose last draw was draw 10.
    // multipleDrawsOnly further keeps only bets of more than one draw.
    int lastDrawId = getNextDrawId() - 1;
    return count(TABLE_BET, COLUMN_TO_DRAW_ID + " BETWEEN ? AND ?" + (multipleDrawsOnly ? " AND " + COLUMN_NUM_DRAW + " > 1" : ""),
        args(lastDrawId + (drawRemains ? 1 : 0), lastDrawId + numOfDraws));
  }

  // Favourite numbers

  public List<FavouriteNumber> getFavouriteNumbers() {
    List<FavouriteNumber> list = new ArrayList<>();
    // Same ordering as bets: newest created first, then higher id.
    Cursor c = query(TABLE_FAVOURITE_NUMBER, null, null, COLUMN_CREATED_TIME + " DESC, " + NEWEST_FIRST);
    while (c.moveToNext()) {
      list.add(new FavouriteNumber(getInt(c, COLUMN_ID), getString(c, COLUMN_BANKER), getInt(c, COLUMN_BANKER_UPPER_BIT),
          getInt(c, COLUMN_BANKER_LOWER_BIT), getString(c, COLUMN_LEG), getInt(c, COLUMN_LEG_UPPER_BIT),
          getInt(c, COLUMN_LEG_LOWER_BIT), c.getLong(c.getColumnIndexOrThrow(COLUMN_NUM_COMB)),
          getInt(c, COLUMN_BET_METHOD), getInt(c, COLUMN_CREATED_TIME)));
    }
    c.close();
    return list;
  }

  public boolean isFavouriteNumberExisted(FavouriteNumber favouriteNumber) {
    // Two favourite numbers count as the same when the bet method and all four banker and leg bit
    // values match.
    return count(TABLE_FAVOURITE_NUMBER, COLUMN_BET_METHOD + " = ? AND " + COLUMN_BANKER_UPPER_BIT + " = ? AND "
        + COLUMN_BANKER_LOWER_BIT + " = ? AND " + COLUMN_LEG_UPPER_BIT + " = ? AND " + COLUMN_LEG_LOWER_BIT + " = ?",
        args(favouriteNumber.getBetMethod(), favouriteNumber.getParamBankerBitwiseNumber().upperBit,
            favouriteNumber.getParamBankerBitwiseNumber().lowerBit, favouriteNumber.getParamLegBitwiseNumber().upperBit,
            favouriteNumber.getParamLegBitwiseNumber().lowerBit)) > 0;
  }

  public boolean insertFavouriteNumber(FavouriteNumber favouriteNumber) {
    ContentValues values = new ContentValues();
    putNumbers(values, favouriteNumber);
    // True when insert produced a row id; -1 means the insert failed.
    return mDatabase.insert(TABLE_FAVOURITE_NUMBER, null, values) != -1;
  }

  public int deleteFavouriteNumber(int id) {
    return delete(TABLE_FAVOURITE_NUMBER, id);
  }

  // Areas, districts and branches

  private static String getNameColumn(String locale) {
    // Any locale other than en or cn, including null, falls back to the zh name column; the match
    // ignores case.
    return "en".equalsIgnoreCase(locale) ? COLUMN_NAME_EN : "cn".equalsIgnoreCase(locale) ? COLUMN_NAME_CN : COLUMN_NAME_ZH;
  }

  private static Branch cursorToBranch(Cursor c) {
    return new Branch(getInt(c, COLUMN_ID), getString(c, COLUMN_NAME_ZH), getString(c, COLUMN_NAME_EN),
        getString(c, COLUMN_NAME_CN), getString(c, COLUMN_ADDRESS_ZH), getString(c, COLUMN_ADDRESS_EN),
        getString(c, COLUMN_ADDRESS_CN), getString(c, COLUMN_LATLNG), getInt(c, COLUMN_GRID_REFERENCE_1),
        getInt(c, COLUMN_GRID_REFERENCE_2), getInt(c, COLUMN_AREA), getInt(c, COLUMN_DISTRICT));
  }

  /**
   * Each district of the areas that has branches, followed by its branches, both ordered by name
   * in the locale.
   */
  public List<BranchListItem> getBranchListItemsByAreas(int[] areaIds, String locale) {
    List<BranchListItem> list = new ArrayList<>();
    // Districts and their branches share this ordering: by name in the locale, then by id for
    // equal names.
    String orderBy = getNameColumn(locale) + ", " + COLUMN_ID;
    // Builds one ? per area id so the ids bind as arguments inside the IN list.
    String[] ids = new String[areaIds.length];
    String[] placeholders = new String[areaIds.length];
    for (int i = 0; i < areaIds.length; i++) {
      ids[i] = String.valueOf(areaIds[i]);
      placeholders[i] = "?";
    }
    Cursor c = query(TABLE_DISTRICT, COLUMN_AREA + " IN (" + TextUtils.join(", ", placeholders) + ")", ids, orderBy);
    while (c.moveToNext()) {
      int districtId = getInt(c, COLUMN_ID);
      // One branch query per district; a district with no branch adds neither a header nor rows,
      // so each District item is followed by at least one Branch.
      Cursor b = query(TABLE_BRANCH, COLUMN_DISTRICT + " = ?", args(districtId), orderBy);
      if (b.getCount() > 0) {
        list.add(new District(districtId, getString(c, COLUMN_NAME_ZH), getString(c, COLUMN_NAME_EN),
            getString(c, COLUMN_NAME_CN), getInt(c, COLUMN_AREA)));
      }
      while (b.moveToNext()) {
        list.add(cursorToBranch(b));
      }
      b.close();
    }
    c.close();
    return list;
  }

  public List<BranchListItem> getBranches(GeoMeasure.GridReference gridReference, int delta) {
    List<BranchListItem> list = new ArrayList<>();
    // Selects branches inside a square of side 2*delta around the grid reference, edges included;
    // e.g. gref1 500 and delta 10 covers 490..510.
    Cursor c = query(TABLE_BRANCH, COLUMN_GRID_REFERENCE_1 + " BETWEEN ? AND ? AND " + COLUMN_GRID_REFERENCE_2
        + " BETWEEN ? AND ?", args(gridReference.gref1 - delta, gridReference.gref1 + delta,
        gridReference.gref2 - delta, gridReference.gref2 + delta), COLUMN_ID);
    while (c.moveToNext()) {
      list.add(cursorToBranch(c));
    }
    c.close();
    return list;
  }

  public List<Integer> getAreaIds() {
    return getIds(TABLE_AREA);
  }

  public List<Integer> getDistrictIds() {
    return getIds(TABLE_DISTRICT);
  }

  public List<Integer> getBranchIds() {
    return getIds(TABLE_BRANCH);
  }

  public void insertArea(Area area) {
    if (area == null) return;
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, area.getId());
    values.put(COLUMN_NAME_ZH, area.getName("zh"));
    values.put(COLUMN_NAME_EN, area.getName("en"));
    values.put(COLUMN_NAME_CN, area.getName("cn"));
    mDatabase.insert(TABLE_AREA, null, values);
  }

  public void insertDistrict(District district) {
    if (district == null) return;
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, district.getId());
    values.put(COLUMN_NAME_ZH, district.getName("zh"));
    values.put(COLUMN_NAME_EN, district.getName("en"));
    values.put(COLUMN_NAME_CN, district.getName("cn"));
    values.put(COLUMN_AREA, district.getAreaId());
    mDatabase.insert(TABLE_DISTRICT, null, values);
  }

  private static ContentValues branchToValues(Branch branch) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, branch.getId());
    values.put(COLUMN_NAME_ZH, branch.getName("zh"));
    values.put(COLUMN_NAME_EN, branch.getName("en"));
    values.put(COLUMN_NAME_CN, branch.getName("cn"));
    values.put(COLUMN_ADDRESS_ZH, branch.getAddress("zh"));
    values.put(COLUMN_ADDRESS_EN, branch.getAddress("en"));
    values.put(COLUMN_ADDRESS_CN, branch.getAddress("cn"));
    values.put(COLUMN_LATLNG, branch.getLatlng());
    GeoMeasure.GridReference gridReference = branch.getGridReference();
    // A branch without a grid reference stores 0 in both columns, so it only matches a getBranches
    // window that covers 0.
    values.put(COLUMN_GRID_REFERENCE_1, gridReference != null ? gridReference.gref1 : 0);
    values.put(COLUMN_GRID_REFERENCE_2, gridReference != null ? gridReference.gref2 : 0);
    values.put(COLUMN_AREA, branch.getAreaId());
    values.put(COLUMN_DISTRICT, branch.getDistrictId());
    return values;
  }

  public void insertBranch(Branch branch) {
    if (branch != null) mDatabase.insert(TABLE_BRANCH, null, branchToValues(branch));
  }

  public void updateBranch(Branch branch) {
    if (branch != null) mDatabase.update(TABLE_BRANCH, branchToValues(branch), BY_ID, args(branch.getId()));
  }

  public void deleteArea(int id) {
    delete(TABLE_AREA, id);
  }

  public void deleteDistrict(int id) {
    delete(TABLE_DISTRICT, id);
  }

  public void deleteBranch(int id) {
    delete(TABLE_BRANCH, id);
  }

  // Sentences, basic data and runtime parameters

  public List<Sentence> getSentences(String key, String locale) {
    List<Sentence> list = new ArrayList<>();
    // Returns the sentences for one key and locale, ordered by their sentence index.
    Cursor c = query(TABLE_SENTENCE, COLUMN_KEY + " = ? AND " + COLUMN_LOCALE + " = ?", args(key, locale),
        COLUMN_SENTENCE_INDEX);
    while (c.moveToNext()) {
      list.add(new Sentence(getInt(c, COLUMN_ID), getString(c, COLUMN_KEY), getString(c, COLUMN_LOCALE),
          getInt(c, COLUMN_SENTENCE_INDEX), getString(c, COLUMN_SENTENCE)));
    }
    c.close();
    return list;
  }

  public List<Integer> getSentenceIds() {
    return getIds(TABLE_SENTENCE);
  }

  private static ContentValues sentenceToValues(Sentence sentence) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, sentence.getId());
    values.put(COLUMN_KEY, sentence.getKey());
    values.put(COLUMN_LOCALE, sentence.getLocale());
    values.put(COLUMN_SENTENCE_INDEX, sentence.getSentenceIndex());
    values.put(COLUMN_SENTENCE, sentence.getSentence());
    return values;
  }

  public void insertSentence(Sentence sentence) {
    if (sentence != null) mDatabase.insert(TABLE_SENTENCE, null, sentenceToValues(sentence));
  }

  public void updateSentence(Sentence sentence) {
    if (sentence != null) mDatabase.update(TABLE_SENTENCE, sentenceToValues(sentence), BY_ID, args(sentence.getId()));
  }

  public void deleteSentence(int id) {
    delete(TABLE_SENTENCE, id);
  }

  /**
   * Maps key to value for every row; if a key appears in several rows, the row read last wins.
   */
  private Map<String, String> getKeyValues(String table) {
    Map<String, String> map = new HashMap<>();
    Cursor c = mDatabase.query(table, new String[]{COLUMN_KEY, COLUMN_VALUE}, null, null, null, null, null);
    while (c.moveToNext()) {
      map.put(c.getString(0), c.getString(1));
    }
    c.close();
    return map;
  }

  public Map<String, String> getBasicData() {
    return getKeyValues(TABLE_BASIC_DATA);
  }

  public List<Integer> getBasicDataIds() {
    return getIds(TABLE_BASIC_DATA);
  }

  private static ContentValues basicDataToValues(BasicData basicData) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, basicData.getId());
    values.put(COLUMN_KEY, basicData.getKey());
    values.put(COLUMN_VALUE, basicData.getValue());
    return values;
  }

  public void insertBasicData(BasicData basicData) {
    if (basicData != null) mDatabase.insert(TABLE_BASIC_DATA, null, basicDataToValues(basicData));
  }

  public void updateBasicData(BasicData basicData) {
    if (basicData != null) mDatabase.update(TABLE_BASIC_DATA, basicDataToValues(basicData), BY_ID, args(basicData.getId()));
  }

  public void deleteBasicData(int id) {
    delete(TABLE_BASIC_DATA, id);
  }

  public Map<String, String> getRuntimeParameters() {
    return getKeyValues(TABLE_RUNTIME);
  }

  public void updateRuntimeParameter(String key, String value) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_VALUE, value);
    // update returns the number of rows changed; 0 means the key is new, so it is inserted with
    // its value and a key never gets a second row through this method.
    if (mDatabase.update(TABLE_RUNTIME, values, COLUMN_KEY + " = ?", args(key)) == 0) {
      values.put(COLUMN_KEY, key);
      mDatabase.insert(TABLE_RUNTIME, null, values);
    }
  }
}
