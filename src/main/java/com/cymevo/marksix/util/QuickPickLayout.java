/*
 * Builds and drives a panel of randomly drawn lottery entries. createView inflates the layout and
 * wires a grid to a QuickPickListAdapter, plus a drop-down button whose tag holds the chosen
 * Options.Option for how many entries to make. generateAll and generate fill or replace entries
 * for the current mode and mark each one as loading. A QuickPickLoadingRunnable posted on a
 * Handler then clears that flag after LOADING_TIME and refreshes the grid. The adapter's own list
 * is what export returns and what the generate and remove methods change in place, so createView
 * must run before any other instance method.
 */
package com.cymevo.marksix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevo.marksix.AppData;
import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.ExpandableHeightGridView;
import com.cymevo.marksix.widget.HexaTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Receives the choice made in the OptionDialog opened by the drop-down button.
 */
public class QuickPickLayout implements OptionListAdapter.OptionOnClickListener {

    /***** DIM CONSTANT *****/
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int BANKER_LEG = 4;

    /**
     * Delay in milliseconds passed to postDelayed before a new entry stops showing its progress
     * bar.
     */
    public static final long LOADING_TIME = 1000;

    /***** DIM VARIABLE *****/
    private Context mContext;
    /**
     * Its tag holds the selected entry-count Options.Option; generateAll reads getValue() from it
     * as the number of entries to draw.
     */
    private HexaTextView mNumQuickPick;

    private TextView mNumQuickPickLabel;
    private View mSeparatorView;

    private ExpandableHeightGridView mQuickPickContainer;
    private QuickPickListAdapter mQuickPickListAdapter;

    /**
     * Starts as SINGLE until setMode is called.
     */
    private int mMode = SINGLE;


    /**
     * Only stores the context; every view field stays null until createView runs.
     */
    public QuickPickLayout(Context context) {
        this.mContext = context;
    }

    /***** STATIC METHOD *****/
    public static View createView(Context context) {
        // The new instance is reachable afterwards through the returned view's tag.
        QuickPickLayout picker = new QuickPickLayout(context);
        return picker.createView();
    }

    /***** EVENT LISTENER *****/
    @Override
    public void onOptionClick(OptionListAdapter adapter, Options.Option option) {
        // The attached view is the button that showOptions passed to the adapter, so the choice is
        // written back to that button.
        View v = adapter.getAttachedView();
        if (v != null && v instanceof HexaTextView) {
            v.setTag(option); // replace the new option to the selected option holder, button
            ((HexaTextView)v).setText(option.getText(mContext));
        }

        // The dialog is closed even when the attached view is missing or is not a HexaTextView.
        hideOptions();
    }

    /***** STANDARD METHOD *****/
    private View createView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent view.
        View view = inflater.inflate(R.layout.quick_pick_layout, null);

        mSeparatorView = view.findViewById(R.id.separator);
        mNumQuickPick = (HexaTextView)view.findViewById(R.id.num_quick_pick);

        mNumQuickPickLabel = (TextView)view.findViewById(R.id.num_quick_pick_label);

        mQuickPickContainer = (ExpandableHeightGridView)view.findViewById(R.id.list);
        // The adapter keeps this new list as its backing list, which getList later returns.
        mQuickPickListAdapter = new QuickPickListAdapter(mContext, R.layout.favourite_number_listitem, new ArrayList<FavouriteNumber>());
        mQuickPickContainer.setAdapter(mQuickPickListAdapter);
        mQuickPickContainer.setFocusable(false);
        mQuickPickContainer.setSelector(R.drawable.list_selector_background);
        mQuickPickContainer.setOnItemClickListener(mQuickPickListAdapter.getOnItemClickListener());
        mQuickPickContainer.setOnItemLongClickListener(mQuickPickListAdapter.getOnItemLongClickListener());

        // The default entry count is the option at index 1 of the NUM_QUICK_PICK list. This must
        // run before switchToMode, which reads that option from the button's tag.
        configDropDownButton(mNumQuickPick, Options.getOptions(mContext, Options.NUM_QUICK_PICK).get(1));

        switchToMode(mMode);

