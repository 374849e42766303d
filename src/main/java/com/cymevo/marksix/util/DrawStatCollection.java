/*
 * Collects draw statistics one number at a time and builds display sections from them. Each put
 * stores the number's counts and keeps a list of numbers ordered by times drawn, most first. It
 * also tracks the lowest and highest count and adds the count to totals for the number's colour
 * group and number group. The section builders read these shared structures: the hot and rare
 * lists slice the ordered list, the group lists read the totals, and getList and getLastDrawn wrap
 * the results in DrawStat entries. Hot and rare lists need at least seven numbers put first.
 */
package com.cymevo.marksix.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.cymevo.marksix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Summary statistic about the occurrence of all the lottery numbers
 *
 */
public class DrawStatCollection {
    /**
     * Keyed by lottery number; SparseArray keeps its keys ascending, so index order is number
     * order.
     */
    private SparseArray<DrawStatNumber> mDrawn = new SparseArray<>();
    /**
     * Numbers in descending order of times drawn; numbers with equal counts stay in the order they
     * were put.
     */
    private List<Integer> mSortedNumOfNumbersDrawn = new ArrayList<>();
    /**
     * Holds running totals for colour group ids and number group ids in one map, so the two sets
     * of ids must not overlap or their totals merge.
     */
    private SparseIntArray mBallGroupCount = new SparseIntArray();
    /**
     * Both stay 0 until the first put.
     */
    private int mMinDrawn, mMaxDrawn;

    /**
     * The first put seeds min, max and the ordered list directly; later puts compare against that
     * state.
     */
    public void put(int number, int numOfDrawn, int numOfDrawsSinceLastDrawn) {
        if (mDrawn.size() != 0) {
            if (numOfDrawn < mMinDrawn) {
                mMinDrawn = numOfDrawn;
            } else if (numOfDrawn > mMaxDrawn) {
                mMaxDrawn = numOfDrawn;
            }
            // Insertion step: the new number goes in front of the first entry drawn fewer times.
            // With counts 10, 8, 8, 5 and a new count of 8, it lands at index 3, after both
            // existing 8s and before the 5.
            boolean inserted = false;
            for (int i = 0; i < mSortedNumOfNumbersDrawn.size(); i ++) {
                if (mDrawn.get(mSortedNumOfNumbersDrawn.get(i)).getNumOfDrawn() < numOfDrawn) {
                    mSortedNumOfNumbersDrawn.add(i, number);
                    inserted = true;
                    break;
                }
            }
            // Reached when no entry has a smaller count, so the number is the least drawn so far
            // and goes last.
            if (!inserted) {
                mSortedNumOfNumbersDrawn.add(number);
            }

        } else {
            mMinDrawn = numOfDrawn;
            mMaxDrawn = numOfDrawn;
            mSortedNumOfNumbersDrawn.add(number);
        }
        mDrawn.put(number, new DrawStatNumber(number, numOfDrawn, numOfDrawsSinceLastDrawn));

        // A number drawn 12 times adds 12 to its colour group total and 12 to its number group
        // total.
        int colorGroup = Ball.getBallColorGroup(number);
        int numberGroup = Ball.getBallNumberGroup(number);
        int colorGroupCount = mBallGroupCount.get(colorGroup, 0) + numOfDrawn;
        mBallGroupCount.put(colorGroup, colorGroupCount);
        int numberGroupCount = mBallGroupCount.get(numberGroup, 0) + numOfDrawn;
        mBallGroupCount.put(numberGroup, numberGroupCount);
    }

    public int getMinimumDrawn() {
        return mMinDrawn;
    }

    public int getMaximumDrawn() {
        return mMaxDrawn;
    }

    public int getNumberCount() {
        return mDrawn.size();
    }

    /**
     * SparseArray.get returns null for a number that was never put, so this throws
     * NullPointerException in that case.
     */
    public int getNumberOfDrawn(int number) {
        return mDrawn.get(number).getNumOfDrawn();
    }

    /**
     * Returns the internal list itself, so changes made by the caller also change the hot and rare
     * lists.
     */
    public List<Integer> getNumbersBySortedNumOfDrawns() {
        return mSortedNumOfNumbersDrawn;
    }

    /**
     * Ordered by ascending number, following the SparseArray key order.
     */
    public List<DrawStatNumber> getFullList() {
        List<DrawStatNumber> list = new ArrayList<>();
        for (int i = 0; i < mDrawn.size(); i ++) {
            int key = mDrawn.keyAt(i);
            list.add(mDrawn.get(key));
        }
        return list;
    }

    /**
     * Takes the first seven entries of the descending list, which are the seven most drawn, then
     * re-sorts them by ball number for display. With fewer than seven numbers put, List.get throws
     * IndexOutOfBoundsException.
     */
    public List<DrawStatNumber> getHotList() {
        List<DrawStatNumber> list = new ArrayList<>();
        int[] sortedNumbers = new int[7];
        int i;
        for (i = 0; i < 7; i ++) {
            sortedNumbers[i] = mSortedNumOfNumbersDrawn.get(i);
        }
        Arrays.sort(sortedNumbers);
        for (i = 0; i < sortedNumbers.length; i ++) {
            list.add(mDrawn.get(sortedNumbers[i]));
        }
        return list;
    }

