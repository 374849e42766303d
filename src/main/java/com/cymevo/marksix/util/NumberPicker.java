/*
 * Builds an inflated number-picking panel with a full grid of numbered balls, from 1 up to a
 * configured count, and one or two grids that hold the balls the user has chosen. Three adapters
 * back those grids. Each ball in the picker adapter carries a state (normal, selected, banker or
 * leg), and that state must match which chosen grid holds the number, so every click handler and
 * mode change edits both sides and then notifies the affected adapters. In single or multiple mode
 * all choices go to the first grid. In banker-leg mode the first grid holds up to five bankers and
 * the second holds legs. Once at least six numbers are chosen, export turns the choices into a
 * Bet, and a Context that implements NumberPickerListener hears about each select and deselect.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.R;
import com.cymevo.marksix.widget.ExpandableHeightGridView;
import com.cymevo.marksix.widget.HexaTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NumberPicker {

    /**
     * Bet modes, compared only by equality in this class; importFrom takes one from
     * FavouriteNumber.getBetMethod and export passes it on to Bet.
     */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int BANKER_LEG = 4;
    /**
     * MAX_NUM_BANKER caps the banker grid. MAX_NUM_SINGLE caps single mode and is also the minimum
     * total count that export and getNumberOfCombination require.
     */
    public static final int MAX_NUM_BANKER = 5;
    public static final int MAX_NUM_SINGLE = 6;
    public static final int MIN_NUM_MULTIPLE = 7;

    /**
     * Starts in SINGLE; only setMode, including its call from importFrom, changes it.
     */
    private int mMode = SINGLE;
    private HexaTextView mTitle1;
    private TextView mAdditionalDetail1;
    private HexaTextView mTitle2;
    private TextView mAdditionalDetail2;
    /**
     * All three grids and adapters are set in createView; every public method other than the
     * constructor and getMode expects createView to have run.
     */
    private ExpandableHeightGridView mContentContainer1;
    private ExpandableHeightGridView mContentContainer2;
    private ExpandableHeightGridView mNumberPickerContainer;
    private NumberBallListAdapter mContentContainer1Adapter;
    private NumberBallListAdapter mContentContainer2Adapter;
    private NumberBallListAdapter mNumberPickerAdapter;
    /**
     * Hidden in single and multiple mode and shown in banker-leg mode by switchToMode.
     */
    private ViewGroup mContainer2;
    private Context mContext;

    public NumberPicker(Context context) {
        mContext = context;
    }

    /**
     * Returns only the View. The NumberPicker that owns it is stored as the view's tag, so callers
     * reach setMode, export and the other methods through getTag.
     */
    public static View createView(Context context) {
        NumberPicker inst = new NumberPicker(context);
        return inst.createView();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View picker = inflater.inflate(R.layout.number_picker, null);

        mTitle1 = (HexaTextView) picker.findViewById(R.id.title_1);
        mAdditionalDetail1 = (TextView) picker.findViewById(R.id.additional_detail_1);
        mContentContainer1 = (ExpandableHeightGridView) picker.findViewById(R.id.content_container_1);
        mContainer2 = (ViewGroup) picker.findViewById(R.id.container_2);
        mTitle2 = (HexaTextView) picker.findViewById(R.id.title_2);
        mAdditionalDetail2 = (TextView) picker.findViewById(R.id.additional_detail_2);
        mContentContainer2 = (ExpandableHeightGridView) picker.findViewById(R.id.content_container_2);
        mNumberPickerContainer = (ExpandableHeightGridView) picker.findViewById(R.id.number_picker);

        // The two chosen-number grids start empty; each adapter keeps and edits the ArrayList it
        // is given.
        mContentContainer1Adapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, new ArrayList<NumberBall>());
        mContentContainer2Adapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, new ArrayList<NumberBall>());
        // The ball count defaults to AppData.mNumBall, but a "ball_num" entry in
        // AppData.mBasicData overrides it; a non-numeric entry makes Integer.valueOf throw
        // NumberFormatException.
        int ballNum = AppData.mNumBall;
        if (AppData.mBasicData.containsKey("ball_num")) {
            ballNum = Integer.valueOf(AppData.mBasicData.get("ball_num"));
        }
        // One NumberBall per number in ascending order, e.g. a count of 49 gives balls 1 to 49,
        // all NORMAL; merge later finds entries in this full list by number.
        List<NumberBall> allNums = new ArrayList<>();
        for (int i = 1; i <= ballNum; i++) {
            allNums.add(new NumberBall(i));
        }
        mNumberPickerAdapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, allNums);

        mContentContainer1.setAdapter(mContentContainer1Adapter);
        mContentContainer2.setAdapter(mContentContainer2Adapter);
        mNumberPickerContainer.setAdapter(mNumberPickerAdapter);
        mContentContainer1.setFocusable(false);
        mContentContainer2.setFocusable(false);
        mNumberPickerContainer.setFocusable(false);
        // Tapping a chosen ball removes it; tapping the full grid changes that ball's state, as
        // the listeners below define.
        mContentContainer1.setOnItemClickListener(mContentContainer1Adapter.getDeselectBallClickListener());
        mContentContainer2.setOnItemClickListener(mContentContainer2Adapter.getDeselectBallClickListener());
        mNumberPickerContainer.setOnItemClickListener(mNumberPickerAdapter.getSelectBallClickListener());

        // These titles match banker-leg mode; switchToMode at the end of this method replaces the
        // first title for single or multiple mode.
        mTitle1.setText(R.string.banker_banker);
        mTitle2.setText(R.string.banker_leg);

        mTitle1.setStrokeWidth(1);
        mTitle1.setStrokeColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
        mTitle1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        mTitle1.setTextColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
        // Both titles get three overlay colors paired with the positions 0, 0.6 and 1, with a
        // different middle color for each title.
        mTitle1.setOverlay(
                new int[]{
                        ContextCompat.getColor(mContext, R.color.white_overlay),
                        ContextCompat.getColor(mContext, R.color.gold_overlay_high_alpha),
                        ContextCompat.getColor(mContext, R.color.white_overlay)
                },
                new float[]{0.0f,0.6f,1.0f}
        );
        mTitle1.showOverlay(true);

        mTitle2.setStrokeWidth(1);
        mTitle2.setStrokeColor(ContextCompat.getColor(mContext, R.color.grey_dark));
        mTitle2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        mTitle2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
        mTitle2.setOverlay(
                new int[]{
                        ContextCompat.getColor(mContext, R.color.white_overlay),
                        ContextCompat.getColor(mContext, R.color.grey_overlay_high_alpha),
                        ContextCompat.getColor(mContext, R.color.white_overlay)
                },
                new float[]{0.0f,0.6f,1.0f}
        );
        mTitle2.showOverlay(true);

        // bringToFront moves a view to the end of its parent's children, so this call order leaves
        // the titles above the detail texts wherever they share a parent.
        mAdditionalDetail1.bringToFront();
        mAdditionalDetail2.bringToFront();
        mTitle1.bringToFront();
        mTitle2.bringToFront();
        // Applies titles, visibility and column counts for the current mode now that the views
        // exist.
        switchToMode(mMode);

        picker.setTag(this);
        return picker;
    }

    /**
     * transferNumberBall runs before mMode is updated because it needs both the old and the new
     * mode. switchToMode runs even when the mode is unchanged, so calling setMode with the current
     * mode just reapplies the layout.
     */
    public void setMode(int newMode) {
        if (mMode != newMode) {
            transferNumberBall(mMode, newMode);
            mMode = newMode;
        }
        switchToMode(mMode);
    }

    public int getMode() {
        return mMode;
    }

    public void clear() {
        // The picker grid holds every number, so merge finds each chosen ball by number and resets
        // it to NORMAL instead of adding it. The chosen grids are emptied only afterwards, because
        // their lists are what merge reads.
        mNumberPickerAdapter.merge(mContentContainer1Adapter.getList(), NumberBall.NORMAL);
        mNumberPickerAdapter.merge(mContentContainer2Adapter.getList(), NumberBall.NORMAL);
        mContentContainer1Adapter.clear();
        mContentContainer2Adapter.clear();
        mContentContainer1Adapter.notifyDataSetChanged();
        mContentContainer2Adapter.notifyDataSetChanged();
        mNumberPickerAdapter.notifyDataSetChanged();
    }

    /**
     * In single and multiple mode the second grid is always cleared, so the total equals the first
     * grid's count.
     */
    public int getSelectedCount() {
        return mContentContainer1Adapter.getCount() + mContentContainer2Adapter.getCount();
    }

    public int getContainer1Count() {
        return mContentContainer1Adapter.getCount();
    }

    public int getContainer2Count() {
        return mContentContainer2Adapter.getCount();
    }

    /**
     * Returns the adapter's own backing list, not a copy, so a caller's edits change the grid's
     * data without triggering a redraw.
     */
    public List<NumberBall> getContainer1List() {
        return mContentContainer1Adapter.getList();
    }

    public List<NumberBall> getContainer2List() {
        return mContentContainer2Adapter.getList();
    }

    /**
     * Clearing first returns every ball to NORMAL, so setMode has no chosen balls to carry over. A
     * bet method other than the three modes leaves the picker cleared, with mMode set to that
     * value and the layout unchanged.
     */
    public void importFrom(FavouriteNumber favouriteNumber) {
        clear();
        setMode(favouriteNumber.getBetMethod());
        if (mMode == SINGLE || mMode == MULTIPLE) {
            // Chosen-grid entries are NORMAL copies that show each number's own ball image, while
            // the picker's ball for the same number turns SELECTED (grey). A number outside 1 to
            // the ball count is inserted into the picker list at its sorted position.
            List<Integer> selected = favouriteNumber.getSelected();
            for (int i = 0; i < selected.size(); i++) {
                mContentContainer1Adapter.add(new NumberBall(selected.get(i)), NumberBall.NORMAL);
                mNumberPickerAdapter.merge(new NumberBall(selected.get(i)), NumberBall.SELECTED);
            }
            mNumberPickerAdapter.notifyDataSetChanged();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
        } else if (mMode == BANKER_LEG) {
            // Bankers go to the first grid and turn BANKER (gold) in the picker; legs go to the
            // second grid and turn LEG (grey).
            List<Integer> banker = favouriteNumber.getBanker();
            for (int i = 0; i < banker.size(); i++) {
                mContentContainer1Adapter.add(new NumberBall(banker.get(i)), NumberBall.NORMAL);
                mNumberPickerAdapter.merge(new NumberBall(banker.get(i)), NumberBall.BANKER);
            }
            List<Integer> leg = favouriteNumber.getLeg();
            for (int i = 0; i < leg.size(); i++) {
                mContentContainer2Adapter.add(new NumberBall(leg.get(i)), NumberBall.NORMAL);
                mNumberPickerAdapter.merge(new NumberBall(leg.get(i)), NumberBall.LEG);
            }
            mNumberPickerAdapter.notifyDataSetChanged();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when fewer than six numbers are chosen in total, e.g. 2 bankers plus 3 legs
     * gives 5 and so null; a mode outside the three also leaves null.
     */
    public Bet export() {
        Bet bet = null;

        if (getSelectedCount() < MAX_NUM_SINGLE) {
            bet = null;
        } else {
            if (mMode == SINGLE || mMode == MULTIPLE) {
                List<NumberBall> selected = getContainer1List();
                // Each chosen number is copied into a list and into an int array; the array feeds
                // BitwiseNumber.valueOf and the list goes to Bet as is. Both are ascending because
                // the adapter's add sorts.
                List<Integer> selectedNumberList = new ArrayList<>();
                int[] selectedNumberArray = new int[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    selectedNumberList.add(selected.get(i).getNumber());
                    selectedNumberArray[i] = selected.get(i).getNumber();
                }
                // The combination count depends only on how many numbers are chosen; the current
                // mode and a fixed 10 go to Bet with it.
                long numCombination = Calculator.getSingleOrMultipleNumCombination(selected.size());
                bet = new Bet(selectedNumberList, BitwiseNumber.valueOf(selectedNumberArray), numCombination, mMode, 10);
            } else if (mMode == BANKER_LEG) {
                // In banker-leg mode the bet keeps bankers and legs apart, each as a list and as a
                // BitwiseNumber, and the count comes from both grid sizes.
                List<NumberBall> banker = getContainer1List();
                List<NumberBall> leg = getContainer2List();
                List<Integer> bankerNumberList = new ArrayList<>();
                int[] bankerNumberArray = new int[banker.size()];
                List<Integer> legNumberList = new ArrayList<>();
                int[] legNumberArray = new int[leg.size()];
                for (int i = 0; i < banker.size(); i++) {
                    bankerNumberList.add(banker.get(i).getNumber());
                    bankerNumberArray[i] = banker.get(i).getNumber();
                }
                for (int i = 0; i < leg.size(); i++) {
                    legNumberList.add(leg.get(i).getNumber());
                    legNumberArray[i] = leg.get(i).getNumber();
                }
                long numCombination = Calculator.getBankerLegNumCombination(banker.size(), leg.size());
                bet = new Bet(bankerNumberList, BitwiseNumber.valueOf(bankerNumberArray),
                        legNumberList, BitwiseNumber.valueOf(legNumberArray),
                        numCombination, mMode, 10);
            }
        }
        return bet;
    }

    /**
     * Uses the same six-ball threshold as export and returns 0 below it or for an unknown mode;
     * otherwise it asks Calculator with the grid counts directly, without building a Bet.
     */
    public long getNumberOfCombination() {
        long num = 0;
        if (getSelectedCount() >= MAX_NUM_SINGLE) {
            if (mMode == SINGLE || mMode == MULTIPLE) {
                num = Calculator.getSingleOrMultipleNumCombination(mContentContainer1Adapter.getCount());
            } else if (mMode == BANKER_LEG) {
                num = Calculator.getBankerLegNumCombination(mContentContainer1Adapter.getCount(), mContentContainer2Adapter.getCount());
            }
        }
        return num;
    }

    /**
     * Fits the chosen balls to the new mode's limits. Every handled pair of modes clears the
     * second grid and notifies all three adapters; pairs with no branch, such as a mode to itself,
     * change nothing.
     */
    private void transferNumberBall(int oldMode, int newMode) {
        // Single to multiple keeps every chosen ball, since multiple mode has no upper limit in
        // this class.
        if (oldMode == SINGLE && newMode == MULTIPLE) {
            mContentContainer2Adapter.clear();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
            mNumberPickerAdapter.notifyDataSetChanged();
        } else if (oldMode == SINGLE && newMode == BANKER_LEG ||
                   oldMode == MULTIPLE && newMode == BANKER_LEG) {
            NumberBall item;
            // Keeps the first five chosen balls (the lowest numbers, as the list is sorted) as
            // bankers and drops the rest. With 8 chosen, numOfRemoval is 3: indexes 0 to 4 turn
            // BANKER in the picker, then index 5 is removed three times as the list shifts, and
            // each removed ball returns to NORMAL. With 3 chosen, numOfRemoval is -2 and the
            // removal loop does not run.
            int numOfRemoval = mContentContainer1Adapter.getCount() - MAX_NUM_BANKER;
            for (int i=0; i < mContentContainer1Adapter.getCount() && i < MAX_NUM_BANKER; i++) {
                item = mContentContainer1Adapter.getItem(i);
                mNumberPickerAdapter.merge(item, NumberBall.BANKER);
            }
            for (int i=0; i < numOfRemoval; i++) {
                item = mContentContainer1Adapter.getItem(MAX_NUM_BANKER);
                mContentContainer1Adapter.remove(item);
                mNumberPickerAdapter.merge(item, NumberBall.NORMAL);
            }
            mContentContainer2Adapter.clear();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
            mNumberPickerAdapter.notifyDataSetChanged();
        } else if (oldMode == MULTIPLE && newMode == SINGLE) {
            NumberBall item;
            // Trims the first grid to six for single mode. With 9 chosen, index 6 (the seventh
            // ball) is removed three times as the list shifts, and each removed ball returns to
            // NORMAL in the picker.
            if (mContentContainer1Adapter.getCount() > MAX_NUM_SINGLE) {
                int numOfRemoval = mContentContainer1Adapter.getCount() - MAX_NUM_SINGLE;
                for (int i=0; i < numOfRemoval; i++) {
                    item = mContentContainer1Adapter.getItem(MAX_NUM_SINGLE);
                    mContentContainer1Adapter.remove(item);
                    mNumberPickerAdapter.merge(item, NumberBall.NORMAL);
                }
            }
            mContentContainer2Adapter.clear();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
            mNumberPickerAdapter.notifyDataSetChanged();
        } else if (oldMode == BANKER_LEG && newMode == SINGLE ||
                   oldMode == BANKER_LEG && newMode == MULTIPLE) {
            NumberBall item;
            // Bankers stay in the first grid and become plain SELECTED balls in the picker. Legs
            // are dropped: their picker balls are reset to NORMAL before the second grid is
            // cleared, because the clear empties the list that merge reads.
            if (mContentContainer1Adapter.getCount() > 0) {
                for (int i=0; i < mContentContainer1Adapter.getCount(); i++) {
                    item = mContentContainer1Adapter.getItem(i);
                    mNumberPickerAdapter.merge(item, NumberBall.SELECTED);
                }
            }
            mNumberPickerAdapter.merge(mContentContainer2Adapter.getList(), NumberBall.NORMAL);
            mContentContainer2Adapter.clear();
            mContentContainer1Adapter.notifyDataSetChanged();
            mContentContainer2Adapter.notifyDataSetChanged();
            mNumberPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips all layout work while mTitle1 is null, that is, before createView has found the views.
     */
    private void switchToMode(int mode) {
        if (mTitle1 != null) {
            switch (mode) {
                case SINGLE:
                    mTitle1.setText(R.string.selected_numbers);
                    mContainer2.setVisibility(View.GONE);
                    // Six columns fit the single-mode maximum of six chosen balls in one row.
                    // Multiple mode uses the full grid's column count because it has no cap.
                    mContentContainer1.setNumColumns(MAX_NUM_SINGLE);
                    {
                        int numberPickerColumnNum = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
                        mNumberPickerContainer.setNumColumns(numberPickerColumnNum);
                    }
                    break;
                case MULTIPLE:
                    mTitle1.setText(R.string.selected_numbers);
                    mContainer2.setVisibility(View.GONE);
                    {
                        int numberPickerColumnNum = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
                        mContentContainer1.setNumColumns(numberPickerColumnNum);
                        mNumberPickerContainer.setNumColumns(numberPickerColumnNum);
                    }
                    break;
                // Banker-leg is the only mode that shows the second grid, and its five banker
                // columns match MAX_NUM_BANKER.
                case BANKER_LEG:
                    mTitle1.setText(R.string.banker_banker);
                    mTitle2.setText(R.string.banker_leg);
                    mContainer2.setVisibility(View.VISIBLE);
                    mContentContainer1.setNumColumns(MAX_NUM_BANKER);
                    {
                        int numberPickerColumnNum = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
                        mContentContainer2.setNumColumns(numberPickerColumnNum);
                        mNumberPickerContainer.setNumColumns(numberPickerColumnNum);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A number with a display state. Every add into a chosen grid in this class passes NORMAL, so
     * only the picker's balls take the other states. equals and compareTo look only at the number:
     * a lookup or removal with new NumberBall(n) finds the ball whatever its state, and sorting
     * gives ascending numbers.
     */
    public class NumberBall implements Comparable<Object> {
        private static final int NORMAL = 0;
        private static final int SELECTED = 1;
        private static final int BANKER = 2;
        private static final int LEG = 3;

        private int mNumber;
        private int mState;

        public NumberBall(int number) {
            mNumber = number;
            mState = NORMAL;
        }
        public NumberBall(int number, int state) {
            mNumber = number;
            mState = state;
        }
        public int getNumber() {
            return mNumber;
        }
        public void setState(int state) {
            mState = state;
        }
        public int getState() {
            return mState;
        }
        /**
         * Copies the number and state into a new ball, so the copy's state can change apart from
         * the original.
         */
        @Override
        public NumberBall clone() {
            return new NumberBall(mNumber, mState);
        }
        @Override
        public boolean equals(Object another) {
            return mNumber == ((NumberBall) another).mNumber;
        }
        @Override
        public int compareTo(Object another) {
            int compareNumber=((NumberBall)another).mNumber;
            // Ascending by number, e.g. 3 compared with 12 gives -1, and equal numbers give 0
            // whatever their states.
            return mNumber < compareNumber ? -1 : mNumber > compareNumber ? 1 : 0;
        }
    }

    /**
     * mItems is the same list handed to super, so ArrayAdapter's getItem, getCount, remove and
     * clear and this class's add and merge all read and edit one list. As an inner class, its
     * listeners reach the outer picker's mode and adapters.
     */
    public class NumberBallListAdapter extends ArrayAdapter<NumberBall> {

        private Context mContext;
        private List<NumberBall> mItems;

        public NumberBallListAdapter(Context context, int resourceId, List<NumberBall> items) {
            super(context, resourceId, items);
            mContext = context;
            mItems = items;
        }

        public class ViewHolder {
            public ImageView imageBall;
            public TextView txtNumber;
        }

        /**
         * Reuses convertView through a ViewHolder tag, so recycled rows skip findViewById. The
         * image follows the state: NORMAL shows the number's own ball from Ball.getBallImage,
         * SELECTED and LEG show grey, and BANKER shows gold.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            NumberBall item = getItem(position);

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.number_ball_listitem, parent, false);
                holder = new ViewHolder();
                holder.imageBall = (ImageView) convertView.findViewById(R.id.ball);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int number = item.getNumber();
            if (item.getState() == NumberBall.NORMAL) {
                holder.imageBall.setImageResource(Ball.getBallImage(number));
                holder.txtNumber.setText(String.valueOf(number));
            } else if (item.getState() == NumberBall.SELECTED || item.getState() == NumberBall.LEG) {
                holder.imageBall.setImageResource(R.drawable.ball_grey);
                holder.txtNumber.setText(String.valueOf(number));
            } else if (item.getState() == NumberBall.BANKER) {
                holder.imageBall.setImageResource(R.drawable.ball_gold);
                holder.txtNumber.setText(String.valueOf(number));
            }

            return convertView;
        }

        /**
         * Stores a copy and re-sorts so the list stays ascending; this bypasses ArrayAdapter's
         * add, so callers call notifyDataSetChanged themselves.
         */
        @Override
        public void add(NumberBall object) {
            mItems.add(object.clone());
            Collections.sort(mItems);
        }

        /**
         * Stores a new ball with the given state instead of the caller's object. This is how the
         * picker's SELECTED 17 enters a chosen grid as NORMAL 17 while the picker keeps its own
         * state.
         */
        public void add(NumberBall object, int state) {
            mItems.add(new NumberBall(object.getNumber(), state));
            Collections.sort(mItems);
        }

        /**
         * Copies the given ball's state onto the ball with the same number, or appends a copy at
         * the end when the number is absent.
         */
        public void merge(NumberBall object) {
            int idx = mItems.indexOf(object);
            if (idx >= 0) {
                mItems.get(idx).setState(object.getState());
            } else {
                mItems.add(object.clone());
            }
        }

        /**
         * Sets the state of the ball with the same number, e.g. merge(new NumberBall(12), BANKER)
         * turns the picker's 12 gold. An absent number is inserted with that state and the list
         * re-sorted; no redraw is triggered here.
         */
        public void merge(NumberBall object, int state) {
            int idx = mItems.indexOf(object);
            if (idx >= 0) {
                mItems.get(idx).setState(state);
            } else {
                mItems.add(new NumberBall(object.getNumber(), state));
                Collections.sort(mItems);
            }
        }

        public void merge(List<NumberBall> list) {
            for (int i = 0; i < list.size(); i++) {
                merge(list.get(i));
            }
        }

        /**
         * Applies merge with the same state to each ball of the list in order; the list passed in
         * is only read.
         */
        public void merge(List<NumberBall> list, int state) {
            for (int i = 0; i < list.size(); i++) {
                merge(list.get(i), state);
            }
        }

        /**
         * Replaces the contents with the given ball objects themselves, not copies, so later state
         * changes are shared with the source list.
         */
        public void importList(List<NumberBall> list) {
            mItems.clear();
            for (int i = 0; i < list.size(); i++) {
                mItems.add(list.get(i));
            }
        }

        public void importList(List<NumberBall> list, int state) {
            mItems.clear();
            for (int i = 0; i < list.size(); i++) {
                mItems.add(list.get(i));
            }
        }

        public List<NumberBall> getList() {
            return mItems;
        }

        /**
         * Each call returns a new listener bound to this adapter; createView attaches the select
         * listener to the picker grid and a deselect listener to each chosen grid.
         */
        public SelectBallClickListener getSelectBallClickListener() {
            return new SelectBallClickListener();
        }

        public DeselectBallClickListener getDeselectBallClickListener() {
            return new DeselectBallClickListener();
        }

        /**
         * Handles a tap in a chosen grid. The picker ball with the tapped number is reset to
         * NORMAL, the entry is removed from this grid, and the Context, if it implements
         * NumberPickerListener, receives the number.
         */
        public class DeselectBallClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NumberBall item = NumberBallListAdapter.this.getItem(position);
                if (item != null) {
                    mNumberPickerAdapter.merge(item, NumberBall.NORMAL);
                    mNumberPickerAdapter.notifyDataSetChanged();

                    NumberBallListAdapter.this.remove(item);
                    NumberBallListAdapter.this.notifyDataSetChanged();

                    if (mContext instanceof NumberPickerListener) {
                        ((NumberPickerListener) mContext).onBallDeselectListener(item.getNumber());
                    }
                }
            }
        }

        /**
         * Handles a tap on the picker grid by changing the tapped ball's state in place and
         * mirroring the change in the chosen grids. The listener callback fires after each tap on
         * an existing item, except when the single-mode limit returns early.
         */
        public class SelectBallClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NumberBall item = NumberBallListAdapter.this.getItem(position);
                if (item != null) {

                    // Single and multiple mode toggle between NORMAL and SELECTED; only single
                    // mode caps the first grid, at six.
                    if (mMode == SINGLE || mMode == MULTIPLE) {
                        if (item.getState() == NumberBall.NORMAL) {
                            // With six already chosen in single mode, a seventh tap shows a
                            // warning toast and returns before any state change or callback.
                            if (mMode == SINGLE && mContentContainer1Adapter.getCount() == MAX_NUM_SINGLE) {
                                String msg = mContext.getResources().getString(R.string.warning_reached_max_single);
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            item.setState(NumberBall.SELECTED);
                            mContentContainer1Adapter.add(item, NumberBall.NORMAL);
                            mContentContainer1Adapter.notifyDataSetChanged();
                        } else if (item.getState() == NumberBall.SELECTED) {
                            item.setState(NumberBall.NORMAL);
                            // Removal uses a new ball with the same number, which works because
                            // equals compares numbers only.
                            mContentContainer1Adapter.remove(new NumberBall(item.getNumber()));
                            mContentContainer1Adapter.notifyDataSetChanged();
                        }
                        mNumberPickerAdapter.notifyDataSetChanged();
                    } else if (mMode == BANKER_LEG) {
                        // Banker-leg taps cycle NORMAL, BANKER, LEG and back to NORMAL, except
                        // that a NORMAL ball goes straight to LEG once five bankers exist. For
                        // example, with bankers 3, 8, 15, 21 and 40, tapping 12 makes it a leg.
                        if (item.getState() == NumberBall.NORMAL) {
                            if (mContentContainer1Adapter.getCount() < MAX_NUM_BANKER) {
                                item.setState(NumberBall.BANKER);
                                mContentContainer1Adapter.add(item, NumberBall.NORMAL);
                                mContentContainer1Adapter.notifyDataSetChanged();
                            } else {
                                item.setState(NumberBall.LEG);
                                mContentContainer2Adapter.add(item, NumberBall.NORMAL);
                                mContentContainer2Adapter.notifyDataSetChanged();
                            }
                        } else if (item.getState() == NumberBall.BANKER) {
                            // A banker becomes a leg, moving from the first grid to the second,
                            // which frees a banker slot.
                            item.setState(NumberBall.LEG);
                            mContentContainer1Adapter.remove(new NumberBall(item.getNumber()));
                            mContentContainer1Adapter.notifyDataSetChanged();
                            mContentContainer2Adapter.add(item, NumberBall.NORMAL);
                            mContentContainer2Adapter.notifyDataSetChanged();
                        } else if (item.getState() == NumberBall.LEG) {
                            item.setState(NumberBall.NORMAL);
                            mContentContainer2Adapter.remove(new NumberBall(item.getNumber()));
                            mContentContainer2Adapter.notifyDataSetChanged();
                        }
                        mNumberPickerAdapter.notifyDataSetChanged();
                    }

                    if (mContext instanceof NumberPickerListener) {
                        ((NumberPickerListener) mContext).onBallSelectListener(item.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Optional callbacks for the Context passed to the constructor; each receives the number of
     * the ball that was tapped.
     */
    public interface NumberPickerListener {
        void onBallSelectListener(int number);

        void onBallDeselectListener(int number);
    }
}
