/*
 * Screen for entering a new lottery bet. A selection bar picks the single, multiple, banker or
 * favourites sub-state, setState records the choice, and loadMainView switches mMainContainer
 * between a scrolling bet form and a favourites list. The form's drop-down buttons keep their
 * chosen Options.Option in their view tags, and the NumberPicker controller sits in the picker
 * view's tag; updateTotalAmount and the save handler read both back on every change. Saving checks
 * the picked numbers, writes the bet (and, if asked, a favourite) through AppSQLiteData and
 * finishes with RESULT_OK, while back or a right swipe finishes with RESULT_CANCELED. The form
 * must already be built by a setState call before a Bet from the intent or a tapped favourite can
 * be imported into the picker.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.FavouriteNumber;
import com.cymevo.marksix.util.FavouriteNumberListAdapter;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.util.MenuItem;
import com.cymevo.marksix.util.MenuSubItem;
import com.cymevo.marksix.util.MenuSubItemListAdapter;
import com.cymevo.marksix.util.NumberPicker;
import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.util.OptionListAdapter;
import com.cymevo.marksix.util.Options;
import com.cymevo.marksix.widget.AdController;
import com.cymevo.marksix.widget.HexaTextView;
import com.cymevo.marksix.widget.OnSwipeTouchListener;
import com.cymevo.marksix.widget.TrickyScrollView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class NewBetActivity extends FragmentActivity
                            implements MenuSubItemListAdapter.MenuSubItemOnClickListener,
                                        OptionListAdapter.OptionOnClickListener,
                                        FavouriteNumberListAdapter.FavouriteNumberOnClickListener,
                                        FavouriteNumberListAdapter.FavouriteNumberOnLongClickListener,
                                        NumberPicker.NumberPickerListener {

    /**
     * Intent extra key under which a caller may pass a Parcelable Bet; onCreate imports it into
     * the number picker once the bet form has been built.
     */
    public static final String BET = "bet";

    /**
     * Holds whichever main view the current sub-state needs: the scrolling bet form (header plus
     * number picker) or the favourites list, with an empty-list mask on top when there are no
     * favourites. The form and the list can both be children at once, one of them hidden, so
     * lookups by id here reach either.
     */
    private ViewGroup mMainContainer;
    private ViewGroup mSelectionContainer;
    private ViewGroup mAdContainer;

    /**
     * Stays null when the quick-check menu has no sub-items; setState then skips highlighting the
     * selection bar.
     */
    private MenuSubItemListAdapter mMenuSubItemAdapter;

    private AdController mAdController;

    private OnSwipeTouchListener mSwipeListener;

    /**
     * Sub-state currently shown. It starts at the int default 0, so the first setState call loads
     * a view unless it asks for 0; setState compares against it to skip reloading the same view.
     */
    private int mCurrentSubState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_level);

        UserPreference.loadLocale(this);

        mMainContainer = (ViewGroup) findViewById(R.id.main_container);
        mSelectionContainer = (ViewGroup) findViewById(R.id.selection_bar);
        mAdContainer = (ViewGroup) findViewById(R.id.adview);

        View mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Menu must be initialised before the getMenuItem lookups below and in setupSelectionBar.
        Menu.init(this);

        setNavigationTitle(R.string.new_bet);
        // The selection bar is built before the first setState so that its adapter already exists
        // when setState highlights the chosen sub-item.
        setupSelectionBar();
        // Building the main view here has to come before importFromBet, which looks up the number
        // picker inside mMainContainer and does nothing if the picker has not been created yet.
        setState(Menu.getMenuItem(Menu.MENU_QUICK_CHECK).getDefaultSubState(), true);

        Bundle bundle = this.getIntent().getExtras();
        if ((bundle != null) && (bundle.containsKey(BET))) {
            Bet bet = bundle.getParcelable(BET);
            importFromBet(bet);
        }

        // Pairs with the reverse transition in onBackPressed, so entering and leaving animate as
        // mirror images.
        overridePendingTransition(R.anim.backview_enter, R.anim.frontview_exit);

        // EVENT LISTENERS

        mSwipeListener = new OnSwipeTouchListener(this) {
            // A right swipe anywhere acts like the back button; dispatchTouchEvent feeds every
            // touch on the screen to this listener.
            @Override
            public boolean onSwipeRight() {
                onBackPressed();
                return true;
            }
        };

        // AdController
        mAdController = new AdController(this);
        // setup followed by bindTo places the ad view inside mAdContainer; onPause and onResume
        // then pass the activity lifecycle on to the controller.
        mAdController.setup();
        mAdController.bindTo(mAdContainer);
    }

    @Override
    public void onBackPressed() {
        // A cancelled result tells the caller no bet was saved; only a successful save in the save
        // button's handler sets RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.frontview_enter, R.anim.backview_exit);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a pause before the end of onCreate, where the controller is
        // created last.
        if (mAdController != null) {
            mAdController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdController != null) {
            mAdController.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the ad view for the new configuration: pause, drop the old child views, set up
        // again with a default drawable and the two numeric arguments, rebind to the container,
        // then resume.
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
        // The normal dispatch runs first so child views still receive the event; its return value
        // is dropped and the swipe listener's result is returned instead.
        super.dispatchTouchEvent(ev);
        return mSwipeListener.onTouchEvent(ev);
    }

    /**
     * Set the navigation title of this activity. It appears on the center part
     * of the action bar.
     *
     * @param title
     *            Text to set in the action bar
     */
    public void setNavigationTitle(String title) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(title);
    }

    /**
     * Set the navigation title of this activity. It appears on the center part
     * of the action bar.
     *
     * @param titleResId
     *            String resource ID to set in the action bar
     */
    public void setNavigationTitle(int titleResId) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(titleResId);
    }

    /**
     * Builds a single-row grid with one column per quick-check sub-item, e.g. three sub-items give
     * three columns side by side. The adapter and container are cleared first, so a second call
     * replaces the bar rather than adding another one.
     */
    private void setupSelectionBar() {
        List<MenuSubItem> list = Menu.getMenuItem(Menu.MENU_QUICK_CHECK).getMenuSubItemList();

        mMenuSubItemAdapter = null;
        mSelectionContainer.removeAllViews();

        int count = list.size();
        if (count > 0) {
            mMenuSubItemAdapter = new MenuSubItemListAdapter(this, R.layout.menu_sub_listitem, list);
            GridView gridView = new GridView(this);
            gridView.setSelector(android.R.color.transparent);
            gridView.setAdapter(mMenuSubItemAdapter);
            gridView.setNumColumns(count);
            gridView.setOnItemClickListener(mMenuSubItemAdapter.getOnItemClickListener());
            mSelectionContainer.addView(gridView);
        }

        // Keeps the selection bar drawn above the main container's content.
        mSelectionContainer.bringToFront();
    }

    @Override
    public void onMenuSubItemClick(MenuSubItem subItem) {
        if (subItem != null) {
            setState(subItem.getSubState(), true);
        }
    }

    @Override
    public void onOptionClick(OptionListAdapter adapter, Options.Option option) {
        View v = adapter.getAttachedView();

        if ((v != null) && (v instanceof HexaTextView)) {
            v.setTag(option);
            ((HexaTextView) v).setText(option.getText(this));
        }

        // The dialog is closed first, then the total is recomputed because the unit bet or the
        // number of draws may have changed.
        hideOptions();
        updateTotalAmount();
    }

    @Override
    public void onFavouriteNumberItemClick(FavouriteNumber item) {
        View numberPickerView = mMainContainer.findViewById(R.id.number_picker);

        if (numberPickerView != null) {
            NumberPicker numberPicker = (NumberPicker) numberPickerView.getTag();

            if (numberPicker != null) {
                numberPicker.importFrom(item);
                switch (item.getBetMethod()) {
                    case FavouriteNumber.SINGLE:
                        setState(Menu.STATE_QUICK_CHECK_SINGLE, true);
                        break;
                    case FavouriteNumber.MULTIPLE:
                        setState(Menu.STATE_QUICK_CHECK_MULTIPLE, true);
                        break;
                    case FavouriteNumber.BANKER_LEG:
                        setState(Menu.STATE_QUICK_CHECK_BANKER, true);
                        break;
                }

                updateTotalAmount();
            }
        }
    }

    @Override
    public void onFavouriteNumberItemLongClick(FavouriteNumber item) {
        if (item != null) {
            OptionListAdapter adapter = new OptionListAdapter(this, R.layout.menu_sub_option_listitem, Options.getFavouriteNumbersOption());

            adapter.attachToView(null);
            OptionDialog.show(this, adapter, new OptionOnClickListener(item));
        }
    }

    @Override
    public void onBallSelectListener(int number) {
        updateTotalAmount();
    }

    @Override
    public void onBallDeselectListener(int number) {
        updateTotalAmount();
    }

    /**
     * Same flow as onFavouriteNumberItemClick, but starting from a Bet passed in the intent; the
     * Bet is first wrapped as a FavouriteNumber so the picker's importFrom and the bet-method
     * switch can be shared.
     */
    private void importFromBet(Bet bet) {
        FavouriteNumber item = new FavouriteNumber(bet);
        View numberPickerView = mMainContainer.findViewById(R.id.number_picker);

        if (numberPickerView != null) {
            NumberPicker numberPicker = (NumberPicker) numberPickerView.getTag();

            if (numberPicker != null) {
                numberPicker.importFrom(item);
                switch (item.getBetMethod()) {
                    case FavouriteNumber.SINGLE:
                        setState(Menu.STATE_QUICK_CHECK_SINGLE, true);
                        break;
                    case FavouriteNumber.MULTIPLE:
                        setState(Menu.STATE_QUICK_CHECK_MULTIPLE, true);
                        break;
                    case FavouriteNumber.BANKER_LEG:
                        setState(Menu.STATE_QUICK_CHECK_BANKER, true);
                        break;
                }

                updateTotalAmount();
            }
        }
    }

    /**
     * Overload used by the view loaders to keep mCurrentSubState in step with the view they build.
     */
    private void setState(int subState) {
        setState(subState, false);
    }

    private void setState(int subState, boolean refresh) {
        // Equal sub-states return early, which is what stops the loaders' own setState calls from
        // looping back into loadMainView.
        if (mCurrentSubState != subState) {
            mCurrentSubState = subState;

            // Process menu selection bar
            MenuSubItem subItem = Menu.getMenuSubItem(subState);
            // Highlighting needs the selection bar adapter and a selectable sub-item; the
            // highlighted index is the sub-item's position within its parent menu item's list.
            if ((mMenuSubItemAdapter != null) && (subItem != null) && (subItem.isSelectable())) {
                MenuItem item = Menu.getMenuItem(subItem.getMenuState());
                if (item != null) {
                    int index = item.indexOf(subItem);
                    mMenuSubItemAdapter.setSelected(index);
                    mMenuSubItemAdapter.notifyDataSetChanged();
                }
            }

            loadMainView();
        }

    }

    private void loadMainView() {
        // The three betting modes share one form and differ only in picker mode and unit-bet
        // handling; favourites get the list, and any other sub-state empties the container.
        switch (mCurrentSubState) {
            case Menu.STATE_QUICK_CHECK_SINGLE:
            case Menu.STATE_QUICK_CHECK_MULTIPLE:
            case Menu.STATE_QUICK_CHECK_BANKER:
                loadQuickCheckView(mCurrentSubState);
                break;

            case Menu.STATE_QUICK_CHECK_FAVOURITE:
                loadQuickCheckFavouriteView();
                break;

            default:
                mMainContainer.removeAllViews();
                break;
        }
    }

    private void loadQuickCheckView(int subState) {
        // When loadMainView calls here, mCurrentSubState already equals subState, so this returns
        // at once; it only changes state if the method is called some other way.
        setState(subState);

        View scrollContainer = mMainContainer.findViewById(R.id.scroll_container);
        ListView list = (ListView) mMainContainer.findViewById(R.id.listview);

        // The tag set in createScrollableContentContainer shows whether the form has been built;
        // when found, the views looked up above are reused with their chosen options and picked
        // numbers intact.
        LinearLayout contentContainer = (LinearLayout) mMainContainer.findViewWithTag("content_container");

        TextView statement = (TextView) mMainContainer.findViewById(R.id.statement);
        HexaTextView saveButton = (HexaTextView) mMainContainer.findViewById(R.id.save);
        HexaTextView clearButton = (HexaTextView) mMainContainer.findViewById(R.id.clear);

        TextView startDrawLabel = (TextView) mMainContainer.findViewById(R.id.start_draw_no_label);
        TextView unitBetLabel = (TextView) mMainContainer.findViewById(R.id.unit_bet_label);
        TextView multipleDrawsLabel = (TextView) mMainContainer.findViewById(R.id.multiple_draws_label);

        HexaTextView startDrawOption = (HexaTextView) mMainContainer.findViewById(R.id.start_draw_no);
        HexaTextView unitBetOption = (HexaTextView) mMainContainer.findViewById(R.id.unit_bet);
        HexaTextView multipleDrawsOption = (HexaTextView) mMainContainer.findViewById(R.id.multiple_draws);
        CheckBox addToFavourite = (CheckBox) mMainContainer.findViewById(R.id.add_to_favourite);

        TextView totalAmountLabel = (TextView) mMainContainer.findViewById(R.id.total_amount_label);
        HexaTextView totalAmount = (HexaTextView) mMainContainer.findViewById(R.id.total_amount);

        View numberPickerView = mMainContainer.findViewById(R.id.number_picker);

        // Coming back from favourites, the form was hidden rather than removed, so it is shown
        // again and the list hidden.
        if (scrollContainer != null) {
            scrollContainer.setVisibility(View.VISIBLE);
        }

        if (list != null) {
            list.setVisibility(View.GONE);
        }

        if (contentContainer == null) {
            // The first build discards whatever mMainContainer holds, including a favourites list
            // or mask; the favourites view creates a new list when it finds none.
            mMainContainer.removeAllViews();
            scrollContainer = createScrollableContentContainer();

            ((TrickyScrollView) scrollContainer).setAutoScrollEnabled(true);

            // The header and the number picker both go into this vertical container, header first,
            // so they scroll together.
            contentContainer = (LinearLayout) scrollContainer.findViewWithTag("content_container");

            View header = createAddBetHeaderView();
            contentContainer.addView(header);

            statement = (TextView) header.findViewById(R.id.statement);
            saveButton = (HexaTextView) header.findViewById(R.id.save);
            clearButton = (HexaTextView) header.findViewById(R.id.clear);

            startDrawLabel = (TextView) header.findViewById(R.id.start_draw_no_label);
            unitBetLabel = (TextView) header.findViewById(R.id.unit_bet_label);
            multipleDrawsLabel = (TextView) header.findViewById(R.id.multiple_draws_label);

            startDrawOption = (HexaTextView) header.findViewById(R.id.start_draw_no);
            unitBetOption = (HexaTextView) header.findViewById(R.id.unit_bet);
            multipleDrawsOption = (HexaTextView) header.findViewById(R.id.multiple_draws);
            addToFavourite = (CheckBox) header.findViewById(R.id.add_to_favourite);

            totalAmountLabel = (TextView) header.findViewById(R.id.total_amount_label);
            totalAmount = (HexaTextView) header.findViewById(R.id.total_amount);

            configSaveButton(saveButton);
            configClearButton(clearButton);
            // Default options are the first start-draw entry, the second unit-bet entry and the
            // first multiple-draws entry; each becomes its button's tag and text.
            configDropDownButton(startDrawOption, Options.getOptions(this, Options.START_DRAW_ID).get(0));
            configDropDownButton(unitBetOption, Options.getOptions(this, Options.UNIT_BET).get(1));
            configDropDownButton(multipleDrawsOption, Options.getOptions(this, Options.MULTIPLE_DRAWS).get(0));
            configTextView(totalAmount);

            // The picker view carries its NumberPicker controller in its tag, and every picker
            // lookup in this class reads it back through getTag.
            numberPickerView = NumberPicker.createView(this);
            numberPickerView.setId(R.id.number_picker);
            contentContainer.addView(numberPickerView);

            mMainContainer.addView(scrollContainer);
        }

        // Removes a mask left behind by an empty favourites list, which would otherwise cover the
        // form.
        hideEmptyListMask(mMainContainer);

        // On reuse numberPickerView comes from the lookup above; on first build it is the view
        // just created, so it is never null here.
        NumberPicker numberPicker = (NumberPicker) numberPickerView.getTag();

        statement.setText(R.string.bet_statement);
        saveButton.setText(R.string.save);
        clearButton.setText(R.string.clear);

        startDrawLabel.setText(R.string.start_draw_no);
        unitBetLabel.setText(R.string.unit_bet);
        multipleDrawsLabel.setText(R.string.multiple_draws);

        Options.Option option;

        option = (Options.Option) startDrawOption.getTag();
        startDrawOption.setText(option.getText(this));

        option = (Options.Option) multipleDrawsOption.getTag();
        multipleDrawsOption.setText(option.getText(this));

        addToFavourite.setText(R.string.add_to_favourite);

        // Single mode forces a fixed unit-bet option and hides the drop-down indicator, which
        // makes the button's click handler ignore taps. The other modes keep whatever option is in
        // the tag, so after visiting single mode the fixed option stays until the user picks
        // another.
        if (subState == Menu.STATE_QUICK_CHECK_SINGLE) {
            option = Options.getOption(this, Options.UNIT_BET, 10);
            unitBetOption.setTag(option);
            unitBetOption.setText(option.getText(this));
            unitBetOption.showOptionsIndicator(false);
        }
        else {
            option = (Options.Option) unitBetOption.getTag();
            unitBetOption.setText(option.getText(this));
            unitBetOption.showOptionsIndicator(true);
        }
        
        totalAmountLabel.setText(R.string.total_amount);

        // The picker mode follows the sub-state, and the total is recomputed under the new mode
        // afterwards.
        switch (subState) {
            case Menu.STATE_QUICK_CHECK_SINGLE:
                numberPicker.setMode(NumberPicker.SINGLE);
                break;

            case Menu.STATE_QUICK_CHECK_MULTIPLE:
                numberPicker.setMode(NumberPicker.MULTIPLE);
                break;

            case Menu.STATE_QUICK_CHECK_BANKER:
                numberPicker.setMode(NumberPicker.BANKER_LEG);
                break;
        }

        updateTotalAmount();
    }

    private void loadQuickCheckFavouriteView() {
        // Like the call in loadQuickCheckView, this returns at once when reached through
        // loadMainView.
        setState(Menu.STATE_QUICK_CHECK_FAVOURITE);

        View scrollContainer = mMainContainer.findViewById(R.id.scroll_container);
        ListView list = (ListView) mMainContainer.findViewById(R.id.listview);

        // The form is hidden instead of removed so that picked numbers and chosen options survive
        // a switch to the list and back.
        if (scrollContainer != null) {
            scrollContainer.setVisibility(View.GONE);
        }

        // The list is created once, then reused and refilled from the database on every visit.
        if (list == null) {
            list = createListView();
            list.setId(R.id.listview);
            mMainContainer.addView(list);
        } 

        // Replaces the transparent selector from createListView with a visible one for the
        // favourites rows.
        list.setSelector(R.drawable.list_selector_background);
        list.setVisibility(View.VISIBLE);

        loadFavourite(list);
    }

    private void loadFavourite(ListView view) {
        // All favourites are read in a single open/close of the database, and the list gets a new
        // adapter each time it is loaded.
        AppSQLiteData appSQLiteData = new AppSQLiteData(this);
        appSQLiteData.open();
        List<FavouriteNumber> entries = appSQLiteData.getFavouriteNumbers();
        appSQLiteData.close();

        int count = entries.size();
        // With entries, any mask is removed and the list shown; with none, the mask shows an icon
        // and message and the list is hidden, which is also what happens after the last favourite
        // is deleted.
        if (count > 0) {
            hideEmptyListMask(mMainContainer);

            FavouriteNumberListAdapter adapter = new FavouriteNumberListAdapter(this, R.layout.favourite_number_listitem, entries);
            view.setAdapter(adapter);
            view.setOnItemClickListener(adapter.getOnItemClickListener());
            view.setOnItemLongClickListener(adapter.getOnItemLongClickListener());
            view.setVisibility(View.VISIBLE);
        } else {
            showEmptyListMask(mMainContainer, ContextCompat.getDrawable(this, R.drawable.icon_favourite_empty), getString(R.string.no_favourites), null);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Total cost is draws times combinations times unit bet, e.g. unit bet 10, 2 draws and 7
     * combinations give 140, shown as "$140"; 123400 shows as "$123,400" because the format uses
     * English grouping. The form and picker must already exist in mMainContainer, since every
     * lookup here is used without a null check.
     */
    private void updateTotalAmount() {
        HexaTextView totalAmount = (HexaTextView) mMainContainer.findViewById(R.id.total_amount);
        NumberPicker numberPicker = (NumberPicker) mMainContainer.findViewById(R.id.number_picker).getTag();
        HexaTextView unitBetOption = (HexaTextView) mMainContainer.findViewById(R.id.unit_bet);
        HexaTextView multipleDrawsOption = (HexaTextView) mMainContainer.findViewById(R.id.multiple_draws);

        Options.Option option;

        option = ((Options.Option) unitBetOption.getTag());
        int unitBet = option.getValue();

        option = ((Options.Option) multipleDrawsOption.getTag());
        int numOfDraw = option.getValue();

        long numComb = numberPicker.getNumberOfCombination();
        // numComb is a long, so the int operands are widened and the product is computed in long.
        long total = numOfDraw * numComb * unitBet;

        String formatted = NumberFormat.getNumberInstance(Locale.ENGLISH).format(total);

        totalAmount.setText("$" + formatted);
    }

    /**
     * Styles the save button and attaches the handler that checks the picked numbers and stores
     * the bet.
     */
    private void configSaveButton(HexaTextView view) {
        if (view != null) {
            view.setStrokeWidth(1);
            view.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
            view.setTextColor(ContextCompat.getColor(this, R.color.white));
            view.showOverlay(true);
            view.setOverlayDiagonal(false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View numberPickerView = mMainContainer.findViewById(R.id.number_picker);

                    if (numberPickerView != null) {
                        NumberPicker numberPicker = (NumberPicker) numberPickerView.getTag();

                        // Checks run in order and stop at the first failure: fewer picks than
                        // NumberPicker.MAX_NUM_SINGLE, then in multiple mode fewer than
                        // MIN_NUM_MULTIPLE in the first container, then in banker mode none in the
                        // first container. Nothing is written to the database unless all pass.
                        if (numberPicker.getSelectedCount() < NumberPicker.MAX_NUM_SINGLE) {
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_enough_numbers),
                                    Toast.LENGTH_SHORT).show();
                        } else if ((numberPicker.getMode() == NumberPicker.MULTIPLE) && (numberPicker.getContainer1Count() < NumberPicker.MIN_NUM_MULTIPLE)) {
                            Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_reached_min_multiple),
                                    Toast.LENGTH_SHORT).show();
                        } else if ((numberPicker.getMode() == NumberPicker.BANKER_LEG) && (numberPicker.getContainer1Count() == 0)) {
                                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.warning_not_enough_bankers),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            HexaTextView startDrawOption = (HexaTextView) mMainContainer.findViewById(R.id.start_draw_no);
                            HexaTextView unitBetOption = (HexaTextView) mMainContainer.findViewById(R.id.unit_bet);
                            HexaTextView multipleDrawsOption = (HexaTextView) mMainContainer.findViewById(R.id.multiple_draws);
                            CheckBox addToFavourite = (CheckBox) mMainContainer.findViewById(R.id.add_to_favourite);

                            Options.Option option;

                            // Each value comes from its button's tag: start draw id, unit bet and
                            // number of draws.
                            option = (Options.Option) startDrawOption.getTag();
                            int startDrawId = option.getValue();

                            option = (Options.Option) unitBetOption.getTag();
                            int unitBet = option.getValue();

                            option = (Options.Option) multipleDrawsOption.getTag();
                            int numOfDraw = option.getValue();

                            // One database session covers the draw lookup, the bet save and the
                            // favourite insert; it is closed before the bet result is reported.
                            AppSQLiteData appSQLiteData = new AppSQLiteData(NewBetActivity.this);
                            appSQLiteData.open();
                            Draw draw = appSQLiteData.getDraw(startDrawId);

                            Bet bet = numberPicker.export();
                            bet.setUnitBet(unitBet);
                            // The bet records the start draw id together with that draw's alias
                            // and the number of draws it covers.
                            bet.setAvailableDraw(startDrawId, draw.getAlias(), numOfDraw);

                            boolean inserted = appSQLiteData.checkAndSaveBetResult(bet);
                            // A favourite is added only when the box is ticked, and an existing
                            // one is reported instead of inserted again. Its toast shows whether
                            // or not the bet itself was saved.
                            if ((addToFavourite != null) && (addToFavourite.isChecked())) {
                                FavouriteNumber favouriteNumber = new FavouriteNumber(bet);

                                if (!appSQLiteData.isFavouriteNumberExisted(favouriteNumber)) {
                                    boolean favouriteNumberInserted = appSQLiteData.insertFavouriteNumber(favouriteNumber);
                                    if (favouriteNumberInserted) {
                                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.added_to_favourite),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.fail_to_add_to_favourite),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.already_is_favourite),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            appSQLiteData.close();

                            // Only a successful bet save returns RESULT_OK and closes the screen;
                            // on failure the user stays on the form with picks and options kept.
                            if (inserted) {
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.new_bet_inserted_success),
                                        Toast.LENGTH_SHORT).show();

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.new_bet_inserted_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Styles the clear button red; tapping it empties the picker through its controller.
     */
    private void configClearButton(HexaTextView view) {
        if (view != null) {
            view.setStrokeWidth(1);
            view.setStrokeColor(ContextCompat.getColor(this, R.color.red_darker));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.red_dark));
            view.setTextColor(ContextCompat.getColor(this, R.color.white));
            view.showOverlay(true);
            view.setOverlayDiagonal(false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View numberPickerView = mMainContainer.findViewById(R.id.number_picker);

                    if (numberPickerView != null) {
                        NumberPicker numberPicker = (NumberPicker) numberPickerView.getTag();
                        numberPicker.clear();
                    }
                }
            });
        }
    }

    /**
     * Gives a button the drop-down style and makes defOption its starting tag and text.
     */
    private void configDropDownButton(HexaTextView view, Options.Option defOption) {
        if (view != null) {
            view.setStrokeWidth(1);
            view.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
            view.setTextColor(ContextCompat.getColor(this, R.color.white));
            view.showOptionsIndicator(true);
            view.showOverlay(true);
            view.setOverlayDiagonal(false);

            view.setTag(defOption);
            view.setText(defOption.getText(this));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HexaTextView view = (HexaTextView) v;

                    // Taps are ignored while the indicator is hidden, as single mode does for the
                    // unit bet.
                    if (view.isOptionsIndicatorShown()) {
                        Options.Option option = (Options.Option) v.getTag();
                        // The dialog lists every option of the same kind as the current one and
                        // preselects the current one's index.
                        showOptions(option, option.getIndex(), v);
                    }
                }
            });
        }
    }

    /**
     * Plain, borderless style used for the read-only total amount.
     */
    private void configTextView(HexaTextView view) {
        if (view != null) {
            view.setStrokeWidth(0);
            view.setStrokeColor(Color.TRANSPARENT);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setTextColor(ContextCompat.getColor(this, R.color.blue_dark));
            view.showOptionsIndicator(false);
            view.showOverlay(false);
            view.setOverlayDiagonal(false);
        }
    }

    /**
     * List used for favourites, without dividers or fading edges; loadQuickCheckFavouriteView
     * later sets its own selector.
     */
    private ListView createListView() {
        ListView view = new ListView(this);
        view.setDivider(null);
        view.setDividerHeight(0);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setFadingEdgeLength(0);
        view.setSelector(android.R.color.transparent);

        return view;
    }

    /**
     * Scroll view with id scroll_container wrapping a vertical LinearLayout tagged
     * "content_container"; loadQuickCheckView finds the form by that tag and toggles its
     * visibility by that id.
     */
    private View createScrollableContentContainer() {
        TrickyScrollView view = new TrickyScrollView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setId(R.id.scroll_container);

        LinearLayout contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setTag("content_container");

        view.addView(contentContainer);

        return view;
    }

    private View createAddBetHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; loadQuickCheckView attaches it to the content container.
        return inflater.inflate(R.layout.add_bet_header, null);
    }

    private void showOptions(Options.Option option, int defIndex, View attachedView) {
        // The adapter is attached to the tapped button so that onOptionClick can get it back
        // through getAttachedView and store the chosen option in its tag.
        OptionListAdapter adapter = new OptionListAdapter(this, R.layout.menu_sub_option_listitem, Options.getOptions(this, option.getWhichOption()));

        adapter.setSelected(defIndex);
        adapter.attachToView(attachedView);

        OptionDialog.show(this, adapter, adapter.getOnItemClickListener(), defIndex);
    }

    private void hideOptions() {
        OptionDialog.hide();
    }

    /**
     * Adds the mask only when none is present, so repeated calls do not stack masks, but an
     * existing mask keeps its first image and text. A null image, or a null or empty text, hides
     * that part; a listener, when given, makes the whole mask clickable.
     */
    private void showEmptyListMask(ViewGroup parent, Drawable image, String text, View.OnClickListener listener) {
        View maskView = parent.findViewById(R.id.empty_list_mask);

        if (maskView == null) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.empty_list_mask, null);

            view.setLayoutParams(new ViewGroup.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView imageView = ((ImageView) view.findViewById(R.id.image));
            TextView textView = ((TextView) view.findViewById(R.id.text));

            if (image != null) {
                imageView.setImageDrawable(image);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            if ((text != null) && (!(text.equals("")))) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            if (listener != null) {
                view.setOnClickListener(listener);
            }

            parent.addView(view);
            // Brought to the front so the mask draws over the hidden list and any other child.
            view.bringToFront();
        }
    }

    /**
     * Removes the mask found by id; does nothing when no mask is present.
     */
    private void hideEmptyListMask(ViewGroup parent)
    {
        View mask = parent.findViewById(R.id.empty_list_mask);

        if (mask != null) {
            parent.removeView(mask);
        }
    }

    /**
     * Handles the favourite long-press dialog, carrying the pressed favourite so a confirming
     * choice knows which row to delete.
     */
    class OptionOnClickListener implements android.widget.AdapterView.OnItemClickListener {
        private Object mListItem;

        public OptionOnClickListener(Object listItem) {
            super();
            mListItem = listItem;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OptionListAdapter adapter = (OptionListAdapter) parent.getAdapter();
            Options.Option option = adapter.getItem(position);

            if (option.getValue() == -1) {
                // Nothing to do
                OptionDialog.hide();
            } else {
                // Deletion happens only for the favourite-numbers option set with value 1: the row
                // is deleted from the database by id and removed from the adapter, so the list
                // updates without a fresh query. Every path ends by hiding the dialog.
                if (option.getWhichOption() == Options.OPTIONS_FAVOURITE_NUMBERS) {
                    if (option.getValue() == 1) { // Yes
                        FavouriteNumber favouriteNumber = (FavouriteNumber) mListItem;

                        AppSQLiteData appSQLiteData = new AppSQLiteData(NewBetActivity.this);
                        appSQLiteData.open();
                        appSQLiteData.deleteFavouriteNumber(favouriteNumber.getId());
                        appSQLiteData.close();

                        ListView list = ((ListView) mMainContainer.findViewById(R.id.listview));

                        if (list != null) {
                            FavouriteNumberListAdapter listItemAdapter = (FavouriteNumberListAdapter) list.getAdapter();
                            listItemAdapter.remove(favouriteNumber);
                            listItemAdapter.notifyDataSetChanged();
                            // Reloading an empty list shows the empty mask
                            if (listItemAdapter.getCount() == 0) {
                                loadFavourite(list);
                            }
                        }
                    }

                    OptionDialog.hide();
                } else {
                    OptionDialog.hide();
                }
            }
        }
    }
}