    /**
     * Mirrors getHotList but reads seven entries from the end of the list, which are the least
     * drawn; with 49 entries that is indices 48 down to 42.
     */
    public List<DrawStatNumber> getRareList() {
        List<DrawStatNumber> list = new ArrayList<>();
        int lastIndex = mSortedNumOfNumbersDrawn.size() - 1;
        int[] sortedNumbers = new int[7];
        int i;
        for (i = 0; i < 7; i ++) {
            sortedNumbers[i] = mSortedNumOfNumbersDrawn.get(lastIndex - i);
        }
        Arrays.sort(sortedNumbers);
        for (i = 0; i < sortedNumbers.length; i ++) {
            list.add(mDrawn.get(sortedNumbers[i]));
        }
        return list;
    }

    /**
     * Each group becomes a DrawStatNumber whose number is the group id, whose count is the group
     * total and whose draws-since value is 0. Both group lists are five entries long.
     */
    public List<DrawStatNumber> getBallColorGroupList() {
        List<DrawStatNumber> list = new ArrayList<>();
        // 0 entries render as blank cells in the grid
        int[] orders = {0, Ball.BallGroup.RED_BALL, Ball.BallGroup.BLUE_BALL, Ball.BallGroup.GREEN_BALL, 0};
        for (int i = 0; i < orders.length; i ++) {
            DrawStatNumber stat = new DrawStatNumber(orders[i], mBallGroupCount.get(orders[i], 0), 0);
            list.add(stat);
        }
        return list;
    }

    public List<DrawStatNumber> getBallNumberGroupList() {
        List<DrawStatNumber> list = new ArrayList<>();
        int[] orders = {Ball.BallGroup.ONES, Ball.BallGroup.TENS, Ball.BallGroup.TWENTIES, Ball.BallGroup.THIRTIES, Ball.BallGroup.FORTIES};
        for (int i = 0; i < orders.length; i ++) {
            DrawStatNumber stat = new DrawStatNumber(orders[i], mBallGroupCount.get(orders[i], 0), 0);
            list.add(stat);
        }
        return list;
    }

    /**
     * Sections appear in this fixed order. Hot and rare show balls only, while the group and full
     * lists also show times drawn.
     */
    public List<DrawStat> getList() {
        List<DrawStat> list = new ArrayList<>();
        list.add(new DrawStat(R.string.hot_numbers, getHotList(), DrawStatNumberListAdapter.NO_INFO, R.integer.draw_stat_filtered_num_column));
        list.add(new DrawStat(R.string.rare_numbers, getRareList(), DrawStatNumberListAdapter.NO_INFO, R.integer.draw_stat_filtered_num_column));
        list.add(new DrawStat(R.string.distribution_by_color, getBallColorGroupList(), DrawStatNumberListAdapter.NUMBER_OF_DRAWN, R.integer.draw_stat_group_num_column));
        list.add(new DrawStat(R.string.distribution_by_number, getBallNumberGroupList(), DrawStatNumberListAdapter.NUMBER_OF_DRAWN, R.integer.draw_stat_group_num_column));
        list.add(new DrawStat(R.string.num_drawn, getFullList(), DrawStatNumberListAdapter.NUMBER_OF_DRAWN, R.integer.draw_stat_full_num_column));
        return list;
    }

    /**
     * A single section over the full list that shows each number's draws since it was last drawn.
     */
    public List<DrawStat> getLastDrawn() {
        List<DrawStat> list = new ArrayList<>();
        list.add(new DrawStat(R.string.num_of_lotteries_since_last_drawn, getFullList(), DrawStatNumberListAdapter.NUMBER_OF_DRAWS_SINCE_LAST_DRAWN, R.integer.draw_stat_full_num_column));
        return list;
    }

    /**
     * An inner (non-static) class, so each instance needs an enclosing DrawStatCollection. Its
     * number is a ball number, a group id for group rows, or 0 for a blank padding cell.
     */
    public class DrawStatNumber {
        private int mNumber;
        private int mNumOfDrawn;
        private int mNumOfDrawsSinceLastDrawn;

        public DrawStatNumber(int number, int numOfDrawn, int numOfDrawsSinceLastDrawn) {
            mNumber = number;
            mNumOfDrawn = numOfDrawn;
            mNumOfDrawsSinceLastDrawn = numOfDrawsSinceLastDrawn;
        }

        public int getNumber() {
            return mNumber;
        }

        public int getNumOfDrawn() {
            return mNumOfDrawn;
        }

        public int getNumOfDrawsSinceLastDrawn() {
            return mNumOfDrawsSinceLastDrawn;
        }
    }

    /**
     * Describes one displayed section; the constructor takes the list mode before the column-count
     * resource id.
     */
    public class DrawStat {
        private int mTitleResId, mNumOfColumnResId, mDrawStatNumberListMode;
        private List<DrawStatNumber> mList;

        public DrawStat(int titleResId, List<DrawStatNumber> drawStatList, int drawStatNumberListMode, int numOfColumnResId) {
            mTitleResId = titleResId;
            mNumOfColumnResId = numOfColumnResId;
            mDrawStatNumberListMode = drawStatNumberListMode;
            mList = drawStatList;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getNumOfColumnResId() {
            return mNumOfColumnResId;
        }

        public int getListMode() {
            return mDrawStatNumberListMode;
        }

        public List<DrawStatNumber> getList() {
            return mList;
        }
    }
}
