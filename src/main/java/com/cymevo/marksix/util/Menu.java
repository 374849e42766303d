/*
 * Builds and holds, in static fields shared across the process, a navigation menu of top-level
 * items, their sub-items and the selectable options of some sub-items, and ties sub-item labels to
 * integer values in the default SharedPreferences. init must run first: it fills an ordered list
 * of top-level items and one SparseArray that indexes items by state, sub-items by sub-state and
 * options by a key computed from sub-state and value, and every lookup reads that array without a
 * null check. The update methods then copy a chosen option's value into preferences and its text
 * into the sub-item that displays it.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.BetResultActivity;
import com.cymevo.marksix.R;

import java.util.ArrayList;
import java.util.List;

public class Menu {

  /**
   * Top-level items in the order init adds them, as returned by getList and searched by indexOf.
   */
  private static List<MenuItem> mMenuItemList;
  /**
   * One index for three kinds of entry: MenuItem under its getState(), MenuSubItem under its
   * sub-state, and MenuSubItemOption under getMenuSubItemOptionUniqueKey; the getters check the
   * type, so a key holding another kind returns null.
   */
  private static SparseArray<Object> mItemCollection;

  /**
   * Parent value for sub-items built outside init; such sub-items are never put in the index.
   */
  public static final int NON_MENU_ITEM = -1;

  public static final int MENU_NEXT_DRAW = 1;
  public static final int MENU_RECENT_DRAWS = 2;
  public static final int MENU_RECENT_STATISTICS = 3;
  public static final int MENU_QUICK_PICK = 5;
  public static final int MENU_BET_RECORDS = 6;
  public static final int MENU_QUICK_CHECK = 7;
  public static final int MENU_BRANCHES = 4;
  public static final int MENU_SETTINGS = 8;
  public static final int MENU_ABOUT = 9;

  public static List<MenuItem> getList() {
    return mMenuItemList;
  }

  public static MenuItem getMenuItem(int state) {
    Object item = mItemCollection.get(state);
    return (item instanceof MenuItem)? (MenuItem) item : null;
  }

  public static MenuSubItem getMenuSubItem(int state) {
    Object item = mItemCollection.get(state);
    return (item instanceof MenuSubItem)? (MenuSubItem) item : null;
  }

  public static MenuSubItem.MenuSubItemOption getMenuSubItemOption(int subState, int value) {
    Object item = mItemCollection.get(getMenuSubItemOptionUniqueKey(subState, value));
    return (item instanceof MenuSubItem.MenuSubItemOption)? (MenuSubItem.MenuSubItemOption) item : null;
  }

  /**
   * Unlike updateMenuSubItem this only reads: it returns null for a null item, a sub-item without
   * a preference key, a key not yet stored, or a stored value with no indexed option.
   */
  public static MenuSubItem.MenuSubItemOption getCurrentMenuSubItemOption(SharedPreferences pref, MenuSubItem item) {
    if (item != null) {
      String prefKey = item.getPreferenceKey();
      if (prefKey != null && pref.contains(prefKey)) {
        int preference = pref.getInt(prefKey, item.getDefaultValue());
        return getMenuSubItemOption(item.getSubState(), preference);
      }
    }
    return null;
  }

  /**
   * Sub-state 18 with value 20 gives 181020, and value -1 gives 180999; the states defined here
   * run from 1 to 66, so any sub-state of 1 or more yields keys well above them.
   */
  public static int getMenuSubItemOptionUniqueKey(int subState, int value) {
    return subState * 10000 + 1000 + value;
  }

  public static final int STATE_NEXT_DRAW = 17;
  public static final int STATE_RECENT_DRAWS = 18;
  public static final int STATE_RECENT_DRAWS_CHART = 19;
  public static final int STATE_RECENT_STATISTICS = 20;
  public static final int STATE_YEAR_STATISTICS = 21;
  public static final int STATE_BRANCH_NEARBY = 22;
  public static final int STATE_BRANCH_HONG_KONG = 23;
  public static final int STATE_BRANCH_KOWLOON = 24;
  public static final int STATE_BRANCH_NT = 25;
  public static final int STATE_QUICK_PICK = 26;
  public static final int STATE_QUICK_CHECK_SINGLE = 27;
  public static final int STATE_QUICK_CHECK_MULTIPLE = 28;
  public static final int STATE_QUICK_CHECK_BANKER = 29;
  public static final int STATE_BET_RECORDS_WIN = 30;
  public static final int STATE_BET_RECORDS_AVAILABLE = 31;
  public static final int STATE_BET_RECORDS_ENDED = 32;
  public static final int STATE_BET_RECORDS_NEW_BET = 33;
  public static final int STATE_STATISTICS_LAST_DRAWN = 34;
  public static final int STATE_QUICK_CHECK_FAVOURITE = 35;

  public static final int STATE_BET_RESULT_MATCHED_ONLY = 65;
  public static final int STATE_BET_RESULT_ALL = 66;

  public static void init(Context context) {
    // Builds only when the list or index is missing or empty, so repeat calls keep the existing
    // objects and their current labels; the Context serves only to reach the default
    // SharedPreferences.
    if (mMenuItemList == null || mMenuItemList.isEmpty() || mItemCollection == null || mItemCollection.size() == 0) {

      final int iconResId = R.drawable.menu_item;

      MenuItem[] menuItem = new MenuItem[] {
              new MenuItem(MENU_NEXT_DRAW,           R.string.menu_item_next_draw,    iconResId, true, true, STATE_NEXT_DRAW) {
                @Override
                public boolean showNotificationRequired(Context context) {
                  // The icon notification stays while AppData reports the next draw as not
                  // browsed.
                  return !AppData.isNextDrawBrowsed(context);
                }
                @Override
                public int getNotificationType() {
                  return MenuItem.ICON;
                }
                @Override
                public int getNotificationIconResId() {
                  return R.drawable.icon_new;
                }
              },
              new MenuItem(MENU_RECENT_DRAWS,        R.string.menu_item_recent_draws, iconResId, true, true, STATE_RECENT_DRAWS),
              new MenuItem(MENU_RECENT_STATISTICS,   R.string.menu_item_statistics,   iconResId, true, true, STATE_RECENT_STATISTICS),
              new MenuItem(MENU_QUICK_PICK,          R.string.menu_item_quick_picks,  iconResId, true, true, STATE_QUICK_PICK),
              new MenuItem(MENU_QUICK_CHECK,         R.string.menu_item_quick_check,  iconResId, true, true, STATE_QUICK_CHECK_SINGLE),
              new MenuItem(MENU_BET_RECORDS,         R.string.menu_item_bet_records,  iconResId, true, true, STATE_BET_RECORDS_WIN) {
                @Override
                public boolean showNotificationRequired(Context context) {
                  return (AppData.getNumberOfBetPrizeNotCollected(context) > 0);
                }
                @Override
                public int getNotificationType() {
                  return MenuItem.BADGE;
                }
                @Override
                public String getBadgeText(Context context) {
                  // The badge shows the count of uncollected prizes, e.g. 3 gives "3", while 10 or
                  // more gives "N".
                  int number = AppData.getNumberOfBetPrizeNotCollected(context);
                  return number >= 10? "N" : String.valueOf(number);
                }
              },
              new MenuItem(MENU_BRANCHES,            R.string.menu_item_branches,     iconResId, true, true, STATE_BRANCH_HONG_KONG),
              new MenuItem(MENU_SETTINGS,            R.string.menu_item_settings,     iconResId, true, false),
              new MenuItem(MENU_ABOUT,               R.string.menu_item_about,        iconResId, true, false),
      };

      // Each row pairs a parent key with a sub-item; the parent key must equal that parent's
      // getState(), since parents are found through the index and a miss leaves parent null so add
      // throws NullPointerException. Row order is the order sub-items are added to each parent.
      Object[][] menuSubItem = new Object[][] {
              {MENU_NEXT_DRAW,         new MenuSubItem(MENU_QUICK_CHECK,  STATE_QUICK_CHECK_SINGLE,    R.string.menu_item_quick_check,                    true, false)},
              {MENU_NEXT_DRAW,         new MenuSubItem(MENU_QUICK_PICK,   STATE_QUICK_PICK,            R.string.menu_item_quick_picks,                    true, false)},
              {MENU_RECENT_DRAWS,      new MenuSubItem(MENU_RECENT_DRAWS, STATE_RECENT_DRAWS,          R.string.menu_sub_item_recent_draws,               true, true,   "preference_num_draws_shown_in_history", 20)},
              {MENU_RECENT_DRAWS,      new MenuSubItem(MENU_RECENT_DRAWS, STATE_RECENT_DRAWS_CHART,    R.string.menu_sub_item_recent_draws_chart,         true, false)},
              {MENU_RECENT_STATISTICS, new MenuSubItem(MENU_RECENT_STATISTICS, STATE_RECENT_STATISTICS,      R.string.menu_sub_item_statistics_recent_draws,    true, true,   "preference_num_draws_shown_in_statistics", 20)},
              {MENU_RECENT_STATISTICS, new MenuSubItem(MENU_RECENT_STATISTICS, STATE_YEAR_STATISTICS,        R.string.menu_sub_item_statistics_year,            true, true,   "preference_year_shown_in_statistics", 0)},
              {MENU_RECENT_STATISTICS, new MenuSubItem(MENU_RECENT_STATISTICS, STATE_STATISTICS_LAST_DRAWN,  R.string.menu_sub_item_statistics_last_drawn,      true, true)},
              {MENU_BRANCHES,          new MenuSubItem(MENU_BRANCHES, STATE_BRANCH_HONG_KONG,  R.string.menu_sub_item_branch_hk,   true, true)},
              {MENU_BRANCHES,          new MenuSubItem(MENU_BRANCHES, STATE_BRANCH_KOWLOON,    R.string.menu_sub_item_branch_kln,  true, true)},
              {MENU_BRANCHES,          new MenuSubItem(MENU_BRANCHES, STATE_BRANCH_NT,         R.string.menu_sub_item_branch_nt,   true, true)},
              {MENU_BRANCHES,          new MenuSubItem(MENU_BRANCHES, STATE_BRANCH_NEARBY,     R.string.menu_sub_item_branch_nearby, true, true)},
              {MENU_QUICK_CHECK,       new MenuSubItem(MENU_QUICK_CHECK, STATE_QUICK_CHECK_SINGLE,        R.string.single,          true, true)},
              {MENU_QUICK_CHECK,       new MenuSubItem(MENU_QUICK_CHECK, STATE_QUICK_CHECK_MULTIPLE,      R.string.multiple,        true, true)},
              {MENU_QUICK_CHECK,       new MenuSubItem(MENU_QUICK_CHECK, STATE_QUICK_CHECK_BANKER,        R.string.banker,          true, true)},
              {MENU_QUICK_CHECK,       new MenuSubItem(MENU_QUICK_CHECK, STATE_QUICK_CHECK_FAVOURITE,     R.string.favourite_numbers, true, true)},
              {MENU_BET_RECORDS,       new MenuSubItem(MENU_BET_RECORDS, STATE_BET_RECORDS_WIN,           R.string.win,                          true, true)},
              {MENU_BET_RECORDS,       new MenuSubItem(MENU_BET_RECORDS, STATE_BET_RECORDS_AVAILABLE,     R.string.available_draws,              true, true)},
              {MENU_BET_RECORDS,       new MenuSubItem(MENU_BET_RECORDS, STATE_BET_RECORDS_ENDED,         R.string.ended_draws,                  true, true)},
              {MENU_BET_RECORDS,       new MenuSubItem(MENU_BET_RECORDS, STATE_BET_RECORDS_NEW_BET,       R.string.add,                          true, false)},
      };

      // Each option names its sub-item by sub-state and carries the value saved to preferences; a
      // repeated sub-state and value pair would replace the earlier option in the index, because
      // the key is built from that pair.
      MenuSubItem.MenuSubItemOption[] menuSubItemOption = new MenuSubItem.MenuSubItemOption[] {
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_DRAWS,     10, R.string.menu_sub_item_option_recent_draws,            10),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_DRAWS,     20, R.string.menu_sub_item_option_recent_draws,            20),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_DRAWS,     30, R.string.menu_sub_item_option_recent_draws,            30),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_DRAWS,     50, R.string.menu_sub_item_option_recent_draws,            50),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_DRAWS,     -1, R.string.menu_sub_item_option_same_draws,              null),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_STATISTICS,10,
                                                R.string.menu_sub_item_statistics_recent_draws,
                                                R.string.menu_sub_item_option_statistics_recent_draws,
                                                10),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_STATISTICS, 20,
                      R.string.menu_sub_item_statistics_recent_draws,
                      R.string.menu_sub_item_option_statistics_recent_draws,
                      20),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_STATISTICS, 30,
                      R.string.menu_sub_item_statistics_recent_draws,
                      R.string.menu_sub_item_option_statistics_recent_draws,
                      30),
              new MenuSubItem.MenuSubItemOption(STATE_RECENT_STATISTICS, 50,
                      R.string.menu_sub_item_statistics_recent_draws,
                      R.string.menu_sub_item_option_statistics_recent_draws,
                      50),
              new MenuSubItem.MenuSubItemOption(STATE_YEAR_STATISTICS,  0, R.string.menu_sub_item_option_this_year,                null),
              new MenuSubItem.MenuSubItemOption(STATE_YEAR_STATISTICS, -1, R.string.menu_sub_item_option_last_year,                null),
      };

      mMenuItemList = new ArrayList<>();
      mItemCollection = new SparseArray<>();
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      // Top-level items are indexed first so the sub-item loop can find its parents.
      for (int i = 0; i < menuItem.length; ++i) {
        mMenuItemList.add(menuItem[i]);
        mItemCollection.put(menuItem[i].getState(), menuItem[i]);
      }
      for (int i = 0; i < menuSubItem.length; ++i) {
        int menuItemState = (int) menuSubItem[i][0];
        MenuSubItem item = (MenuSubItem) menuSubItem[i][1];
        // STATE_QUICK_CHECK_SINGLE is used by two sub-items, under next draw and under quick
        // check; both stay attached to their parents, but the later put leaves the quick-check one
        // in the index.
        mItemCollection.put(item.getSubState(), item);
        MenuItem parent = getMenuItem(menuItemState);
        parent.add(item);
      }
      for (int i = 0; i < menuSubItemOption.length; ++i) {
        MenuSubItem.MenuSubItemOption item = menuSubItemOption[i];
        mItemCollection.put(getMenuSubItemOptionUniqueKey(item.getSubState(), item.getValue()), item);
        MenuSubItem subItem = getMenuSubItem(item.getSubState());
        // An option whose sub-state has no indexed sub-item leaves subItem null and add throws.
        subItem.add(item);
        // Runs after each option is added, so a sub-item is re-synced several times; with recent
        // draws stored at its default 20, the call after option 10 misses key 181020 and the call
        // after option 20 finds it and sets the label.
        updateMenuSubItem(pref, subItem);
      }
    }
  }

  /**
   * Position in the list, or -1 when the item is not in it.
   */
  public static int indexOf(MenuItem item) {
    return mMenuItemList.indexOf(item);
  }

  public static void updateMenuSubItem(SharedPreferences pref, MenuSubItem item) {
    if (item != null) {
      String prefKey = item.getPreferenceKey();
      if (prefKey != null) {
        // A missing preference is seeded with the default through apply(), which updates the
        // in-memory preferences at once and writes to disk in the background; the label then
        // follows the stored or default value.
        int preference = item.getDefaultValue();
        if (pref.contains(prefKey)) {
          preference = pref.getInt(prefKey, item.getDefaultValue());
        } else {
          SharedPreferences.Editor editor = pref.edit();
          editor.putInt(item.getPreferenceKey(), preference);
          editor.apply();
        }
        // When no option is indexed for the value, the sub-item keeps its current text; e.g. year
        // statistics with default 0 needs key 211000 to be present.
        MenuSubItem.MenuSubItemOption option = getMenuSubItemOption(item.getSubState(), preference);
        if (option != null) {
          item.setTextResId(option.getTextResId());
          item.setTextArg1(option.getTextArg1());
        }
      }
    }
  }

  /**
   * Saves the option's value under its sub-item's preference key; nothing happens for a null
   * option, an unindexed sub-state or a sub-item without a key, and the label is copied only when
   * updateMenuSubItem is true.
   */
  public static void updatePreferenceByMenuSubItemOption(SharedPreferences pref, MenuSubItem.MenuSubItemOption item, boolean updateMenuSubItem) {
    if (item != null) {
      MenuSubItem menuSubItem = getMenuSubItem(item.getSubState());
      if (menuSubItem != null) {
        String prefKey = menuSubItem.getPreferenceKey();
        if (prefKey != null) {
          int value = item.getValue();
          SharedPreferences.Editor editor = pref.edit();
          editor.putInt(menuSubItem.getPreferenceKey(), value);
          editor.apply();
          if (updateMenuSubItem) {
            menuSubItem.setTextResId(item.getTextResId());
            menuSubItem.setTextArg1(item.getTextArg1());
          }
        }
      }
    }
  }

  public static int getNavigationTitle(int state) {
    Object item = mItemCollection.get(state);
    // Gives -1 for states that are missing or that hold a sub-item or option rather than a
    // top-level item.
    return (item != null) && (item instanceof MenuItem)? ((MenuItem) item).getTextResId() : -1;
  }

  /**
   * A new list with new sub-items is built on every call; only the matched-only label depends on
   * the QUICK_CHECK mode.
   */
  public static List<MenuSubItem> getBetResultMenuSubItemList(int mode) {
    MenuSubItem[] options;
    // init registers nothing under STATE_BET_RESULT_MATCHED_ONLY or STATE_BET_RESULT_ALL, so
    // getMenuSubItem returns null for these states and the caller must keep the returned objects
    // itself.
    if (mode == BetResultActivity.QUICK_CHECK) {
      options = new MenuSubItem[] {
              new MenuSubItem(NON_MENU_ITEM, STATE_BET_RESULT_MATCHED_ONLY, R.string.menu_sub_item_bet_result_matched_only, true, true),
              new MenuSubItem(NON_MENU_ITEM, STATE_BET_RESULT_ALL,          R.string.menu_sub_item_bet_result_all,          true, true),
      };
    } else {
      options = new MenuSubItem[] {
              new MenuSubItem(NON_MENU_ITEM, STATE_BET_RESULT_MATCHED_ONLY, R.string.win,     true, true),
              new MenuSubItem(NON_MENU_ITEM, STATE_BET_RESULT_ALL,          R.string.menu_sub_item_bet_result_all, true, true),
      };
    }
    List<MenuSubItem> list = new ArrayList<>();
    for (int i = 0; i < options.length; ++i) {
      list.add(options[i]);
    }
    return list;
  }
}