        // Lets a caller of the static createView get this controller back from the view.
        view.setTag(this);
        return view;
    }

    /**
     * Entries are cleared only when the mode actually changes, so setting the same mode again
     * keeps them. switchToMode runs in both cases to refresh the label and separator.
     */
    public void setMode(int mode) {
        if (mMode != mode) {
            clear();
            mMode = mode;
        }
        switchToMode(mMode);
    }

    public int getMode() {
        return mMode;
    }

    public void clear() {
        mQuickPickListAdapter.clear();
        mQuickPickListAdapter.notifyDataSetChanged();
    }

    public int getCount() {
        return mQuickPickListAdapter.getCount();
    }

    /**
     * Returns the list the adapter holds, so later generate, remove and clear calls change what
     * the caller holds.
     */
    public List<FavouriteNumber> export() {
        return mQuickPickListAdapter.getList();
    }

    public void generateAll() {
        List<FavouriteNumber> mList = mQuickPickListAdapter.getList();
        // The list is emptied directly; the grid is only told about it by the single notify at the
        // end.
        mList.clear();

        // For example, an option whose value is 5 makes the loop below add five distinct entries.
        int count = ((Options.Option)mNumQuickPick.getTag()).getValue();
        FavouriteNumber favouriteNumber;
        int betMethod = 0;
        int numSelected = 0;
        int numBanker = 0;
        int numLeg = 0;
        // SINGLE draws 6 balls and MULTIPLE draws 7. BANKER_LEG draws 1 banker and 6 legs.
        // For an unknown mode, betMethod stays 0 and the list is
        // left empty.
        switch (mMode) {
            case SINGLE:
                betMethod = FavouriteNumber.SINGLE;
                numSelected = 6;
                break;
            case MULTIPLE:
                betMethod = FavouriteNumber.MULTIPLE;
                numSelected = 7;
                break;
            case BANKER_LEG:
                betMethod = FavouriteNumber.BANKER_LEG;
                numBanker = 1;
                numLeg = 6;
                break;
        }

        if (betMethod > 0) {
            // A draw that equals an entry already in the list is dropped and does not count, so
            // the loop runs until count distinct entries exist. A count of zero or less adds
            // nothing.
            while (count > 0) {
                favouriteNumber = generateFavouriteNumber(betMethod, numSelected, numBanker, numLeg);
                if (!mList.contains(favouriteNumber)) {
                    favouriteNumber.setLoading(true);
                    mList.add(favouriteNumber);
                    // Each entry gets its own delayed runnable, so after LOADING_TIME each one
                    // clears its own loading flag and refreshes the grid.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new QuickPickLoadingRunnable(favouriteNumber), LOADING_TIME);

                    count--;
                }
            }
        }
        mQuickPickListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces one entry in place. A position outside the list returns early without refreshing
     * the grid.
     */
    public void generate(int position) {
        List<FavouriteNumber> mList = mQuickPickListAdapter.getList();

        if (position >= mList.size() || position < 0)
            return;

        FavouriteNumber favouriteNumber = null;
        int betMethod = 0;
        int numSelected = 0;
        int numBanker = 0;
        int numLeg = 0;
        // Same mode mapping as generateAll. For an unknown mode the entry is left unchanged, but
        // the grid is still refreshed.
        switch (mMode) {
            case SINGLE:
                betMethod = FavouriteNumber.SINGLE;
                numSelected = 6;
                break;
            case MULTIPLE:
                betMethod = FavouriteNumber.MULTIPLE;
                numSelected = 7;
                break;
            case BANKER_LEG:
                betMethod = FavouriteNumber.BANKER_LEG;
                numBanker = 1;
                numLeg = 6;
                break;
        }

        if (betMethod > 0) {
            favouriteNumber = generateFavouriteNumber(betMethod, numSelected, numBanker, numLeg);

            // The check runs against every current entry, including the one being replaced, so a
            // replacement never equals the old combination.
            while (mList.contains(favouriteNumber)) {
                favouriteNumber = generateFavouriteNumber(betMethod, numSelected, numBanker, numLeg);
            }

            if (favouriteNumber != null) {
                favouriteNumber.setLoading(true);
                mList.set(position, favouriteNumber);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new QuickPickLoadingRunnable(favouriteNumber), LOADING_TIME);
            }
        }

        mQuickPickListAdapter.notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored without a refresh.
     */
    public void remove(int position) {
        List<FavouriteNumber> mList = mQuickPickListAdapter.getList();

        if (position >= mList.size() || position < 0)
            return;

        mList.remove(position);
        mQuickPickListAdapter.notifyDataSetChanged();
    }

    /**
     * Draws distinct balls from 1 to ballNum by retrying on repeats, using a new Random on each
     * call, and returns null for any other bet method. A ball_num entry in AppData.mBasicData
     * overrides AppData.mNumBall, and Integer.valueOf throws NumberFormatException if that entry
     * is not a number.
     */
    private FavouriteNumber generateFavouriteNumber(int betMethod, int numSelected, int numBanker, int numLeg) {
        Random rand = new Random();

        int ballNum = AppData.mNumBall;
        if (AppData.mBasicData.containsKey("ball_num"))
            ballNum = Integer.valueOf(AppData.mBasicData.get("ball_num"));

        FavouriteNumber result = null;
        int randNum;

        if (betMethod == FavouriteNumber.SINGLE || betMethod == FavouriteNumber.MULTIPLE) {
            int count = 0;
            List<Integer> selected = new ArrayList<Integer>();

            int[] selectedArray = new int[numSelected];

            // With numSelected 6 and ballNum 49, nextInt(49)+1 yields values from 1 to 49. A value
            // already picked is drawn again until six different values are held.
            while (count < numSelected) {
                randNum = rand.nextInt(ballNum) + 1;
                if (!selected.contains(randNum)) {
                    selected.add(randNum);
                    selectedArray[count] = randNum;
                    count++;
                }
            }

            // Only the list is sorted, for display. selectedArray keeps the draw order and goes to
            // BitwiseNumber, and Calculator supplies the combination count for numSelected.
            Collections.sort(selected);
            result = new FavouriteNumber(selected, BitwiseNumber.valueOf(selectedArray), Calculator.getSingleOrMultipleNumCombination(numSelected), betMethod);
        } else if (betMethod == FavouriteNumber.BANKER_LEG) {
            int count = 0;
            List<Integer> banker = new ArrayList<Integer>();
            List<Integer> leg = new ArrayList<Integer>();

            int[] bankerArray = new int[numBanker];
            int[] legArray = new int[numLeg];

            // Banker and legs share one pool, so no number appears in both. With 1 banker and 6
            // legs, the first accepted draw becomes the banker and the next six go to legArray at
            // count - numBanker, from 0 to 5.
            while (count < numBanker + numLeg) {
                randNum = rand.nextInt(ballNum) + 1;
                if (!banker.contains(randNum) && !leg.contains(randNum)) {
                    if (count < numBanker) {
                        banker.add(randNum);
                        bankerArray[count] = randNum;
                    } else {
                        leg.add(randNum);
                        legArray[count - numBanker] = randNum;
                    }
                    count++;
                }
            }

            Collections.sort(banker);
            Collections.sort(leg);

            result = new FavouriteNumber(banker, BitwiseNumber.valueOf(bankerArray), leg, BitwiseNumber.valueOf(legArray), Calculator.getBankerLegNumCombination(numBanker, numLeg), betMethod);
        }
        return result;
    }

    /**
     * Refreshes the label and the button text from the button's current tag. The separator shows
     * only when the list has entries.
     */
    private void switchToMode(int mode) {
        mNumQuickPickLabel.setText(R.string.num_of_entries);
        Options.Option option = (Options.Option)mNumQuickPick.getTag();
        mNumQuickPick.setText(option.getText(mContext));

        mNumQuickPickLabel.setVisibility(View.VISIBLE);
        mNumQuickPick.setVisibility(View.VISIBLE);

        if (getCount() > 0)
            mSeparatorView.setVisibility(View.VISIBLE);
        else
            mSeparatorView.setVisibility(View.GONE);

        switch (mode) {
            default:
                return;
        }
    }

    /**
     * Styles the button, then stores the default option in its tag and shows that option's text. A
     * click opens the options only while the options indicator is shown.
     */
    private void configDropDownButton(final HexaTextView v, Options.Option defOption) {
        if (v != null) {
            v.setStrokeWidth(1);
            v.setStrokeColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
            v.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            v.showOptionsIndicator(true);
            v.showOverlay(true);
            v.setOverlayDiagonal(false);

            v.setTag(defOption);
            v.setText(defOption.getText(mContext));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HexaTextView hv = (HexaTextView)v;
                    if (hv.isOptionsIndicatorShown()) {
                        Options.Option option = (Options.Option)v.getTag();
                        showOptions(option, option.getIndex(), v);
                    }
                }
            });
        }
    }

    private void showOptions(Options.Option option, int defIndex, View attachedView) {
        // Lists every option in the same group as the current one, preselects the current index
        // and attaches the button, so that onOptionClick knows which view to update. The context
        // must be an Activity, or the cast fails.
        OptionListAdapter adapter = new OptionListAdapter(mContext, R.layout.menu_sub_option_listitem, Options.getOptions(mContext, option.getWhichOption()));
        adapter.setSelected(defIndex);
        adapter.attachToView(attachedView);
        OptionDialog.show((Activity)mContext, adapter, adapter.getOnItemClickListener(), defIndex);
    }

    private void hideOptions() {
        OptionDialog.hide();
    }

    /***** INNER CLASS *****/
    public class QuickPickListAdapter extends ArrayAdapter<FavouriteNumber> {
        private List<FavouriteNumber> mItems;
        private Context mContext;

        public QuickPickListAdapter(Context context, int resourceId, List<FavouriteNumber> items) {
            super(context, resourceId, items);
            mContext = context;
            mItems = items;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates a row and looks up its children only when no recycled view is given. Later
            // calls reuse the ViewHolder stored in the row's tag.
            FavouriteNumber item = getItem(position);
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.favourite_number_listitem, parent, false);

                holder = new ViewHolder();
                holder.container = (ViewGroup)convertView.findViewById(R.id.container);
                holder.txtBetMethod = (TextView)convertView.findViewById(R.id.bet_method);
                holder.contentContainer = (LinearLayout)convertView.findViewById(R.id.content_container);
                holder.bankerContainerParent = (FrameLayout)convertView.findViewById(R.id.banker_container_parent);
                holder.legContainerParent = (FrameLayout)convertView.findViewById(R.id.leg_container_parent);
                holder.bankerContainer = (ExpandableHeightGridView)convertView.findViewById(R.id.banker_container);
                holder.legContainer = (ExpandableHeightGridView)convertView.findViewById(R.id.leg_container);
                holder.loading = (ProgressBar)convertView.findViewById(R.id.loading);

                // The inner ball grids are made non-focusable, non-clickable and disabled, so they
                // don't take focus or clicks inside the outer grid's rows.
                holder.bankerContainer.setFocusable(false);
                holder.bankerContainer.setFocusableInTouchMode(false);
                holder.bankerContainer.setClickable(false);
                holder.bankerContainer.setEnabled(false);

                holder.legContainer.setFocusable(false);
                holder.legContainer.setFocusableInTouchMode(false);
                holder.legContainer.setClickable(false);
                holder.legContainer.setEnabled(false);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.txtBetMethod.setText(item.getBetMethodResId());
            if (!UserPreference.mLocale.equals("en")) { // non-English labels get fake bold and a narrower scale
                holder.txtBetMethod.getPaint().setFakeBoldText(true);
                holder.txtBetMethod.setTextScaleX(0.9f);
            }

            int numColumns = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
            // Banker-leg rows show both grids with no minimum height.
            if (item.getBetMethod() == BANKER_LEG) {
                NumberBallListAdapter adapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, item.getBanker(), true);
                holder.bankerContainer.setAdapter(adapter);
                holder.bankerContainer.setNumColumns(numColumns);
                holder.bankerContainer.setVisibility(View.VISIBLE);
                holder.bankerContainerParent.setVisibility(View.VISIBLE);
                holder.bankerContainerParent.setMinimumHeight(0);

                NumberBallListAdapter legAdapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, item.getLeg());
                holder.legContainer.setAdapter(legAdapter);
                holder.legContainer.setNumColumns(numColumns);
                holder.legContainer.setVisibility(View.VISIBLE);
                holder.legContainerParent.setVisibility(View.VISIBLE);
                holder.legContainerParent.setMinimumHeight(0);
            } else {
                // Other rows hide the banker grid and put the selected numbers in the leg grid,
                // with a minimum height of draw_result_height.
                int minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.draw_result_height);

                holder.bankerContainerParent.setVisibility(View.GONE);
                holder.bankerContainer.setVisibility(View.GONE);
                // Clearing the adapter drops banker balls left over from a recycled banker-leg
                // row.
                holder.bankerContainer.setAdapter(null);

                NumberBallListAdapter adapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, item.getSelected());
                holder.legContainer.setAdapter(adapter);
                holder.legContainer.setNumColumns(item.getBetMethod() == FavouriteNumber.SINGLE ? 6 : numColumns); // if it is single bet, show 6 columns max
                holder.legContainer.setVisibility(View.VISIBLE);
                holder.legContainerParent.setVisibility(View.VISIBLE);
                holder.legContainerParent.setMinimumHeight(minHeight);
            }

            if (item.isLoading()) {
                // INVISIBLE rather than GONE keeps the content's space, so the row keeps its size
                // while the spinner shows.
                holder.contentContainer.setVisibility(View.INVISIBLE);
                holder.loading.setVisibility(View.VISIBLE);
            } else {
                holder.contentContainer.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public List<FavouriteNumber> getList() {
            return mItems;
        }

        /**
         * Each call returns a new listener instance.
         */
        public OnItemClickListener getOnItemClickListener() {
            return new OnItemClickListener();
        }

        public OnItemLongClickListener getOnItemLongClickListener() {
            return new OnItemLongClickListener();
        }

        public class OnItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavouriteNumber favouriteNumber = getItem(position);

                // Forwards the tapped entry and its position only when the hosting context
                // implements QuickPickListener; otherwise the tap does nothing.
                if (mContext instanceof QuickPickListener)
                    ((QuickPickListener)mContext).onQuickPickItemClick(position, favouriteNumber);
            }
        }

        public class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FavouriteNumber favouriteNumber = getItem(position);

                // The long click is consumed only when the context listens. Returning false leaves
                // the event unhandled.
                if (mContext instanceof QuickPickListener) {
                    ((QuickPickListener) mContext).onQuickPickItemLongClick(position, favouriteNumber);
                    return true;
                }
                return false;
            }
        }

        /**
         * Child views of one row, looked up once and kept in the row's tag.
         */
        public class ViewHolder {
            public ViewGroup container;
            public TextView txtBetMethod;
            public LinearLayout contentContainer;
            public FrameLayout bankerContainerParent;
            public FrameLayout legContainerParent;
            public ExpandableHeightGridView bankerContainer;
            public ExpandableHeightGridView legContainer;
            public ProgressBar loading;
        }
    }

    /**
     * Implemented by the hosting context to receive taps and long taps on entries.
     */
    public interface QuickPickListener {
        void onQuickPickItemClick(int position, FavouriteNumber favouriteNumber);
        void onQuickPickItemLongClick(int position, FavouriteNumber favouriteNumber);
        void onGenerateComplete();
    }

    /**
     * Runs on the looper of the Handler that posted it. It clears the entry's loading flag and
     * refreshes the whole grid, so the row switches from spinner to balls.
     */
    public class QuickPickLoadingRunnable implements Runnable {
        private FavouriteNumber mFavouriteNumber;

        public QuickPickLoadingRunnable(FavouriteNumber favouriteNumber) {
            this.mFavouriteNumber = favouriteNumber;
            mFavouriteNumber.setLoading(true);
        }

        @Override
        public void run() {
            mFavouriteNumber.setLoading(false);
            mQuickPickListAdapter.notifyDataSetChanged();
        }
    }
}
