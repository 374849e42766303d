/*
 * Shows Mark Six draw results for a single bet, in one of two modes read from the launching
 * intent: QUICK_CHECK lists draws from the last 60 days, and BET_RECORD lists the draw range a
 * saved bet covers. onCreate reads the mode and the parcelable Bet, then loadMainView builds a
 * header and a list and fills a DrawListAdapter from AppSQLiteData. The adapter starts filtered
 * with "prize", and the selection bar switches between that filter and the empty one.
 * resultsPublished receives a result count and rewrites the header to match. In BET_RECORD mode,
 * tapping a prized draw opens an option dialog whose OptionOnClickListener updates the row stamp,
 * the Bet, the database and the home screen widgets.
 */
package com.cymevo.marksix;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.DrawListAdapter;
import com.cymevo.marksix.util.DrawListItem;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.util.MenuSubItem;
import com.cymevo.marksix.util.MenuSubItemListAdapter;
import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.util.OptionListAdapter;
import com.cymevo.marksix.util.Options;
import com.cymevo.marksix.widget.AdController;
import com.cymevo.marksix.widget.OnSwipeTouchListener;

import java.util.List;

public class BetResultActivity extends FragmentActivity
        implements MenuSubItemListAdapter.MenuSubItemOnClickListener,
        DrawListAdapter.DrawPrizeFilterListener {

    /**
     * Intent extra keys; MODE holds QUICK_CHECK or BET_RECORD and BET holds the parcelable Bet.
     */
    public static final String MODE = "mode";
    public static final String BET = "bet";

    public static final int QUICK_CHECK = 1;
    public static final int BET_RECORD = 2;

    private OnSwipeTouchListener mSwipeListener;
    private AdController mAdController;

    private ViewGroup mMainContainer;
    private ViewGroup mSelectionContainer;
    private ViewGroup mAdContainer;

    private MenuSubItemListAdapter mMenuSubItemAdapter;
    private DrawListAdapter mDrawListAdapter;

    /**
     * Active selection-bar sub state, compared in onMenuSubItemClick so tapping the already active
     * tab does not refilter the list.
     */
    private int mCurrentSubState;

    private Bet mBet = null;
    /**
     * Stays -1 when the intent has no extras, in which case loadMainView is never called and the
     * screen stays empty.
     */
    private int mMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_next_level);

        UserPreference.loadLocale(this);

        mMainContainer = (ViewGroup) findViewById(R.id.main_container);
        mSelectionContainer = (ViewGroup) findViewById(R.id.selection_bar);
        mAdContainer = (ViewGroup) findViewById(R.id.adview);

        View mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        // Both mode and bet must be present; mBet is dereferenced in BET_RECORD paths without a
        // null check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMode = bundle.getInt(MODE);
            mBet = bundle.getParcelable(BET);

            if (mMode == QUICK_CHECK) {
                setNavigationTitle(R.string.check_result);
            } else if (mMode == BET_RECORD) {
                setNavigationTitle(R.string.bet_result);

                // The database is opened just for this call and closed right after it; this runs
                // before loadMainView, so the Bet used for getDraws has already passed through
                // setBetPrizeCollected.
                AppSQLiteData appSQLiteData = new AppSQLiteData(this);
                appSQLiteData.open();
                appSQLiteData.setBetPrizeCollected(mBet);
                appSQLiteData.close();
            }

            loadMainView();
        }

        // Entry animation, reversed by the pair of animations in onBackPressed.
        overridePendingTransition(R.anim.backview_enter, R.anim.frontview_exit);

        // A right swipe anywhere on the screen acts like the back button; touches reach it through
        // dispatchTouchEvent.
        mSwipeListener = new OnSwipeTouchListener(this) {
            public boolean onSwipeRight() {
                onBackPressed();
                return true;
            }
        };

        mAdController = new AdController(this);
        mAdController.setup();
        mAdController.bindTo(mAdContainer);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Must come after finish so the exit uses the reverse of the entry animation from
        // onCreate.
        overridePendingTransition(R.anim.frontview_enter, R.anim.backview_exit);
    }

    public void onPause() {
        super.onPause();
        // The controller is only assigned at the end of onCreate, so this guard covers lifecycle
        // calls before that point.
        if (mAdController != null) {
            mAdController.pause();
        }
    }

    public void onResume() {
        super.onResume();
        if (mAdController != null) {
            mAdController.resume();
        }
    }

    /**
     * Rebuilds only the ad view on a configuration change: it pauses, empties the container, sets
     * up again with a gold-ball default image, rebinds and resumes; the draw list is left as it
     * is.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.ball_gold);

        mAdController.pause();

        mAdContainer.removeAllViews();
        mAdController.setup();
        mAdController.setupSLAdView(defaultImage, null, 1000, 5000);
        mAdController.bindTo(mAdContainer);

        mAdController.resume();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views always get the event first, but the value returned to the system comes from the
        // swipe listener, not from the view hierarchy.
        super.dispatchTouchEvent(ev);
        return mSwipeListener.onTouchEvent(ev);
    }

    public void setNavigationTitle(String title) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(title);
    }

    public void setNavigationTitle(int titleResId) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(titleResId);
    }

    /**
     * Builds a one-row GridView with one column per sub item, selects the first item and sets
     * mCurrentSubState to matched-only, which agrees with the "prize" filter that loadMainView
     * applies. With an empty list the bar is just cleared, the adapter stays null and
     * mCurrentSubState keeps its old value.
     */
    private void setupSelectionBar() {

        List<MenuSubItem> list = Menu.getBetResultMenuSubItemList(mMode);
        mMenuSubItemAdapter = null;

        mSelectionContainer.removeAllViews();

        if (list.size() > 0) {
            mMenuSubItemAdapter = new MenuSubItemListAdapter(this,
                    R.layout.menu_sub_listitem, list);

            GridView gridView = new GridView(this);
            gridView.setSelector(android.R.color.transparent);
            gridView.setAdapter(mMenuSubItemAdapter);
            gridView.setNumColumns(list.size());
            gridView.setOnItemClickListener(mMenuSubItemAdapter.getOnItemClickListener());

            mSelectionContainer.addView(gridView);

            mMenuSubItemAdapter.setSelected(0);
            mMenuSubItemAdapter.notifyDataSetChanged();

            mCurrentSubState = Menu.STATE_BET_RESULT_MATCHED_ONLY;
        }

        // Keeps the bar drawn above the main container whether or not items were added.
        mSelectionContainer.bringToFront();

    }

    @Override
    public void onMenuSubItemClick(MenuSubItem subItem) {

        if (subItem != null) {
            if (mCurrentSubState != subItem.getSubState()) {

                mCurrentSubState = subItem.getSubState();

                // Null until loadMainView has created it.
                if (mDrawListAdapter != null) {

                    if (mCurrentSubState == Menu.STATE_BET_RESULT_MATCHED_ONLY) { // show winning draws only

                        mDrawListAdapter.getFilter().filter("prize");

                    } else if (mCurrentSubState == Menu.STATE_BET_RESULT_ALL) { // show all draws

                        mDrawListAdapter.getFilter().filter("");

                    }

                }

            }
        }

    }

    /**
     * On the first call the header and list do not exist yet, so they are created and tagged;
     * later calls find them by tag and reuse them. The list is then refilled from the database
     * according to mMode.
     */
    private void loadMainView() {

        setupSelectionBar();

        TextView txtStatementView = (TextView) mMainContainer.findViewWithTag("header");
        ListView listView = (ListView) mMainContainer.findViewWithTag("list");

        if (listView == null) {

            mMainContainer.removeAllViews();

            txtStatementView = createHeaderView();
            txtStatementView.setTag("header");
            txtStatementView.getPaint().setFakeBoldText(true);

            listView = createListView();
            listView.setTag("list");

            // Because the header sits at adapter position 0, list positions are shifted by one
            // relative to mDrawListAdapter; the click handlers below account for this.
            listView.addHeaderView(txtStatementView);

            mMainContainer.addView(listView);

        }

        // Stays null if mMode is neither known value.
        List<DrawListItem> drawList = null;

        AppSQLiteData appSQLiteData = new AppSQLiteData(this);
        appSQLiteData.open();

        if (mMode == QUICK_CHECK) {
            drawList = appSQLiteData.getDrawsIn60Days(mBet);

            txtStatementView.setText(R.string.quick_check_statement);
            // Quick check gets no click listeners and a transparent selector, so its rows are
            // display only.
            listView.setSelector(android.R.color.transparent);

        } else if (mMode == BET_RECORD) {
            drawList = appSQLiteData.getDraws(mBet.getFromDrawId(), mBet.getToDrawId(), mBet);

            txtStatementView.setText(R.string.bet_statement);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    // The list wraps mDrawListAdapter with the header, and a header added with
                    // addHeaderView has null item data, so this check skips the header row and
                    // anything that is not a Draw.
                    if (adapterView.getAdapter().getItem(pos) != null
                            && adapterView.getAdapter().getItem(pos) instanceof Draw) {

                        Draw draw = (Draw) adapterView.getAdapter().getItem(pos);

                        // Only draws with a winning unit get the dialog; the options offered
                        // depend on whether that prize is already marked collected.
                        if (draw.getDrawPrizeWinningUnit() != null) {

                            OptionListAdapter optionListAdapter = new OptionListAdapter(BetResultActivity.this,
                                    R.layout.menu_sub_option_listitem, Options.getBetResultOption(draw.isBetPrizeCollected()));
                            // Attaching the row view lets OptionOnClickListener later reach this
                            // row's Draw.ViewHolder through getAttachedView().getTag().
                            optionListAdapter.attachToView(view);

                            // getPosition converts the Draw back to its index inside
                            // mDrawListAdapter, without the header offset, and that index is later
                            // used with mDrawListAdapter.getItem.
                            OptionDialog.show(BetResultActivity.this, optionListAdapter,
                                    new OptionOnClickListener(mDrawListAdapter.getPosition(draw)));

                        }

                    }
                }
            });


            // A long press behaves exactly like a tap: same check, same dialog, same listener.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    if (adapterView.getAdapter().getItem(pos) != null
                            && adapterView.getAdapter().getItem(pos) instanceof Draw) {

                        Draw draw = (Draw) adapterView.getAdapter().getItem(pos);

                        if (draw.getDrawPrizeWinningUnit() != null) {

                            OptionListAdapter optionList = new OptionListAdapter(BetResultActivity.this,
                                    R.layout.menu_sub_option_listitem, Options.getBetResultOption(draw.isBetPrizeCollected()));
                            optionList.attachToView(view);

                            OptionDialog.show(BetResultActivity.this, optionList,
                                    new OptionOnClickListener(mDrawListAdapter.getPosition(draw)));

                        }

                    }
                    // Consumed, so the item click does not open the dialog again on release.
                    return true;
                }
            });

            // Replaces the transparent selector set in createListView so rows show press feedback
            // in this mode.
            listView.setSelector(R.drawable.list_selector_background);

        }

        // Closing here is fine because drawList has already been fetched into memory.
        appSQLiteData.close();

        mDrawListAdapter = new DrawListAdapter(this, R.layout.draw_listitem, drawList);
        listView.setAdapter(mDrawListAdapter);

        // Starts with winning draws only, consistent with the first selection tab chosen in
        // setupSelectionBar.
        mDrawListAdapter.getFilter().filter("prize");

    }

    private TextView createHeaderView() {

        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_spacing_doubled);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.vertical_spacing_minimum);

        TextView txtView = new TextView(this);
        txtView.setTextColor(ContextCompat.getColor(this, R.color.grey_dark));
        txtView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX to avoid scaling the
        // size twice.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_normal));
        txtView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        return txtView;
    }

    /**
     * Full-size list with no dividers and no fading edge; its transparent selector is the default
     * that BET_RECORD mode overrides.
     */
    private ListView createListView() {

        ListView view = new ListView(this);
        view.setDivider(null);
        view.setDividerHeight(0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setFadingEdgeLength(0);
        view.setSelector(android.R.color.transparent);

        return view;
    }

    /**
     * Rebuilds the header as two HTML lines, the mode statement and an underlined summary of
     * resultsCount. For example, a count of 1 formats num_draws_matched with 1 and then replaces
     * "draws" with "draw" in the formatted text.
     */
    @Override
    public void resultsPublished(int resultsCount) {
        TextView txtStatementView = (TextView) mMainContainer.findViewWithTag("header");

        if (mMode == BetResultActivity.QUICK_CHECK) {
            String statement = getResources().getString(R.string.quick_check_statement);

            String winning;

            if (resultsCount == 0) {
                winning = getResources().getString(R.string.no_draws_matched);
            } else {
                winning = String.format(getResources().getString(R.string.num_draws_matched),
                        resultsCount);

                if (resultsCount == 1) {
                    winning = winning.replace("draws", "draw");
                }
            }

            // Html.fromHtml with a flags argument exists only from API 24; older releases use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                txtStatementView.setText(Html.fromHtml( statement+"<br/><u>"+winning+"</u>",Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtStatementView.setText(Html.fromHtml( statement+"<br/><u>"+winning+"</u>"));
            }

        } else if (mMode == BetResultActivity.BET_RECORD) {
            // The singular or plural pattern is chosen from the bet's total draw count, not from
            // resultsCount.
            String statementPattern = getResources().getString(
                    mBet.getNumOfDraws() == 1 ? R.string.bet_available_draw : R.string.bet_available_draws);

            String winning;

            if (resultsCount == 0) {
                winning = getResources().getString(R.string.no_draws_won);
            } else {
                winning = String.format(getResources().getString(R.string.num_draws_won),
                        resultsCount);

                if (resultsCount == 1) {
                    winning = winning.replace("draws", "draw");
                }
            }

            String statement;

            int drawsLeft = mBet.getBetAvailableDrawsLeft();

            // Single-draw pattern arguments: the first draw alias, a drawn or not-drawn word
            // depending on whether any draws are left, and a trailing 0.
            if (mBet.getNumOfDraws() == 1) {
                statement = String.format(statementPattern, mBet.getFromDrawAlias(),
                        getResources().getString(drawsLeft == 0 ? R.string.draw_drawn : R.string.draw_not_drawn),
                        0);

            } else {
                // Multi-draw pattern arguments: alias, total draws, then either the all-drawn text
                // or draws_left formatted with the remaining count. For example, a 10-draw bet
                // with 3 left gets 10 and then draws_left formatted with 3.
                statement = String.format(statementPattern, mBet.getFromDrawAlias(),
                        mBet.getNumOfDraws(), drawsLeft == 0 ?
                                getResources().getString(R.string.all_draws_drawn) :
                                String.format(getResources().getString(R.string.draws_left), mBet.getBetAvailableDrawsLeft()));
            }


            if (android.os.Build.VERSION.SDK_INT >= 24) {
                txtStatementView.setText(Html.fromHtml( statement+"<br/><u>"+winning+"</u>",Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtStatementView.setText(Html.fromHtml( statement+"<br/><u>"+winning+"</u>"));
            }

        }

    }

    /**
     * Handles a choice in the prize option dialog for the draw at mListItemPosition, an index into
     * mDrawListAdapter captured when the dialog was opened.
     */
    class OptionOnClickListener implements AdapterView.OnItemClickListener {

        private int mListItemPosition;

        public OptionOnClickListener(int listItemPosition) {
            mListItemPosition = listItemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

            OptionListAdapter optionList = (OptionListAdapter) adapterView.getAdapter();
            Options.Option option = optionList.getItem(pos);

            // -1 = cancel, 1 = mark collected, 0 = mark not collected
            if (option.getValue() == -1) {
                OptionDialog.hide();

            } else if (option.getValue() == 1 ||
                    option.getValue() == 0) {

                // Only value 1 sets collected; value 0 leaves it false.
                boolean flagCollected = false;

                if (option.getValue() == 1) {
                    flagCollected = true;
                }

                // Updates the attached row's stamp in place, so the change shows at once without
                // rebinding the adapter.
                Draw.ViewHolder viewHolder = (Draw.ViewHolder) optionList.getAttachedView().getTag();

                if (flagCollected) {

                    viewHolder.txtBetPrizeStatus.setText(R.string.bet_prize_collected);
                    viewHolder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(adapterView.getContext(), R.color.red_dark));
                    viewHolder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_red);

                } else {

                    viewHolder.txtBetPrizeStatus.setText(R.string.bet_prize_not_collected);
                    viewHolder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(adapterView.getContext(), R.color.grey));
                    viewHolder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_grey);

                }

                // The same state is then written to the in-memory Bet and to the database, so
                // later loads and widgets see it.
                Draw draw = (Draw) mDrawListAdapter.getItem(mListItemPosition);

                draw.getBet().addBetPrizeCollected(new Bet.BetPrizeCollected(draw.getId(), flagCollected));

                AppSQLiteData appSQLiteData = new AppSQLiteData(BetResultActivity.this);
                appSQLiteData.open();
                appSQLiteData.updateBetPrize(draw.getBet().getId(), draw.getId(), flagCollected);
                appSQLiteData.close();

                OptionDialog.hide();

                // Refresh home screen widgets with the updated prize status
                AppWidgetManager mgr = AppWidgetManager.getInstance(BetResultActivity.this);
                ComponentName cn = new ComponentName(BetResultActivity.this, WidgetProvider.class);
                // Collects the ids of every placed widget of this provider; the explicit broadcast
                // carrying them asks WidgetProvider to redraw each one.
                int[] appWidgetIds = mgr.getAppWidgetIds(cn);

                Intent intent = new Intent(BetResultActivity.this, WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                sendBroadcast(intent);

            } else {
                // Any other option value just closes the dialog.
                OptionDialog.hide();
            }
        }
    }

}
