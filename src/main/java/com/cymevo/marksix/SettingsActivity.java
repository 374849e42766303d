/*
 * Settings screen where each drop-down button holds its current Options.Option in its view tag.
 * onCreate inflates the settings layout and seeds every button from the default SharedPreferences.
 * Clicking an enabled button opens OptionDialog with its option group, and onOptionClick writes
 * the choice back into the tag and text. Going back by button, key or right swipe saves every tag
 * to preferences and finishes. The reminder-time button is greyed out and stops opening while both
 * bet reminders are -1, and an AdController follows pause, resume and configuration changes.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.util.OptionListAdapter;
import com.cymevo.marksix.util.Options;
import com.cymevo.marksix.widget.AdController;
import com.cymevo.marksix.widget.HexaTextView;
import com.cymevo.marksix.widget.OnSwipeTouchListener;

public class SettingsActivity
        extends FragmentActivity
        implements OptionListAdapter.OptionOnClickListener
{
    /**
     * Receives the inflated settings layout in onCreate.
     */
    private ViewGroup           mMainContainer;
    /**
     * Cleared and refilled whenever the configuration changes.
     */
    private ViewGroup           mAdContainer;

    /**
     * Each button's tag must hold an Options.Option. onBackPressed and
     * disableReminderTimeIfRequired cast it without checking.
     */
    private HexaTextView        mLanguage;
    private HexaTextView        mDrawResultAlert;
    private HexaTextView        mNextDrawInfoAlert;
    private HexaTextView        mWinningBetAlert;
    private HexaTextView        mRemindBetAvailableDrawRemains;
    private HexaTextView        mRemindBetIfPrizeExceeds;
    private HexaTextView        mReminderTime;

    /**
     * Fed every touch through dispatchTouchEvent.
     */
    private OnSwipeTouchListener
                                mSwipeListener;
    private AdController        mAdController;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate          (savedInstanceState);

        setContentView          (R.layout.activity_next_level);

        UserPreference.loadLocale(this);

        mMainContainer          = (ViewGroup) findViewById(R.id.main_container);
        mAdContainer            = (ViewGroup) findViewById(R.id.adview);

        View mBackButton        = findViewById(R.id.back_button);
        mBackButton.setOnClickListener
                                (new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed   ();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the container as parent for layout parameters but not attached, then added
        // explicitly on the next line.
        View view               = inflater.inflate(R.layout.settings, mMainContainer, false);

        mMainContainer.addView  (view);

        setNavigationTitle      (R.string.menu_item_settings);

        // These lookups run after the settings view is added, so the ids resolve inside it.
        mLanguage               = (HexaTextView) findViewById(R.id.language);
        mDrawResultAlert        = (HexaTextView) findViewById(R.id.draw_result_alert);
        mNextDrawInfoAlert      = (HexaTextView) findViewById(R.id.next_draw_info_alert);
        mWinningBetAlert        = (HexaTextView) findViewById(R.id.winning_bet_alert);
        mRemindBetAvailableDrawRemains
                                = (HexaTextView) findViewById(R.id.remind_bet_available_draw_remains);
        mRemindBetIfPrizeExceeds= (HexaTextView) findViewById(R.id.remind_bet_if_prize_exceeds);
        mReminderTime           = (HexaTextView) findViewById(R.id.bet_reminder_time);

        final SharedPreferences pref
                                = PreferenceManager.getDefaultSharedPreferences(this);

        // The setting-option group chooses which option list to use; the same option-list id comes back
        // through getWhichOption when the dialog opens.
        configDropDownButton    (mLanguage,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_LOCALE,
                                 Options.getLocaleValue(pref.getString("preference_locale", null)))
                                );

        // On/off preferences map to option value 1 for on and 0 for off, defaulting to on.
        // onBackPressed turns them back with getValue() == 1.
        configDropDownButton    (mDrawResultAlert,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_ON_OFF,
                                 pref.getBoolean("preference_notification_draw_result", true) ? 1 : 0)
                                );
        configDropDownButton    (mNextDrawInfoAlert,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_ON_OFF,
                                 pref.getBoolean("preference_notification_next_draw_jackpot", true) ? 1 : 0)
                                );
        configDropDownButton    (mWinningBetAlert,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_ON_OFF,
                                 pref.getBoolean("preference_notification_bet_prize", true) ? 1 : 0)
                                );
        // Defaults: -1 for the multiple-draws reminder, 0 for the prize reminder and 18 for the
        // reminder time. -1 is the value disableReminderTimeIfRequired treats as off.
        configDropDownButton    (mRemindBetAvailableDrawRemains,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_MULTIPLE_DRAWS_REMINDER,
                                 pref.getInt("preference_notification_bet_multiple_draws_reminder", -1))
                                );
        configDropDownButton    (mRemindBetIfPrizeExceeds,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_BET_REMINDER_IF_EXCEED_PRIZE,
                                 pref.getInt("preference_notification_bet_reminder", 0))
                                );
        configDropDownButton    (mReminderTime,
                                 Options.getSettingOption(Options.SETTING_OPTIONS_REMINDER_TIME,
                                 pref.getInt("preference_alarm_notification_time", 18))
                                );

        // Must run after both reminder buttons have their tags, because it reads them.
        disableReminderTimeIfRequired
                                ();

        overridePendingTransition
                                (R.anim.backview_enter, R.anim.frontview_exit);

        // A right swipe anywhere acts like the back button.
        mSwipeListener          = new OnSwipeTouchListener(this)
        {
            @Override
            public boolean onSwipeRight()
            {
                onBackPressed   ();
                return          true;
            }

        };

        // setup runs before bindTo places the ad in its container.
        mAdController           = new AdController(this);

        mAdController.setup     ();

        mAdController.bindTo    (mAdContainer);
    }


    @Override
    public void onBackPressed()
    {
        final SharedPreferences pref
                                = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor
                                = pref.edit();

        // Every button is saved whether or not it changed. apply writes to disk asynchronously, so
        // finish does not wait for it.
        editor.putBoolean       ("preference_notification_draw_result",             ((Options.Option) mDrawResultAlert.getTag()).getValue() == 1);
        editor.putBoolean       ("preference_notification_next_draw_jackpot",       ((Options.Option) mNextDrawInfoAlert.getTag()).getValue() == 1);
        editor.putBoolean       ("preference_notification_bet_prize",               ((Options.Option) mWinningBetAlert.getTag()).getValue() == 1);
        editor.putInt           ("preference_notification_bet_reminder",            ((Options.Option) mRemindBetIfPrizeExceeds.getTag()).getValue());
        editor.putInt           ("preference_notification_bet_multiple_draws_reminder", ((Options.Option) mRemindBetAvailableDrawRemains.getTag()).getValue());
        editor.putInt           ("preference_alarm_notification_time",              ((Options.Option) mReminderTime.getTag()).getValue());
        // The locale option value is turned back into the string form that onCreate read through
        // getLocaleValue.
        editor.putString        ("preference_locale",                               Options.getLocaleString(((Options.Option) mLanguage.getTag()).getValue()));
        editor.apply            ();

        finish                  ();
        overridePendingTransition
                                (R.anim.frontview_enter, R.anim.backview_exit);
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Guards against the controller not being assigned yet.
        if (mAdController != null)
            mAdController.pause ();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdController != null)
            mAdController.resume();
    }

    /**
     * Rebuilds the ad for the new configuration: pause the old one, empty the container, then set
     * up again, bind and resume. The old views are removed before bindTo so the container holds
     * only the new ad.
     */
    @Override
    public void onConfigurationChanged                          (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Drawable  defaultImage      = ContextCompat.getDrawable(this, R.drawable.ball_gold);

        mAdController.pause         ();

        mAdContainer.removeAllViews ();

        mAdController.setup         ();
        mAdController.setupSLAdView (defaultImage, null, 1000, 5000);
        mAdController.bindTo        (mAdContainer);

        mAdController.resume        ();
    }


    /**
     * Normal dispatch runs first, but the method returns only the swipe listener's result, not the
     * value from super.
     */
    @Override
    public boolean dispatchTouchEvent                           (MotionEvent ev)
    {
        super.dispatchTouchEvent(ev);

        return                      mSwipeListener.onTouchEvent(ev);
    }
    

	/**
	 * The attached view is the button that opened the dialog. Its tag is replaced so onBackPressed
	 * saves the new choice, and the reminder-time state is recomputed because a reminder choice
	 * may have changed.
	 */
	@Override
	public void onOptionClick                                   (OptionListAdapter adapter, final Options.Option option)
    {
        View v                      = adapter.getAttachedView();
        if (v != null && v instanceof HexaTextView)
        {
            v.setTag                            (option);
            ((HexaTextView) v).setText          (option.getText(this));
        }

        hideOptions                 ();
        disableReminderTimeIfRequired
                                    ();
	}
	
	
	public void setNavigationTitle                              (String title)
	{
		TextView                    view        = (TextView) findViewById(R.id.navigation_title);
									view        .setText(title);
	}

	
	public void setNavigationTitle                              (int titleResId)
	{
		TextView                    view        = (TextView) findViewById(R.id.navigation_title);
									view		.setText(titleResId);
	}

    
    /**
     * Greys out and disables the reminder-time button when both reminders are -1, and restores it
     * otherwise. The options indicator also serves as the enabled flag, because the click listener
     * opens options only while it is shown. The checks skip restyling when the state already
     * matches.
     */
    private void disableReminderTimeIfRequired                  ()
    {
        if (((Options.Option) mRemindBetIfPrizeExceeds.getTag()).getValue() == -1 &&
            ((Options.Option) mRemindBetAvailableDrawRemains.getTag()).getValue() == -1)
        {
            if (mReminderTime.isOptionsIndicatorShown())
            {
                mReminderTime.setStrokeColor        (ContextCompat.getColor(this, R.color.grey_dark));
                mReminderTime.setBackgroundColor    (ContextCompat.getColor(this, R.color.grey));
                mReminderTime.setTextColor          (ContextCompat.getColor(this, R.color.grey_dark));
                mReminderTime.showOptionsIndicator  (false);
                mReminderTime.invalidate            ();
            }
        }
        else if (!mReminderTime.isOptionsIndicatorShown())
        {
            mReminderTime.setStrokeColor            (ContextCompat.getColor(this, R.color.blue_dark));
            mReminderTime.setBackgroundColor        (ContextCompat.getColor(this, R.color.blue));
            mReminderTime.setTextColor              (ContextCompat.getColor(this, R.color.white));
            mReminderTime.showOptionsIndicator      (true);
            mReminderTime.invalidate                ();
        }
    }

    /**
     * Styles the button as enabled and stores defOption as its tag and text. A null view is left
     * untouched.
     */
    private void configDropDownButton                           (HexaTextView view, Options.Option defOption)
    {
        if (view != null)
        {
            view.setStrokeWidth         (1);
            view.setStrokeColor         (ContextCompat.getColor(this, R.color.blue_dark));
            view.setBackgroundColor     (ContextCompat.getColor(this, R.color.blue));
            view.setTextColor           (ContextCompat.getColor(this, R.color.white));
            view.showOptionsIndicator   (true);
            view.showOverlay            (true);
            view.setOverlayDiagonal     (false);
            view.setTag                 (defOption);
            view.setText                (defOption.getText(this));

            view.setOnClickListener     (new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HexaTextView        view        = (HexaTextView) v;

                    // A disabled button has its indicator hidden, so its clicks are ignored.
                    if (view.isOptionsIndicatorShown())
                    {
                        Options.Option  option      = (Options.Option) v.getTag();
                        showOptions     (option, option.getIndex(), v);
                    }
                }
            });
        }
    }

	/**
	 * Lists every option in the group given by option.getWhichOption, preselecting defIndex. The
	 * attached view is how onOptionClick knows which button to update.
	 */
	private void showOptions                                    (Options.Option option, int defIndex, View attachedView)
	{
        OptionListAdapter adapter	= new OptionListAdapter(this, R.layout.menu_sub_option_listitem, Options.getSettingOptions(option.getWhichOption()));

		adapter.setSelected		    (defIndex);
		adapter.attachToView	    (attachedView);
		
		OptionDialog.show		    (this, adapter, adapter.getOnItemClickListener(), defIndex);
	}

	private void hideOptions()
	{
		OptionDialog.hide			();
	}

}
