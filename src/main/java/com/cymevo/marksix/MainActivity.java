/*
 * Runs the app's main screen: a fly-in side menu with a two-page draw header, a bar of sub-items,
 * and a content area whose view is chosen by a menu state and a sub-state. setState records that
 * pair, rebuilds the sub-item bar when the menu state changes, and calls loadMainView, which hands
 * off to one loader per sub-state. Each loader reuses or rebuilds views in mMainContainer, found
 * by id or tag, and fills them from AppSQLiteData, opening and closing it around each read. Server
 * syncs, a local broadcast receiver and location callbacks all feed back into the same refresh
 * methods, while dialog choices on list items go through the inner OptionOnClickListener.
 */
package com.cymevo.marksix;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Bet;
import com.cymevo.marksix.util.BetListAdapter;
import com.cymevo.marksix.util.Branch;
import com.cymevo.marksix.util.BranchListAdapter;
import com.cymevo.marksix.util.BranchListItem;
import com.cymevo.marksix.util.BranchListWithSectionIndexerAdapter;
import com.cymevo.marksix.util.District;
import com.cymevo.marksix.util.DistrictIndex;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.DrawListAdapter;
import com.cymevo.marksix.util.DrawListAdapter.RowType;
import com.cymevo.marksix.util.DrawListItem;
import com.cymevo.marksix.util.DrawStatCollection;
import com.cymevo.marksix.util.DrawStatListAdapter;
import com.cymevo.marksix.util.FavouriteNumber;
import com.cymevo.marksix.util.FavouriteNumberListAdapter;
import com.cymevo.marksix.util.GeoMeasure;
import com.cymevo.marksix.util.GeoMeasure.GridReference;
import com.cymevo.marksix.util.GeoMeasure.LatLng;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.util.MenuItem;
import com.cymevo.marksix.util.MenuItemListAdapter;
import com.cymevo.marksix.util.MenuSubItem;
import com.cymevo.marksix.util.MenuSubItem.MenuSubItemOption;
import com.cymevo.marksix.util.MenuSubItemListAdapter;
import com.cymevo.marksix.util.MenuSubItemOptionListAdapter;
import com.cymevo.marksix.util.NextDraw;
import com.cymevo.marksix.util.NumberPicker;
import com.cymevo.marksix.util.OptionDialog;
import com.cymevo.marksix.util.OptionListAdapter;
import com.cymevo.marksix.util.Options;
import com.cymevo.marksix.util.Options.Option;
import com.cymevo.marksix.util.QuickPickLayout;
import com.cymevo.marksix.util.ZoomOutPageTransformer;
import com.cymevo.marksix.widget.AdController;
import com.cymevo.marksix.widget.FlyInAppMenu;
import com.cymevo.marksix.widget.HexaTextView;
import com.cymevo.marksix.widget.IndexableListView;
import com.cymevo.marksix.widget.InternetAdvisor;
import com.cymevo.marksix.widget.LocationAdvisor;
import com.cymevo.marksix.widget.TrickyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Main screen with the fly-in menu and the content views.
 * 
 */
public class MainActivity extends FragmentActivity 
		implements MenuItemListAdapter.MenuItemOnClickListener, MenuSubItemListAdapter.MenuSubItemOnClickListener, 
				   MenuSubItemOptionListAdapter.MenuSubItemOptionOnClickListener,
				   OptionListAdapter.OptionOnClickListener, 
				   BetListAdapter.BetOnClickListener, BetListAdapter.BetOnLongClickListener,
				   FavouriteNumberListAdapter.FavouriteNumberOnClickListener, FavouriteNumberListAdapter.FavouriteNumberOnLongClickListener, 
				   QuickPickLayout.QuickPickListener {
	
	private static final String TAG = "LoadingActivity";
	
	// Fly-in app menu library
	private FlyInAppMenu mFlyInAppMenu;
	
	// Request code
	private static final int REQUEST_SETTINGS = 0;
	/**
	 * onActivityResult acts on REQUEST_SETTINGS and on REQUEST_NEW_BET; a new-bet result refreshes
	 * the menu adapter only when it is RESULT_OK.
	 */
	private static final int REQUEST_NEW_BET = 1;
	private static final int REQUEST_CHART = 2;
	
	// Menu adapter
	private MenuItemListAdapter mMenuAdapter;
	
	// Menu container
	private ViewGroup mMainContainer;
	/**
	 * Both containers sit inside the layout given to mFlyInAppMenu, so they can only be found
	 * after setMenu has run in onCreate.
	 */
	private ViewGroup mMenuContainer;
	/**
	 * Holds the grid of sub-items that setupSelectionBar replaces each time the menu state
	 * changes.
	 */
	private ViewGroup mSelectionContainer;
	
	// Sub menu adapter
	private MenuSubItemListAdapter mMenuSubItemAdapter;
	
	// Menu header pager and control
	private ViewPager mPager;
	/**
	 * The arrow views page the header pager one step at a time; setPagerControlView dims whichever
	 * arrow points past the first or last page.
	 */
	private View mPagerControlLeft;
	private View mPagerControlRight;
	
	// Menu state and sub-state
	public static final String KEY_MENU_STATE = "menu_state";
	/**
	 * onCreate restores a state from the intent extras only when both keys are present.
	 */
	public static final String KEY_MENU_SUB_STATE = "sub_state";
	
	/**
	 * -1 means no state has been chosen yet; setState compares incoming values against these two
	 * fields and only reacts to changes unless forced.
	 */
	private int mCurrentMenuState = -1;
	/**
	 * loadMainView switches on this value, so it must be set before that call.
	 */
	private int mCurrentSubState = -1;
	
	// Quit request confirmation flag
	private boolean mQuitRequest = false;
	/**
	 * Set only while a first back press is waiting for confirmation; the runnable below clears
	 * mQuitRequest when the window expires.
	 */
	private Handler mQuitRequestHandler;
	private Runnable mQuitRequestRunnable = new Runnable() {

		@Override
		public void run() {
			mQuitRequest = false;								
		}
		
	};
	/**
	 * Confirmation window in milliseconds: two back presses at most 3000 ms apart close the
	 * activity.
	 */
	private int mQuitRequestTimeout = 3000;
	
	// Ad banner on bottom
	private AdController mAdController;
	/**
	 * Taken from the activity layout, not from the fly-in menu; onConfigurationChanged empties it
	 * and binds the ad again.
	 */
	private ViewGroup mAdContainer;
	
	// Location advisor
	private static final long TIMEOUT_LOCATION_REQUEST = 30 * 1000; // 30 seconds
	/**
	 * Created in onCreate, and also in loadNearbyBranchMainView if it is missing. onPause stops
	 * it.
	 */
	private LocationAdvisor mLocationAdvisor;
	/**
	 * The last fix the advisor reported. It stays null until a report arrives, and the
	 * nearby-branch list shows a locate-failure mask while it is null.
	 */
	private Location mCurrentLocation;
	
	// Keys of the sync requests in progress
    private List<String> mSyncKey;
	
	/**
	 * The Activity's lifecycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences, locale, the Menu model and cached AppData are prepared before any view is
		// built, because initMenuView and setState read Menu's lists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UserPreference.init(this);
		UserPreference.loadLocale(this);
		
		Menu.init(this);
		AppData.reloadData(this);
		
		// The fly-in menu has to be attached and given its layout before the findViewById calls
		// below, because those views live inside that layout.
		initFlyInAppMenu();
		mFlyInAppMenu.setMenu(R.layout.menu);
		
		// Get the menu container, main container and selection view container which are inside the fly-in menu
		mMenuContainer = (ViewGroup) findViewById(R.id.menu_container);
		mMainContainer = (ViewGroup) findViewById(R.id.main_container);
		mSelectionContainer = (ViewGroup) findViewById(R.id.selection_bar);
		
		// Get the ad container which is inside the content view
		mAdContainer = (ViewGroup) findViewById(R.id.adview); 
		
		// Needs mMenuContainer to be set already; it builds the pager header, the menu list and
		// the refresh footer.
		initMenuView();
		
		View showMenuButton = findViewById(R.id.show_menu_button);
		showMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
			
		});
		
		// Restore the menu state passed in the intent extras
		Bundle extras = getIntent().getExtras();
		// On a fresh onCreate mCurrentMenuState still holds its initial -1, so an intent without
		// extras always opens the next-draw screen.
		if (extras == null) {
			if (mCurrentMenuState == -1) {
				setState(Menu.MENU_NEXT_DRAW, Menu.STATE_NEXT_DRAW);
			}
		} else {
			// Extras that lack either key leave both states at -1, so no content view is loaded
			// until the user picks a menu item.
			if (extras.containsKey(KEY_MENU_STATE) 
					&& extras.containsKey(KEY_MENU_SUB_STATE)) {
				int menuState = extras.getInt(KEY_MENU_STATE);
				int subMenuState = extras.getInt(KEY_MENU_SUB_STATE);
				
				// The menu row is highlighted first so that the list matches the restored state;
				// forceLoad then makes setState load the view even if nothing differs.
				MenuItem menuItem = Menu.getMenuItem(menuState);
				if (menuItem != null) {
					int position = Menu.indexOf(menuItem);
					if (position != mMenuAdapter.getSelected()) {
						mMenuAdapter.setSelected(position);
						mMenuAdapter.notifyDataSetChanged();
					}
				}
				setState(menuState, subMenuState, true);
			}
		}
		
		// Prepare the location advisor
		if (mLocationAdvisor == null) {
			// Always runs here, because mLocationAdvisor starts out null for each new activity
			// instance.
			initLocationAdvisor();
		}
		
		// Set animation when display Activity
		overridePendingTransition(R.anim.backview_enter, R.anim.frontview_exit);
		
		// Set up the ad banner on bottom
		mAdController = new AdController(this);
		
		// The controller is set up before being bound to the container; onConfigurationChanged
		// repeats this order.
		mAdController.setup();
		mAdController.bindTo(mAdContainer);
		
		// Set up alarm
		setupAlarm();
		
		// Register for GCM
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// When Play services are unavailable, a toast is the only reaction and the registration
		// service never starts; it is started only on SUCCESS.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
        	if (apiAvailability.isUserResolvableError(resultCode)) {
                Toast.makeText(getApplicationContext(), 
                		"Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), 
                		"This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(this, AppRegistrationIntentService.class);
            startService(intent);
        }

	}
	
	@Override
	public void onRestart() {
		// Returning from another activity, such as settings, may have changed the language, so the
		// locale is applied again and the views are refreshed.
		super.onRestart();
		refreshLocale();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		// Undoes what onResume set up: location updates stop, the ad pauses, and every
		// registration of mBroadcastReceiver is removed with a single unregister call.
		super.onPause();
		if (mLocationAdvisor != null) {
			mLocationAdvisor.stop();
		}
		if (mAdController != null) {
			mAdController.pause();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A sync is attempted each time the activity comes to the foreground; sync does nothing
		// while offline.
		sync();
		if (mAdController != null) {
			mAdController.resume();
		}
		// The same receiver is registered under three filters; onReceive tells them apart by
		// action string.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
				new IntentFilter(BROADCAST_ACTION));
		// Handle registration success and failure
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
				new IntentFilter("RegistrationSuccess"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
				new IntentFilter("RegistrationError"));
	}
	
	@Override
	public void onBackPressed() {
		// Two presses close the activity. For example, a press at 0 s shows the toast and a press
		// at 2 s finishes. A press at 4 s only shows the toast again, because the runnable cleared
		// the flag at 3 s.
		if (mQuitRequest) {
			if (mQuitRequestHandler != null) {
				// The pending reset is cancelled so that it cannot run after finish.
				mQuitRequestHandler.removeCallbacks(mQuitRequestRunnable);
				mQuitRequestHandler = null;
			}
			finish();
		} else {
			mQuitRequest = true;
			mQuitRequestHandler = new Handler();
			mQuitRequestHandler.postDelayed(mQuitRequestRunnable, mQuitRequestTimeout);
			Toast.makeText(this, getResources().getString(R.string.quit_request), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A configuration change can reset the locale, so it is loaded again before the views are
		// redrawn; the menu offset is reapplied because the dimension can differ by configuration.
		UserPreference.loadLocale(this);
		
		configFlyInAppMenu();
		
		refreshLocale();
		
		// Rebind ad
		Drawable image = ContextCompat.getDrawable(this, R.drawable.ball_gold);
		// The ad is torn down and bound again with an image banner; the two numbers are passed to
		// setupSLAdView unchanged.
		mAdController.pause();
		mAdContainer.removeAllViews();
		mAdController.setup();
		mAdController.setupSLAdView(image, null, 1000, 5000);
		mAdController.bindTo(mAdContainer);
		mAdController.resume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Settings may have changed the alarm and the language, so both are reapplied whatever the
		// result code is.
		if (requestCode == REQUEST_SETTINGS) {
			setupAlarm();
			refreshLocale();
		} else if (requestCode == REQUEST_NEW_BET) {
			if (resultCode == RESULT_OK) {
				mMenuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setupAlarm() {
		// A new receiver instance is used for every call; this runs on create and after settings
		// return.
		AlarmReceiver alarm = new AlarmReceiver();
		alarm.setAlarm(this);
	}
	
	/**
	 * For the next draw display change event 
	 */
	public void onNextDrawChanged() {
		// Bet results are worked out before the views refresh, so that the menu and bet screens
		// show the new outcome. Only the screens that show draw data are reloaded, and the changed
		// flag is cleared last.
		checkBetsResult();
		refreshMenuView();
		if (mCurrentMenuState == Menu.MENU_NEXT_DRAW || 
			mCurrentMenuState == Menu.MENU_RECENT_DRAWS || 
			mCurrentMenuState == Menu.MENU_RECENT_STATISTICS || 
			mCurrentMenuState == Menu.MENU_BET_RECORDS) {
			refreshMainView();
		}
		AppData.clearNextDrawChangedFlag();
	}
	
	
	
	/*
	 * Functions for fly-in app menu library
	 */
	private void initFlyInAppMenu() {
		// The menu is created and attached once; later calls only reapply the modes and the
		// sizing.
		if (mFlyInAppMenu == null) {
			mFlyInAppMenu = new FlyInAppMenu(this);
			mFlyInAppMenu.attachToActivity(this, 0);
		}
		
		mFlyInAppMenu.setMode(0);
		mFlyInAppMenu.setFrontViewTouchMode(1);
		mFlyInAppMenu.setBackViewTouchMode(0);
		
		configFlyInAppMenu();
	}
	
	/**
	 * Kept separate so that onConfigurationChanged can reapply the back-view width and the
	 * full-size layout without attaching the menu again.
	 */
	private void configFlyInAppMenu() {
		mFlyInAppMenu.setBackViewWidthRes(R.dimen.menu_offset);
		mFlyInAppMenu.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void showMenu() {
		// Does nothing until a menu layout has been set; toggleMenu and isMenuShown have no such
		// guard and need mFlyInAppMenu to exist.
		if (mFlyInAppMenu != null && mFlyInAppMenu.getMenu() != null) {
			mFlyInAppMenu.showMenu();
		}
	}
	
	public void hideMenu() {
		if (mFlyInAppMenu != null) {
			mFlyInAppMenu.hideMenu();
		}
	}
	
	public void toggleMenu() {
		mFlyInAppMenu.toggle();
	}
	
	public boolean isMenuShown() {
		return mFlyInAppMenu.isMenuShowing();
	}
	
	
	
	/*
	 * Functions to control navigation
	 */
	public void setNavigationTitle(String title) {
        // Looked up on each call rather than cached, so it works whenever the navigation bar is
        // present.
        TextView navTitle = (TextView) findViewById(R.id.navigation_title);
        navTitle.setText(title);
	}
	
	public void setNavigationTitle(int stringResId) {
        TextView navTitle = (TextView) findViewById(R.id.navigation_title);
        navTitle.setText(stringResId);
	}
	
	public void setNavigationTitle() {
		// The title comes from the current menu state, so setState calls this only after
		// mCurrentMenuState has been updated.
		setNavigationTitle(Menu.getNavigationTitle(mCurrentMenuState));
	}
	
	
	
	/*
	 * Functions for location and services
	 */
	private void initLocationAdvisor() {
		// Both callbacks store the reported location, which on timeout may be whatever the advisor
		// has. They then redraw the nearby list without asking for a new fix, but only while the
		// nearby tab is still showing.
		mLocationAdvisor = new LocationAdvisor(this);
		mLocationAdvisor.setOnChangeListener(new LocationAdvisor.OnChangeListener() {

			@Override
			public void onLocationChanged(Location location) {
				mCurrentLocation = location;
				if (mCurrentSubState == Menu.STATE_BRANCH_NEARBY) {
					// The reload is posted to a Handler rather than run inside the callback, so it
					// happens on a later pass of the message loop.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							loadNearbyBranchMainView(false);
						}
						
					});
				}
			}
			
			@Override
			public void onTimeout(Location location) {
				mCurrentLocation = location;
				if (mCurrentSubState == Menu.STATE_BRANCH_NEARBY) {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							loadNearbyBranchMainView(false);
						}
						
					});
				}
			}
			
		});
		// A request that gets no fix within 30 seconds ends in onTimeout, which still redraws the
		// list, either with a location or with the failure mask.
		mLocationAdvisor.setTimeout(TIMEOUT_LOCATION_REQUEST);
	}
	
	
	
	/*
	 * Functions for menu and sub-menu view
	 */
	private void refreshLocale() {
		// The locale is loaded first, so that the title, sub-items and menu text all pick up the
		// current language.
		UserPreference.loadLocale(this);
		
		refreshMainView();
        
        refreshMenuView();
	}
	
	private void refreshMainView() {
		// Reloads the current screen through loadMainView; the loaders reuse views that are
		// already there and only replace their data.
		setNavigationTitle();
        
        if (mMenuSubItemAdapter != null) {
        	mMenuSubItemAdapter.notifyDataSetChanged();
        }
        
        loadMainView();
	}
	
	/**
	 * Refreshes every part of the menu: the list rows, the pager pages (through getItemPosition in
	 * ScreenSlidePagerAdapter) and the footer text.
	 */
	private void refreshMenuView() {
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
	    }
		if (mPager != null) {
			// notifyDataSetChanged makes the pager query getItemPosition for each page, which
			// calls update on UpdateableFragment pages without recreating them.
			mPager.getAdapter().notifyDataSetChanged();
	    }
		refreshMenuFooter();
	}
	
	/**
	 * Stops the spinning icon started by a footer tap and writes the last update time, shown in
	 * Hong Kong time as day/month/year with a 24-hour clock.
	 */
	private void refreshMenuFooter() {
		ImageView refresh = (ImageView) mMenuContainer.findViewById(R.id.refresh);
		TextView remarks = (TextView) mMenuContainer.findViewById(R.id.footer_remarks);
		if (refresh != null) {
			refresh.clearAnimation();
		}
		if (remarks != null) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
			// The kk pattern counts hours 1 to 24, so a time just after midnight shows as 24
			// rather than 00.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy kk:mm", Locale.ENGLISH);
			dateFormat.setTimeZone(cal.getTimeZone());
			if (AppData.mNextDraw != null) {
				// Update times are stored in seconds; multiplying by 1000L turns them into
				// milliseconds in long arithmetic, so large second counts do not overflow int.
				cal.setTimeInMillis(AppData.mNextDraw.getUpdateTime() * 1000L);
			} else { // Take last draw if next draw is nullified
				AppSQLiteData db = new AppSQLiteData(this);
				db.open();
				Draw lastDraw = db.getLastDraw();
				db.close();
				// With neither a next draw nor a last draw in the database, the method returns and
				// leaves the remark text as it was.
				if (lastDraw == null) return; // nothing synced yet
				cal.setTimeInMillis(lastDraw.getUpdateTime() * 1000L);
			}
			String remarksFormat = getString(R.string.draw_record_update_time);
			remarks.setText(String.format(remarksFormat, dateFormat.format(cal.getTime())));
		}
	}
	
	/**
	 * Builds the menu in three parts: a header pager created in code, the list of menu items, and
	 * a footer that triggers a manual sync. It is skipped entirely if the menu layout has no
	 * container.
	 */
	private void initMenuView() {
		if (mMenuContainer != null) {
			ViewGroup menuHeader = (ViewGroup) mMenuContainer.findViewById(R.id.menu_header_container);
			ListView menuList = (ListView) mMenuContainer.findViewById(R.id.menu_list);
			ViewGroup menuFooter = (ViewGroup) mMenuContainer.findViewById(R.id.menu_footer);
			
			menuHeader.removeAllViews();

	        // The pager is given an id because fragment-based pager adapters need one to save and
	        // restore their pages.
	        mPager = new ViewPager(this);
	        mPager.setId(R.id.pager);
	        mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
	        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
	        mPager.addOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int page) {
					setPagerControlView(page);
				}
	        	
	        });
	        menuHeader.addView(mPager);
	        
	        mPagerControlLeft = mMenuContainer.findViewById(R.id.menu_header_control_left);
	        mPagerControlRight = mMenuContainer.findViewById(R.id.menu_header_control_right);
	        mPagerControlLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ViewPager clamps out-of-range positions, so pressing the left arrow on page
					// 0 stays on page 0.
					mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				}
	        	
	        });
	        mPagerControlRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
	        	
	        });
	        // Sets the arrows for the starting page, since onPageSelected only fires on later page
	        // changes.
	        setPagerControlView(mPager.getCurrentItem());
	        
	        // Clicks on the list go through the adapter's listener, which calls back into
	        // onMenuItemClick.
	        mMenuAdapter = new MenuItemListAdapter(this, R.layout.menu_listitem, Menu.getList());
        	menuList.setAdapter(mMenuAdapter);
        	menuList.setOnItemClickListener(mMenuAdapter.getOnItemClickListener());
			
            menuFooter.removeAllViews();
            menuFooter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Offline, the tap only shows a warning. Online, the loading mask and the
					// spinning icon stay until onSyncComplete hides the mask and refreshMenuFooter
					// clears the animation.
					if (InternetAdvisor.isInternetConnected(getBaseContext())) {
						showLoadingMask();
						ImageView refresh = (ImageView) v.findViewById(R.id.refresh);
						if (refresh != null) {
							Animation clockwiseAnimation = AnimationUtils
									.loadAnimation(getBaseContext(), R.anim.rotate);
							refresh.startAnimation(clockwiseAnimation);
						}
						sync();
					} else {
						Toast.makeText(
								getBaseContext(), 
								getBaseContext().getString(R.string.warning_no_internet), 
								Toast.LENGTH_SHORT)
						.show();
					}
				}
            	
            });
            menuFooter.addView(createMenuFooterView());
            refreshMenuFooter();
		}
	}
	
	@Override
	public void onMenuItemClick(MenuItem menuItem) {
		if (menuItem != null) {
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					hideMenu();
				}
				
			});
			
			// Picking the next-draw item calls AppData.browseNextDraw and redraws the menu rows
			// before the state changes.
			if (menuItem.getState() == Menu.MENU_NEXT_DRAW) {
				AppData.browseNextDraw(this);
				mMenuAdapter.notifyDataSetChanged();
			}
			
			// Choosing the menu item that is already open keeps its current tab; choosing another
			// one opens its default tab. Both cases force a reload.
			setState(menuItem.getState(), 
					 menuItem.getState() == mCurrentMenuState ? mCurrentSubState : menuItem.getDefaultSubState(),
					 true);
		}
	}
	
	@Override
	public void onMenuSubItemClick(MenuSubItem menuSubItem) {
		if (menuSubItem != null) {
			// Tapping the tab that is already selected and has options opens the option dialog
			// with the stored choice preselected; any other tap switches to that tab.
			if (mCurrentSubState == menuSubItem.getSubState() && menuSubItem.hasOptions()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				MenuSubItemOption defOption = Menu.getCurrentMenuSubItemOption(prefs, menuSubItem);
				int position = menuSubItem.indexOf(defOption);
				showMenuSubItemOptions(menuSubItem, position);
			} else {
				MenuItem menuItem = Menu.getMenuItem(menuSubItem.getMenuState());
				if (menuItem != null) {
					int position = Menu.indexOf(menuItem);
					// The parent menu row is highlighted so that the list follows a tab change
					// that came from the selection bar.
					if (position != mMenuAdapter.getSelected()) {
						mMenuAdapter.setSelected(position);
						mMenuAdapter.notifyDataSetChanged();
					}
				}
				
				setState(menuSubItem.getMenuState(), menuSubItem.getSubState(), true);
			}
		}
	}
	
	@Override
	public void onMenuSubItemOptionClick(MenuSubItemOption option) {
		if (option != null) {
			// The choice is saved to the default shared preferences before loadMainView runs, so
			// the loader reads the new value.
			Menu.updatePreferenceByMenuSubItemOption(
					PreferenceManager.getDefaultSharedPreferences(this), option, true);
			if (mMenuSubItemAdapter != null) {
				mMenuSubItemAdapter.notifyDataSetChanged();
			}
			loadMainView();
		}
		// The dialog is closed even when no option was passed.
		hideMenuSubItemOptions();
	}
	
	@Override
	public void onOptionClick(OptionListAdapter adapter, Option option) {
		// Only drop-downs opened by showOptions carry an attached view. The chosen Option is
		// stored in that view's tag, where updateQuickPickMainView and the save button read it.
		View v = adapter.getAttachedView();
		if (v != null && v instanceof HexaTextView) {
			v.setTag(option);
			((HexaTextView) v).setText(option.getText(this));
		}
		hideOptions();
	}

	@Override
	public void onBetItemClick(Bet bet) {
		if (bet != null) {
			// Opens the result screen for the tapped bet, in bet-record mode.
			Intent intent = new Intent(this, BetResultActivity.class);
			intent.putExtra("mode", BetResultActivity.BET_RECORD);
			intent.putExtra("bet", bet);
			startActivity(intent);
		}
	}
	
	@Override
	public void onBetItemLongClick(Bet bet) {
		if (bet != null) {
			// The ended-bets tab gets a different list of options; the dialog's listener keeps the
			// bet so that the chosen action can act on it.
			OptionListAdapter optionAdapter = new OptionListAdapter(this, 
					R.layout.menu_sub_option_listitem, 
					Options.getBetOption(mCurrentSubState == Menu.STATE_BET_RECORDS_ENDED));
			optionAdapter.attachToView(null);
			OptionDialog.show(this, optionAdapter, new OptionOnClickListener(bet));
		}
	}
	
	@Override
	public void onFavouriteNumberItemClick(FavouriteNumber favouriteNumber) {
		// Wraps the favourite in a Bet so the same result screen can run it in quick-check mode.
		Intent intent = new Intent(this, BetResultActivity.class);
		intent.putExtra("mode", BetResultActivity.QUICK_CHECK);
		intent.putExtra("bet", new Bet(favouriteNumber));
		startActivity(intent);
	}
	
	@Override
	public void onFavouriteNumberItemLongClick(FavouriteNumber favouriteNumber) {
		if (favouriteNumber != null) {
			OptionListAdapter optionAdapter = new OptionListAdapter(this, 
					R.layout.menu_sub_option_listitem, 
					Options.getFavouriteNumbersOption());
			optionAdapter.attachToView(null);
			OptionDialog.show(this, optionAdapter, new OptionOnClickListener(favouriteNumber));
		}
	}

	@Override
	public void onQuickPickItemClick(int position, FavouriteNumber favouriteNumber) {
		if (favouriteNumber != null) {
			// Tap and long tap open the same quick-pick options. The row position is kept so that
			// regenerate and remove act on that row.
			OptionListAdapter optionAdapter = new OptionListAdapter(this, 
					R.layout.menu_sub_option_listitem, 
					Options.getQuickPickOptions());
			optionAdapter.attachToView(null);
			OptionDialog.show(this, optionAdapter, new OptionOnClickListener(position, favouriteNumber));
		}
	}
	
	@Override
	public void onQuickPickItemLongClick(int position, FavouriteNumber favouriteNumber) {
		if (favouriteNumber != null) {
			OptionListAdapter optionAdapter = new OptionListAdapter(this, 
					R.layout.menu_sub_option_listitem, 
					Options.getQuickPickOptions());
			optionAdapter.attachToView(null);
			OptionDialog.show(this, optionAdapter, new OptionOnClickListener(position, favouriteNumber));
		}
	}
	
	@Override
	public void onGenerateComplete() {
	}

	public void onBranchListItemClick(BranchListAdapter adapter, BranchListItem item, int position) {		
		// District header rows are ignored. For a branch, the whole list and the tapped index are
		// handed to MapActivity through its static setters before it starts.
		if (item instanceof Branch) {			
			MapActivity.setListOfBranches(adapter.getList(), position);		
			MapActivity.setStartLatLng(MapActivity.parseLatLng(
					((Branch) item).getLatlng()));		
			
			Intent intent = new Intent(this, MapActivity.class);
			startActivity(intent);
		}	
	}
	
	private void setState(int menuState, int subState) {
		// Without forceLoad, a call with the current pair does nothing, which is why loaders can
		// call this with their own pair without recursing.
		setState(menuState, subState, false);
	}
	
	private void setState(int menuState, int subState, boolean forceLoad) {
		// Settings and About only open another activity and return early, so the current state and
		// screen stay as they were.
		if (mCurrentMenuState != menuState) {
			if (menuState == Menu.MENU_SETTINGS) { // Settings
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, REQUEST_SETTINGS);
				return;
			} else if (menuState == Menu.MENU_ABOUT) { // About
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				return;
			}

			mCurrentMenuState = menuState;
			
			// A new menu state gets its own sub-item bar and title before any sub-state is
			// applied.
			setupSelectionBar(menuState);
			
			setNavigationTitle();
		}
		if (mCurrentSubState != subState) {
			// New-bet and chart tabs only launch their activities and are never recorded as the
			// sub-state, so tapping them again launches again.
			if(subState == Menu.STATE_BET_RECORDS_NEW_BET) { // Add bet
				Intent intent = new Intent(this, NewBetActivity.class);
				startActivityForResult(intent, REQUEST_NEW_BET);
			} else if (subState == Menu.STATE_RECENT_DRAWS_CHART) { // Chart
				Intent intent = new Intent(this, ChartActivity.class);
				startActivityForResult(intent, REQUEST_CHART);
			} else {
				// A mask left by the previous screen is removed before the new one loads, so it
				// cannot cover the new content.
				hideEmptyListMask(mMainContainer);
				
				mCurrentSubState = subState;
				
				MenuSubItem menuSubItem = Menu.getMenuSubItem(subState);
				
				// The highlight step is skipped when the menu has no sub-item bar or the tab
				// cannot be selected.
				if (mMenuSubItemAdapter != null && 
					menuSubItem != null && 
					menuSubItem.isSelectable()) {
					MenuItem parentMenuItem = Menu.getMenuItem(menuSubItem.getMenuState());
					if (parentMenuItem != null) {
						int position = parentMenuItem.indexOf(menuSubItem);
						mMenuSubItemAdapter.setSelected(position);
						mMenuSubItemAdapter.notifyDataSetChanged();
					}
				}
				
				// Example: moving from next draw to a bet-records tab changes both states, so the
				// sub-item bar is rebuilt, the tab is highlighted and this call loads the bet
				// list.
				loadMainView();
			}
		} else {
			// The sub-state has not changed, so the view is only reloaded when the caller forces
			// it, as menu clicks do.
			if (forceLoad) {
				loadMainView();
			}
		}
	}
	
	private void setupSelectionBar(int menuState) {
		// Menu.getMenuItem must return an item for every menu state that reaches this point. The
		// adapter is cleared first, so a menu without sub-items leaves mMenuSubItemAdapter null.
		List<MenuSubItem> menuSubItemList = Menu.getMenuItem(menuState).getMenuSubItemList();
		mMenuSubItemAdapter = null;
		mSelectionContainer.removeAllViews();
		
		if (menuSubItemList.size() > 0) {
			mMenuSubItemAdapter = new MenuSubItemListAdapter(this, R.layout.menu_sub_listitem, menuSubItemList);
    	
			GridView selections = new GridView(this);
			selections.setSelector(android.R.color.transparent);
			selections.setAdapter(mMenuSubItemAdapter);
			// One column per sub-item, so all the tabs fit on a single row.
			selections.setNumColumns(menuSubItemList.size());
			
			selections.setOnItemClickListener(mMenuSubItemAdapter.getOnItemClickListener());
			
			mSelectionContainer.addView(selections);
		}
		// Raised above its siblings, so the bar is drawn over the content area.
		mSelectionContainer.bringToFront();
	}
	
	private void showMenuSubItemOptions(MenuSubItem menuSubItem, int defaultPosition) {
		// The same adapter marks the preselected row and serves as the click listener, which calls
		// back into onMenuSubItemOptionClick.
		MenuSubItemOptionListAdapter optionAdapter = new MenuSubItemOptionListAdapter(
				this, R.layout.menu_sub_option_listitem, menuSubItem.getOptions());
		optionAdapter.setSelected(defaultPosition);
		OptionDialog.show(this, optionAdapter, optionAdapter.getOnItemClickListener(), defaultPosition);
	}
	
	private void hideMenuSubItemOptions() {
		OptionDialog.hide();
	}
	
	/*
	 * Functions for load main view
	 */
	public void loadMainView() {
		// Each loader also calls setState with its own pair; because mCurrentSubState already
		// matches here, that inner call does nothing.
		switch (mCurrentSubState) {
		case Menu.STATE_NEXT_DRAW:
			loadNextDrawMainView();
			break;
		case Menu.STATE_RECENT_DRAWS:
			loadRecentDrawsMainView();
			break;
		case Menu.STATE_BRANCH_HONG_KONG:
			// The branch tabs pass area codes to the database query; the New Territories tab
			// covers codes 3 and 4 together.
			loadBranchMainViewByArea(mCurrentSubState, new int[] {1});
			break;
		case Menu.STATE_BRANCH_KOWLOON:
			loadBranchMainViewByArea(mCurrentSubState, new int[] {2});
			break;
		case Menu.STATE_BRANCH_NT:
			loadBranchMainViewByArea(mCurrentSubState, new int[] {3, 4});
			break;
		case Menu.STATE_BRANCH_NEARBY:
			loadNearbyBranchMainView();
			break;
		case Menu.STATE_RECENT_STATISTICS:
			loadRecentDrawsStatMainView();
			break;
		case Menu.STATE_STATISTICS_LAST_DRAWN:
			loadLastDrawnMainView();
			break;
		case Menu.STATE_YEAR_STATISTICS:
			loadYearDrawsStatMainView();
			break;
		case Menu.STATE_QUICK_PICK:
			loadQuickPickMainView();
			break;
		case Menu.STATE_QUICK_CHECK_SINGLE:
		case Menu.STATE_QUICK_CHECK_MULTIPLE:
		case Menu.STATE_QUICK_CHECK_BANKER:
			loadQuickCheckView(mCurrentSubState);
			break;
		case Menu.STATE_QUICK_CHECK_FAVOURITE:
			loadQuickCheckFavouriteView();
			break;
		case Menu.STATE_BET_RECORDS_WIN:
		case Menu.STATE_BET_RECORDS_AVAILABLE:
		case Menu.STATE_BET_RECORDS_ENDED:
			loadBetRecordsView(mCurrentSubState);
			break;
		default:
			// A sub-state with no loader just leaves the content area empty.
			mMainContainer.removeAllViews();
			break;
		}
	}
	
	/*
	 * Functions to load next draw information
	 */
	private void loadNextDrawMainView() {
		// Called directly with another state, setState first runs loadMainView, which comes back
		// here with matching state; in that case the list is filled twice.
		setState(Menu.MENU_NEXT_DRAW, Menu.STATE_NEXT_DRAW);
		
		// The list under R.id.listview is shared by the draw, statistics and bet screens, so its
		// selector and listeners are reset on every load.
		ListView listView = (ListView) mMainContainer.findViewById(R.id.listview);
		
		if (listView == null) {
			mMainContainer.removeAllViews();
			listView = createListView();
			listView.setId(R.id.listview);
			mMainContainer.addView(listView);
		}
		listView.setSelector(android.R.color.transparent);
		listView.setVisibility(View.VISIBLE);
		
		List<DrawListItem> recList = new ArrayList<DrawListItem>();
		
		AppSQLiteData db = new AppSQLiteData(this);
		db.open();
			Draw nextDraw = db.getNextDraw();
			// An empty NextDraw is used when the database has none, so the first row is always
			// present.
			NextDraw nextDrawDisp = new NextDraw(); // Create empty record for display
			if (nextDraw != null) { // Overwrite display record with record from local database
				nextDrawDisp = new NextDraw(nextDraw);
			}
			Draw lastDraw = db.getLastDraw();
			// Marked with LAST_DRAW_ITEM so the adapter can tell it apart from the next-draw row;
			// the list always holds these two rows in this order.
			lastDraw.setRowType(RowType.LAST_DRAW_ITEM);
		db.close();
		
		recList.add(nextDrawDisp);
		recList.add(lastDraw);
		
		DrawListAdapter drawListAdapter = new DrawListAdapter(this, R.layout.draw_listitem, recList);
		listView.setAdapter(drawListAdapter);
		// Listeners from a previous screen on the reused list are cleared.
		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
	}
	
	/*
	 * Functions to load recent draws information
	 */
	private void loadRecentDrawsMainView() {
		setState(Menu.MENU_RECENT_DRAWS, Menu.STATE_RECENT_DRAWS);
		
		ListView listView = (ListView) mMainContainer.findViewById(R.id.listview);
		
		if (listView == null) {
			mMainContainer.removeAllViews();
			listView = createListView();
			listView.setId(R.id.listview);
			mMainContainer.addView(listView);
		}
		listView.setSelector(android.R.color.transparent);
		listView.setVisibility(View.VISIBLE);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The history length comes from preferences and defaults to 20 draws.
		int numOfDraws = prefs.getInt("preference_num_draws_shown_in_history", 20);
		
		loadRecentDrawsList(listView, numOfDraws);
	}
	
	private void loadRecentDrawsList(ListView listView, int numberOfDraws) {
		// -1 stands for the draw group instead of a count. It lists the draws sharing the next
		// draw's number, or the last draw's number when there is no next draw; any other value
		// lists that many recent draws.
		AppSQLiteData db = new AppSQLiteData(this);
		List<DrawListItem> recList;
		db.open();
		if (numberOfDraws == -1) {
			Draw draw = db.getNextDraw();
			if (draw != null) {
				recList = db.getSameDraws(draw.getDrawNo());
			} else {
				draw = db.getLastDraw();
				recList = db.getSameDraws(draw.getDrawNo());
			}
		} else {
			recList = db.getRecentDraws(numberOfDraws);
		}
		db.close();
		DrawListAdapter drawListAdapter = new DrawListAdapter(this, R.layout.draw_listitem, recList);
		listView.setAdapter(drawListAdapter);
		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
	}
	
	/*
	 * Functions to load recent draws statistics
	 */
	private void loadRecentDrawsStatMainView() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The statistics window is a number of draws from preferences, with a default of 20.
		int numOfDraws = prefs.getInt("preference_num_draws_shown_in_statistics", 20);
		loadDrawsStatMainView(Menu.STATE_RECENT_STATISTICS, numOfDraws);	
	}
	
	/*
	 * Functions to load year draws statistics
	 */
	private void loadYearDrawsStatMainView() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
		int currentYear = cal.get(Calendar.YEAR);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored value is an offset from the current Hong Kong year. For example, 0 shows year
		// Y and -1 shows Y-1.
		int yearShown = currentYear + prefs.getInt("preference_year_shown_in_statistics", 0);
		loadDrawsStatMainView(Menu.STATE_YEAR_STATISTICS, yearShown);
	}
	
	/*
	 * Functions to load last drawn numbers
	 */
	private void loadLastDrawnMainView() {
		// Passes 1 as the count to the same statistics query and then shows its last-drawn list.
		loadDrawsStatMainView(Menu.STATE_STATISTICS_LAST_DRAWN, 1);
	}
	
	private void loadDrawsStatMainView(int subState, int value) {
		// All three statistics tabs belong to the recent-statistics menu and share one list view.
		setState(Menu.MENU_RECENT_STATISTICS, subState);
		
		ListView listView = (ListView) mMainContainer.findViewById(R.id.listview);
		
		if (listView == null) {
			mMainContainer.removeAllViews();
			listView = createListView();
			listView.setId(R.id.listview);
			mMainContainer.addView(listView);
		}
		listView.setSelector(android.R.color.transparent);
		listView.setVisibility(View.VISIBLE);
		
		loadDrawsStat(listView, subState, value);
	}
	
	/**
	 * What value means depends on subState: a year for the year tab, otherwise a number of draws.
	 * The last-drawn tab shows getLastDrawn, and the other tabs show the full statistics list.
	 */
	private void loadDrawsStat(ListView listView, int subState, int value) {
		AppSQLiteData db = new AppSQLiteData(this);
		DrawStatCollection drawStatistics;
		db.open();
		if (subState == Menu.STATE_YEAR_STATISTICS) {
			drawStatistics = db.getDrawStatByYear(value);
		} else {
			drawStatistics = db.getDrawStat(value);
		}
		db.close();
		if (subState == Menu.STATE_STATISTICS_LAST_DRAWN) {
			DrawStatListAdapter drawStatListAdapter = new DrawStatListAdapter(
					this, R.layout.draw_stat_listitem, drawStatistics.getLastDrawn());
			listView.setAdapter(drawStatListAdapter);
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
		} else {
			DrawStatListAdapter drawStatListAdapter = new DrawStatListAdapter(
					this, R.layout.draw_stat_listitem, drawStatistics.getList());
			listView.setAdapter(drawStatListAdapter);
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
		}
	}

	/*
	 * Functions to load branches information
	 */
	private void loadBranchMainViewByArea(int subState, int[] area) {
		setState(Menu.MENU_BRANCHES, subState);
		
		// The three area tabs share one list tagged "branch_list", so switching area only reloads
		// its data and colours.
		IndexableListView listView = (IndexableListView) mMainContainer.findViewWithTag("branch_list");

		if (listView == null) {
			mMainContainer.removeAllViews();
			
			listView = createIndexableListView();
			listView.setTag("branch_list");
			mMainContainer.addView(listView);
		}
		listView.setSelector(R.drawable.list_selector_background);
		loadBranchList(listView, area);
	}
	
	private void loadNearbyBranchMainView() {
		// Called by loadMainView, so entering the tab always requests a fresh location.
		loadNearbyBranchMainView(true);
	}
	
	private void loadNearbyBranchMainView(boolean requestNewLocation) {
		// false is passed when a location callback redraws the list with mCurrentLocation; true
		// starts a new request first.
		setState(Menu.MENU_BRANCHES, Menu.STATE_BRANCH_NEARBY);
		
		if (mLocationAdvisor == null) {
			initLocationAdvisor();
		}
		
		if (requestNewLocation) {
			mLocationAdvisor.start();
		}
		
		// The nearby tab uses tags of its own, so moving between it and an area tab empties the
		// container and rebuilds it.
		IndexableListView listView = (IndexableListView) mMainContainer.findViewWithTag("nearby_branch_list");
		ProgressBar progressBar = (ProgressBar) mMainContainer.findViewWithTag("nearby_branch_progress");
		
		if (listView == null) {
			mMainContainer.removeAllViews();
			
			listView = createIndexableListView();
			listView.setTag("nearby_branch_list");
			
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			progressBar.setTag("nearby_branch_progress");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(layoutParams);
			
			mMainContainer.addView(listView);
			// The progress bar is added after the list, so it is drawn on top of it and centred.
			mMainContainer.addView(progressBar);
		}
		listView.setSelector(R.drawable.list_selector_background);
		loadNearbyBranchList(listView, progressBar, requestNewLocation);
	}
	
	/**
	 * Shows one of three things: the spinner while a new location is awaited, branches within 2 km
	 * sorted by Branch's natural order, or a mask when there is no location or no branch nearby.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadNearbyBranchList(IndexableListView listView, ProgressBar progressBar, boolean requestNewLocation) {
		// While a new location is requested, the spinner is shown in place of the list. The listener
		// set in initLocationAdvisor reloads this view once a location or a timeout is reported.
		if (requestNewLocation) {
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			hideEmptyListMask(mMainContainer);
		} else {
			progressBar.setVisibility(View.GONE);
			hideEmptyListMask(mMainContainer);
			
			// Fast scroll and the index bar stay off, because a distance-sorted list has no
			// district sections.
			listView.setFastScrollEnabled(false);
			listView.setFastScrollAlwaysVisible(false);
			listView.setIndexbarVisibility(false);

			// Without a location the locate-failure mask is shown, with a tap to retry.
			if (mCurrentLocation != null) {
				double radius = 2.0;
				double maxRadius = radius * 1000.0; // km to m 
				String latlng = String.valueOf(mCurrentLocation.getLatitude())
						+ "," + String.valueOf(mCurrentLocation.getLongitude());			
				GridReference gref = GeoMeasure.convertLatLngToGridReference(latlng);
				// The database is first narrowed to a square of plus or minus 2 km in grid units,
				// and exact distance then trims it to a 2000 m circle. A branch in a corner of the
				// square, up to about 2.83 km away, is dropped by the check below.
				int grefDelta = (int) Math.round(GeoMeasure.GRID_REFERENCE_1KM * radius);
				
				AppSQLiteData db = new AppSQLiteData(this);
				db.open();
				List<BranchListItem> branches = db.getBranches(gref, grefDelta);
				db.close();
				
				List<BranchListItem> branchList = new ArrayList<BranchListItem>();
				List<Branch> nearbyBranches = new ArrayList<Branch>();

				BranchListWithSectionIndexerAdapter branchListAdapter = new BranchListWithSectionIndexerAdapter(
						this, R.layout.branch_listitem, branchList);
				
				for(int i=0; i < branches.size(); i++) {			
					Branch branch = (Branch) branches.get(i);			
					double distance = GeoMeasure.measureDistance(
							LatLng.valueOf(latlng), 
							LatLng.valueOf(branch.getLatlng()), true);			
					// Distances are compared in metres against maxRadius; each branch that is kept
					// stores its distance before sorting.
					if(distance <= maxRadius) {
						branch.setDistance(distance);				
						nearbyBranches.add(branch);
					}		
				}
				if (nearbyBranches.size() > 0) {
					Collections.sort(nearbyBranches);
					
					for(int i = 0; i < nearbyBranches.size(); i++) {			
						branchList.add(nearbyBranches.get(i));		
					}
				
					listView.setAdapter(branchListAdapter);
					listView.setOnItemClickListener(branchListAdapter.getOnItemClickListener());
					listView.setOnLongClickListener(null);
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
					showEmptyListMask(
							mMainContainer, ContextCompat.getDrawable(this, R.drawable.icon_branch_empty), 
							getString(R.string.no_branches_nearby), null);
				}
			} else {
				listView.setVisibility(View.GONE);
				showEmptyListMask(
						mMainContainer, ContextCompat.getDrawable(this, R.drawable.icon_fail_locate), 
						getString(R.string.locate_failure), new OnClickListener() {
	
							@Override
							public void onClick(View v) {
								// The mask hides itself and the spinner shows again; the advisor's
								// callback then redraws the list once a fix or a timeout arrives.
								v.setVisibility(View.GONE);
								ProgressBar progressBar = 
										(ProgressBar) mMainContainer.findViewWithTag("nearby_branch_progress");
								if (progressBar != null) {
									progressBar.setVisibility(View.VISIBLE);
								}
								mLocationAdvisor.start();
							}
							
						});
			}
		}
	}
	
	/**
	 * Fills an area tab with district header rows and branch rows, and colours the index bar by
	 * the first area code: 1 blue, 2 red, 3 green, and blue by default.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadBranchList(IndexableListView listView, int[] area) {
		int previewBoxBgColor;
		int previewBoxTextColor;
		
		previewBoxBgColor = ContextCompat.getColor(this, R.color.blue_lighter);
		previewBoxTextColor = ContextCompat.getColor(this, R.color.main_blue);
		if (area[0] == 1) {
			previewBoxBgColor = ContextCompat.getColor(this, R.color.blue_lighter);
			previewBoxTextColor = ContextCompat.getColor(this, R.color.blue_darker);
		} else if (area[0] == 2) {
			previewBoxBgColor = ContextCompat.getColor(this, R.color.red_lighter);
			previewBoxTextColor = ContextCompat.getColor(this, R.color.red_darker);
		} else if (area[0] == 3) {
			previewBoxBgColor = ContextCompat.getColor(this, R.color.green_lighter);
			previewBoxTextColor = ContextCompat.getColor(this, R.color.green_darker);
		}
				
		listView.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.setFastScrollAlwaysVisible(false);
		}
		listView.setIndexbarVisibility(true);
		// The index bar background is drawn at alpha 200; the text and the preview box are fully
		// opaque at 255.
		listView.setIndexbarColor(previewBoxBgColor, 200);
		listView.setIndexbarTextColor(previewBoxTextColor, 255);
		listView.setPreviewBoxColor(previewBoxBgColor, 255);
		listView.setPreviewTextColor(previewBoxTextColor, 255);

		AppSQLiteData db = new AppSQLiteData(this);
		db.open();
		List<BranchListItem> branches = db.getBranchListItemsByAreas(
				area, UserPreference.mLocale);
		db.close();
		// The array grows by one for each District row and stores the district name with its row
		// position. For example, rows District A, Branch, Branch, District B give the sections
		// (A,0) and (B,3).
		DistrictIndex[] districtIndexes = new DistrictIndex[0];
		BranchListWithSectionIndexerAdapter branchListAdapter = 
				new BranchListWithSectionIndexerAdapter(this, R.layout.branch_listitem, branches);
		for (int i = 0; i < branches.size(); i++) {
			BranchListItem item = branches.get(i);
			if (item instanceof District) {
				District district = (District) item;
				DistrictIndex districtIndex = 
						new DistrictIndex(
								district.getName(UserPreference.mLocale), i);
				DistrictIndex[] tempDistrictIndexes = 
						new DistrictIndex[districtIndexes.length + 1];
				System.arraycopy(
						districtIndexes, 0, 
						tempDistrictIndexes, 0, 
						districtIndexes.length);
				tempDistrictIndexes[tempDistrictIndexes.length - 1] = districtIndex;
				districtIndexes = tempDistrictIndexes;
			}
		}
		branchListAdapter.setSections(districtIndexes);
		listView.setAdapter(branchListAdapter);
		listView.setOnItemClickListener(branchListAdapter.getOnItemClickListener());
		listView.setOnLongClickListener(null);
	}
	
	/*
	 * Functions to load bet records
	 */
	public void loadBetRecordsView(int subState) {
		// Public entry point for the bet tabs; like the other loaders, it reuses the shared
		// R.id.listview list.
		setState(Menu.MENU_BET_RECORDS, subState);
		
		ListView listView = (ListView) mMainContainer.findViewById(R.id.listview);
		
		if (listView == null) {
			mMainContainer.removeAllViews();
			listView = createListView();
			listView.setId(R.id.listview);
			mMainContainer.addView(listView);
		}
		listView.setSelector(R.drawable.list_selector_background);
		// An old mask is removed first, because loadBetRecords adds a new one when the list is
		// empty.
		hideEmptyListMask(mMainContainer);
		
		loadBetRecords(listView, subState);
	}
	
	private void loadBetRecords(ListView listView, int subState) {
		// Tapping the empty-list mask switches to the new-bet tab, which makes setState open
		// NewBetActivity.
		OnClickListener onClickListener = new OnClickListener() {

    		@Override
	        public void onClick(View v) {
	        	setState(Menu.MENU_BET_RECORDS, Menu.STATE_BET_RECORDS_NEW_BET);
	        }

    	};
    	
		List<Bet> bets;
		String text = getString(R.string.no_bet_records);
		int imageResId = R.drawable.icon_bet_add;

		AppSQLiteData db = new AppSQLiteData(this);
		db.open();

		switch (subState) {
		case Menu.STATE_BET_RECORDS_WIN:
			bets = db.getWonBets();
			break;
		case Menu.STATE_BET_RECORDS_AVAILABLE:
			bets = db.getAvailableBets();
			break;
		case Menu.STATE_BET_RECORDS_ENDED:
			bets = db.getEndedBets();
			break;
		default:
			// An unknown tab gets an empty list and therefore shows the add-bet mask.
			bets = new ArrayList<Bet>();
			break;
		}
		db.close();
		// With no bets the list is hidden rather than emptied, and the mask with the add icon
		// takes its place.
		if (bets.size() > 0) {
			BetListAdapter betListAdapter = new BetListAdapter(this, R.layout.bet_listitem, bets);
			listView.setAdapter(betListAdapter);
			listView.setOnItemClickListener(betListAdapter.getOnItemClickListener());
			listView.setOnItemLongClickListener(betListAdapter.getOnItemLongClickListener());
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			showEmptyListMask(mMainContainer, ContextCompat.getDrawable(this, imageResId), text, onClickListener);
		}
	}
	
	/*
	 * Function to load quick check view
	 */
	public void loadQuickCheckView(int subState) {
		// The single, multiple and banker tabs share one scroll container and number picker, so
		// switching between them keeps the picker and only changes its mode.
		setState(Menu.MENU_QUICK_CHECK, subState);
		
		View contentContainer = mMainContainer.findViewById(R.id.scroll_container);
		ListView listView = (ListView) mMainContainer.findViewWithTag("favourite_list");
		LinearLayout scrollContentContainer = (LinearLayout) mMainContainer.findViewWithTag("quick_check_content_container");
		TextView statement = (TextView) mMainContainer.findViewById(R.id.statement);
		HexaTextView check = (HexaTextView) mMainContainer.findViewById(R.id.check);
		HexaTextView clear = (HexaTextView) mMainContainer.findViewById(R.id.clear);
		CheckBox addToFavourite = (CheckBox) mMainContainer.findViewById(R.id.add_to_favourite);
    	View numberPicker = mMainContainer.findViewById(R.id.number_picker);
		
    	if (contentContainer != null) {
    		contentContainer.setVisibility(View.VISIBLE);
    	}
    	// The favourites list may sit in the same container from the favourites tab; it is hidden
    	// so the picker shows.
    	if (listView != null) {
    		listView.setVisibility(View.GONE);
    	}
    	// The container is built only on first entry; its tag marks that the quick-check views are
    	// already in place.
    	if (scrollContentContainer == null) {
			mMainContainer.removeAllViews();
			
			contentContainer = createScrollableContentContainer();
			((TrickyScrollView) contentContainer).setAutoScrollEnabled(true);
			scrollContentContainer = 
					(LinearLayout) contentContainer.findViewById(R.id.scroll_content_container);
			scrollContentContainer.setTag("quick_check_content_container");
			
			View headerView = createQuickCheckHeaderView();
			scrollContentContainer.addView(headerView);
			
			statement = (TextView) headerView.findViewById(R.id.statement);
			check = (HexaTextView) headerView.findViewById(R.id.check);
			clear = (HexaTextView) headerView.findViewById(R.id.clear);
			addToFavourite = (CheckBox) headerView.findViewById(R.id.add_to_favourite);
			
			configCheckButton(check);
			configClearButton(clear);
			
			numberPicker = NumberPicker.createView(this);
			numberPicker.setId(R.id.number_picker);
			scrollContentContainer.addView(numberPicker);
			
			mMainContainer.addView(contentContainer);
		}
    	hideEmptyListMask(mMainContainer);
    	
    	// NumberPicker.createView stores the picker object in the view's tag, and that is how
    	// every handler here reaches it.
    	NumberPicker numPicker = (NumberPicker) numberPicker.getTag();
    	
    	// The texts are set on every load, so a change of language reaches views that were built
    	// earlier.
    	statement.setText(R.string.quick_check_statement);
    	check.setText(R.string.check);
    	clear.setText(R.string.clear);
    	addToFavourite.setText(R.string.add_to_favourite);
    	
    	
    	switch (subState) {
    	case Menu.STATE_QUICK_CHECK_SINGLE: 
    		numPicker.setMode(NumberPicker.SINGLE);
    		break;
    	case Menu.STATE_QUICK_CHECK_MULTIPLE:
    		numPicker.setMode(NumberPicker.MULTIPLE);
    		break;
    	case Menu.STATE_QUICK_CHECK_BANKER:
    		numPicker.setMode(NumberPicker.BANKER_LEG);
    		break;
    	}
    }
	
	/*
	 * Function to load quick check -- favourite view
	 */
	public void loadQuickCheckFavouriteView() {
		// The favourites list is added alongside the existing content without clearing the
		// container, and the quick-check scroll view is hidden rather than removed, so the picker
		// keeps its selection across tabs.
		setState(Menu.MENU_QUICK_CHECK, Menu.STATE_QUICK_CHECK_FAVOURITE);
		
		View contentContainer = mMainContainer.findViewById(R.id.scroll_container);
		ListView listView = (ListView) mMainContainer.findViewWithTag("favourite_list");
		
		if (contentContainer != null) {
    		contentContainer.setVisibility(View.GONE);
    	}
		
		if (listView == null) {
			listView = createListView();
			listView.setTag("favourite_list");
			mMainContainer.addView(listView);
		}
		listView.setSelector(R.drawable.list_selector_background);
		listView.setVisibility(View.VISIBLE);
		
		loadFavourite(listView);
	}
	
	/**
	 * Favourite numbers are read fresh on each call. An empty result hides the list and shows the
	 * favourites mask; otherwise the mask is removed and the list shown.
	 */
	public void loadFavourite(ListView listView) {
		AppSQLiteData db = new AppSQLiteData(this);
		db.open();
		List<FavouriteNumber> favouriteNumberList = db.getFavouriteNumbers();
		db.close();
		if (favouriteNumberList.size() > 0) {
			hideEmptyListMask(mMainContainer);
			FavouriteNumberListAdapter favouriteNumberListAdapter = 
					new FavouriteNumberListAdapter(this, R.layout.favourite_number_listitem, favouriteNumberList);
			listView.setAdapter(favouriteNumberListAdapter);
			listView.setOnItemClickListener(favouriteNumberListAdapter.getOnItemClickListener());
			listView.setOnItemLongClickListener(favouriteNumberListAdapter.getOnItemLongClickListener());
			listView.setVisibility(View.VISIBLE);
		} else {
			showEmptyListMask(mMainContainer, 
					ContextCompat.getDrawable(this, R.drawable.icon_favourite_empty), 
					getString(R.string.no_favourites), null);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Styles the check button and adds its validation. Too few numbers comes first; then multiple
	 * mode needs at least MIN_NUM_MULTIPLE in the first container, and banker mode needs at least
	 * one banker.
	 */
	private void configCheckButton(HexaTextView check) {
		if (check != null) {
			check.setStrokeWidth(1);
			check.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
			check.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
			check.setTextColor(ContextCompat.getColor(this, R.color.white));
			check.showOverlay(true);
			check.setOverlayDiagonal(false);
			check.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
			    	View numberPicker = mMainContainer.findViewById(R.id.number_picker);
					CheckBox addToFavourite = (CheckBox) mMainContainer.findViewById(R.id.add_to_favourite);
			    	
					if (numberPicker != null) {
						NumberPicker numPicker = (NumberPicker) numberPicker.getTag();
						if (numPicker.getSelectedCount() < NumberPicker.MAX_NUM_SINGLE) {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.warning_not_enough_numbers), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		} else if (numPicker.getMode() == NumberPicker.MULTIPLE 
			    				&& numPicker.getContainer1Count() < NumberPicker.MIN_NUM_MULTIPLE) {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.warning_not_reached_min_multiple), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		} else if (numPicker.getMode() == NumberPicker.BANKER_LEG 
			    				&& numPicker.getContainer1Count() == 0) {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.warning_not_enough_bankers), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		} else {
			    			// When the box is ticked, the exported bet is saved as a favourite if
			    			// it is not already one. The result screen opens whatever the
			    			// favourite step reports.
			    			Bet bet = numPicker.export();
			    			
			    			if (addToFavourite != null) {
			    				if (addToFavourite.isChecked()) {
			    		    		FavouriteNumber favouriteNumber = new FavouriteNumber(bet);
			    		    		AppSQLiteData db = new AppSQLiteData(MainActivity.this);
			    		    		db.open();
			    		    		if (!db.isFavouriteNumberExisted(favouriteNumber)) {
			    			    		boolean result = db.insertFavouriteNumber(favouriteNumber);
			    			    		if (result) {
			    			    			Toast.makeText(
			    			    					getBaseContext(), 
			    			    					getBaseContext().getResources().getString(R.string.added_to_favourite), 
			    			    					Toast.LENGTH_SHORT)
			    			    			.show();
			    			    		} else {
			    			    			Toast.makeText(
			    			    					getBaseContext(), 
			    			    					getBaseContext().getResources().getString(R.string.fail_to_add_to_favourite), 
			    			    					Toast.LENGTH_SHORT)
			    			    			.show();
			    			    		}
			    		    		} else {
			    		    			Toast.makeText(
			    		    					getBaseContext(), 
			    		    					getBaseContext().getResources().getString(R.string.already_is_favourite), 
			    		    					Toast.LENGTH_SHORT)
			    		    			.show();
			    		    		}
			    		    		db.close();
			    				}
			    			}
			    			
			    			Intent intent = new Intent(MainActivity.this, BetResultActivity.class);
							intent.putExtra("mode", BetResultActivity.QUICK_CHECK);
							intent.putExtra("bet", bet);
							startActivity(intent);
			    		}
					}
				}
				
			});
		}
	}
	
	/**
	 * Clearing resets only the picker found under R.id.number_picker; the mode and the favourite
	 * box stay as they are.
	 */
	private void configClearButton(HexaTextView clear) {
		if (clear != null) {
			clear.setStrokeWidth(1);
			clear.setStrokeColor(ContextCompat.getColor(this, R.color.red_darker));
			clear.setBackgroundColor(ContextCompat.getColor(this, R.color.red_dark));
			clear.setTextColor(ContextCompat.getColor(this, R.color.white));
			clear.showOverlay(true);
			clear.setOverlayDiagonal(false);
			clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
			    	View numberPicker = mMainContainer.findViewById(R.id.number_picker);
			    	
			    	if (numberPicker != null) {
	    				NumberPicker numPicker = (NumberPicker) numberPicker.getTag();
				    	numPicker.clear();
	    			}
				}
				
			});
		}
	}
	
	/*
	 * Function to load quick pick view
	 */
	public void loadQuickPickMainView() {
		// Built once and then reused. The drop-downs start on the first start-draw option, the
		// second unit-bet option and the first multiple-draws option.
		setState(Menu.MENU_QUICK_PICK, Menu.STATE_QUICK_PICK);
		
		LinearLayout scrollContentContainer = (LinearLayout) mMainContainer.findViewWithTag("quick_pick_content_container");
    	
    	if (scrollContentContainer == null) {
			mMainContainer.removeAllViews();
			
			View contentContainer = createScrollableContentContainer();
			((TrickyScrollView) contentContainer).setAutoScrollEnabled(false);
			
			scrollContentContainer = 
					(LinearLayout) contentContainer.findViewById(R.id.scroll_content_container);
			scrollContentContainer.setTag("quick_pick_content_container");
			
			View headerView = createQuickPickHeaderView();
			scrollContentContainer.addView(headerView);
			
			// Configure buttons in the action bar
			HexaTextView save = (HexaTextView) headerView.findViewById(R.id.save);
			HexaTextView generate = (HexaTextView) headerView.findViewById(R.id.generate);
			
			// Configure drop down list for options
			HexaTextView startDrawNo = (HexaTextView) headerView.findViewById(R.id.start_draw_no);
			HexaTextView unitBet = (HexaTextView) headerView.findViewById(R.id.unit_bet);
			HexaTextView multipleDraws = (HexaTextView) headerView.findViewById(R.id.multiple_draws);
			
			configSaveButton(save);
			configGenerateButton(generate);
			
			configDropDownButton(startDrawNo, Options.getOptions(this, Options.START_DRAW_ID).get(0));
			configDropDownButton(unitBet, Options.getOptions(this, Options.UNIT_BET).get(1));
			configDropDownButton(multipleDraws, Options.getOptions(this, Options.MULTIPLE_DRAWS).get(0));
			
			View quickPickView = QuickPickLayout.createView(this);
			quickPickView.setId(R.id.quick_pick_layout);
			scrollContentContainer.addView(quickPickView);
			
			mMainContainer.addView(contentContainer);
		}
    	updateQuickPickMainView();
	}
	
	/**
	 * Redraws the quick-pick header from the current state of the layout. The labels are set again
	 * for the locale, and the option texts are reread from the tags that onOptionClick updates.
	 */
	private void updateQuickPickMainView() {
		LinearLayout scrollContentContainer = (LinearLayout) mMainContainer.findViewWithTag("quick_pick_content_container");
		
		// Configure buttons in the action bar
		HexaTextView save = (HexaTextView) mMainContainer.findViewById(R.id.save);
		HexaTextView generate = (HexaTextView) mMainContainer.findViewById(R.id.generate);
		
		// Configure drop down list for options
		TextView startDrawNoLabel = (TextView) mMainContainer.findViewById(R.id.start_draw_no_label);
		TextView unitBetLabel = (TextView) mMainContainer.findViewById(R.id.unit_bet_label);
		TextView multipleDrawsLabel = (TextView) mMainContainer.findViewById(R.id.multiple_draws_label);
		HexaTextView startDrawNo = (HexaTextView) mMainContainer.findViewById(R.id.start_draw_no);
		HexaTextView unitBet = (HexaTextView) mMainContainer.findViewById(R.id.unit_bet);
		HexaTextView multipleDraws = (HexaTextView) mMainContainer.findViewById(R.id.multiple_draws);
		
		View separator = scrollContentContainer.findViewById(R.id.separator);
		View quickPickView = mMainContainer.findViewById(R.id.quick_pick_layout);
		QuickPickLayout quickPickLayout = null;
		if (quickPickView != null) {
			quickPickLayout = ((QuickPickLayout) quickPickView.getTag());
		}
		
		startDrawNoLabel.setText(R.string.start_draw_no);
		unitBetLabel.setText(R.string.unit_bet);
		multipleDrawsLabel.setText(R.string.multiple_draws);
		
		Option option = ((Option) startDrawNo.getTag());
		startDrawNo.setText(option.getText(this));
		
		option = ((Option) multipleDraws.getTag());
		multipleDraws.setText(option.getText(this));
		
		// Unit bet is fixed to the option for value 10, and its indicator is hidden, so
		// configDropDownButton's click will not open a dialog for it.
		option = Options.getOption(this, Options.UNIT_BET, 10);
		unitBet.setTag(option);
		unitBet.setText(option.getText(this));
		
		unitBet.showOptionsIndicator(false);
		
		// Once picks exist, the generate button reads retry, and the save button appears with the
		// count, such as the save text followed by " (3)" for three picks, together with the
		// option rows.
		if (quickPickLayout.getCount() > 0) {
			generate.setText(R.string.retry);
			generate.setStrokeColor(ContextCompat.getColor(this, R.color.green_darker));
    		generate.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark));
			generate.setTextColor(ContextCompat.getColor(this, R.color.white));

			separator.setVisibility(View.VISIBLE);
			
			String saveText = getString(R.string.save);
			saveText += " (" + String.valueOf(quickPickLayout.getCount()) + ")";
			
			save.setText(saveText);
			save.setVisibility(View.VISIBLE);
			
			startDrawNoLabel.setVisibility(View.VISIBLE);
			unitBetLabel.setVisibility(View.VISIBLE);
			multipleDrawsLabel.setVisibility(View.VISIBLE);
			startDrawNo.setVisibility(View.VISIBLE);
			multipleDraws.setVisibility(View.VISIBLE);
			unitBet.setVisibility(View.VISIBLE);
		} else {
			generate.setText(R.string.generate);
			generate.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
			generate.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
			generate.setTextColor(ContextCompat.getColor(this, R.color.white));
			
			separator.setVisibility(View.GONE);
			
			save.setText(R.string.save);
			save.setVisibility(View.GONE);
			
			startDrawNoLabel.setVisibility(View.GONE);
			unitBetLabel.setVisibility(View.GONE);
			multipleDrawsLabel.setVisibility(View.GONE);
			startDrawNo.setVisibility(View.GONE);
			multipleDraws.setVisibility(View.GONE);
			unitBet.setVisibility(View.GONE);
		}
		
		// The layout is put back in SINGLE mode after every update.
		quickPickLayout.setMode(QuickPickLayout.SINGLE);
	}
	
	/**
	 * Saves each generated pick as a bet using the start draw, unit bet and draw count held in the
	 * drop-down tags; the start draw's alias is read from the database.
	 */
	private void configSaveButton(HexaTextView save) {
		if (save != null) {
			save.setStrokeWidth(1);
			save.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
			save.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
			save.setTextColor(ContextCompat.getColor(this, R.color.white));
			save.showOverlay(true);
			save.setOverlayDiagonal(false);
			save.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View quickPickView = mMainContainer.findViewById(R.id.quick_pick_layout);
					if (quickPickView != null) {
						QuickPickLayout quickPickLayout = ((QuickPickLayout) quickPickView.getTag());
						if (quickPickLayout.getCount() > 0) {
							List<FavouriteNumber> favouriteNumbers = quickPickLayout.export();
							
							HexaTextView startDrawNo = (HexaTextView) mMainContainer.findViewById(R.id.start_draw_no);
							HexaTextView unitBet = (HexaTextView) mMainContainer.findViewById(R.id.unit_bet);
							HexaTextView multipleDraws = (HexaTextView) mMainContainer.findViewById(R.id.multiple_draws);
							
							Option option = ((Option) startDrawNo.getTag());
							int startDrawNoValue = option.getValue();
							
							option = ((Option) unitBet.getTag());
							int unitBetValue = option.getValue();
							
							option = ((Option) multipleDraws.getTag());
							int multipleDrawsValue = option.getValue();
							
							AppSQLiteData db = new AppSQLiteData(MainActivity.this);
							db.open();
							Draw startDraw = db.getDraw(startDrawNoValue);
							boolean result = true;
							// The picks are saved in reverse order. The &= always runs the save,
							// so one failure still saves the rest but reports failure overall.
							for (int i = favouriteNumbers.size() - 1; i >= 0; i--) {
								FavouriteNumber favouriteNumber = favouriteNumbers.get(i);
								Bet bet = new Bet(favouriteNumber);
								bet.setUnitBet(unitBetValue);
								bet.setAvailableDraw(startDrawNoValue, startDraw.getAlias(), multipleDrawsValue);
								result &= db.checkAndSaveBetResult(bet);
							}
							db.close();
							
							if (result) {
								Toast.makeText(
										getBaseContext(), 
										getBaseContext().getResources().getString(
												R.string.quick_pick_inserted_success), 
										Toast.LENGTH_SHORT)
								.show();
								// This sets the result on MainActivity itself.
								setResult(RESULT_OK);
							} else {
								Toast.makeText(
										getBaseContext(), 
										getBaseContext().getResources().getString(
												R.string.quick_pick_inserted_failed), 
										Toast.LENGTH_SHORT)
								.show();
							}
						}
					}
				}
				
			});
		}
	}
	
	private void configGenerateButton(HexaTextView generate) {
		if (generate != null) {
			generate.setStrokeWidth(1);
			generate.setStrokeColor(ContextCompat.getColor(this, R.color.green_darker));
			generate.setBackgroundColor(ContextCompat.getColor(this, R.color.green_dark));
			generate.setTextColor(ContextCompat.getColor(this, R.color.white));
			generate.showOverlay(true);
			generate.setOverlayDiagonal(false);
			generate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View quickPickView = mMainContainer.findViewById(R.id.quick_pick_layout);
					if (quickPickView != null) {
						QuickPickLayout quickPickLayout = ((QuickPickLayout) quickPickView.getTag());
						// After a fresh set of picks, the header is redrawn so the save count and
						// the retry styling follow.
						quickPickLayout.generateAll();
						updateQuickPickMainView();
					}
				}
				
			});
		}
	}
	
	/**
	 * The Option in the tag is both the shown value and what the dialog preselects; a click opens
	 * the dialog only while the options indicator is shown.
	 */
	private void configDropDownButton(HexaTextView optionText, Option optionValue) {
		if (optionText != null) {
			optionText.setStrokeWidth(1);
			optionText.setStrokeColor(ContextCompat.getColor(this, R.color.blue_dark));
			optionText.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
			optionText.setTextColor(ContextCompat.getColor(this, R.color.white));
			
			optionText.showOptionsIndicator(true);
			optionText.showOverlay(true);
			optionText.setOverlayDiagonal(false);
			
			optionText.setTag(optionValue);
			optionText.setText(optionValue.getText(this));
			
			optionText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					HexaTextView hexaTextView = ((HexaTextView) v);
					if (hexaTextView.isOptionsIndicatorShown()) {
						Option option = ((Option) v.getTag());
						showOptions(option, option.getIndex(), v);
					}
				}
				
			});
		}
	}
	
	/**
	 * The dialog lists every option in the same group, and attachToView lets onOptionClick write
	 * the choice back to the view that opened it.
	 */
	private void showOptions(Option option, int defaultPosition, View attachedView) {
		OptionListAdapter optionAdapter = new OptionListAdapter(
				this, R.layout.menu_sub_option_listitem, Options.getOptions(this, option.getWhichOption()));
		optionAdapter.setSelected(defaultPosition);
		optionAdapter.attachToView(attachedView);
		OptionDialog.show(this, optionAdapter, optionAdapter.getOnItemClickListener(), defaultPosition);
	}
	
	private void hideOptions() {
		OptionDialog.hide();
	}
	
	/*
	 * Containers
	 */
	private View createScrollableContentContainer() {
		// The ids scroll_container and scroll_content_container are what the quick-check loaders
		// look up later to find these views again.
		TrickyScrollView scrollView = new TrickyScrollView(this);
		android.view.ViewGroup.LayoutParams mainLayoutParams = 
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(mainLayoutParams);
		scrollView.setId(R.id.scroll_container);
		
		LinearLayout scrollContentContainer = new LinearLayout(this);
		scrollContentContainer.setOrientation(LinearLayout.VERTICAL);
		android.view.ViewGroup.LayoutParams contentLayoutParams = 
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		scrollContentContainer.setLayoutParams(contentLayoutParams);
		scrollContentContainer.setId(R.id.scroll_content_container);
		
		scrollView.addView(scrollContentContainer);
		
		return scrollView;
	}
	
	/*
	 * Factories
	 */
	private ListView createListView() {
		// Lists are created without dividers, fading edges or a visible selector; callers set
		// their own selector afterwards.
		ListView view = new ListView(this);
		view.setDivider(null);
		view.setDividerHeight(0);
		android.view.ViewGroup.LayoutParams layoutParams = 
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setFadingEdgeLength(0);
		view.setSelector(android.R.color.transparent);
    	return view;
	}
	
	/**
	 * Same setup as createListView, but for the list with an index bar used by the branch tabs.
	 */
	private IndexableListView createIndexableListView() {
		IndexableListView view = new IndexableListView(this);
		view.setDivider(null);
		view.setDividerHeight(0);
		android.view.ViewGroup.LayoutParams layoutParams = 
				new android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setFadingEdgeLength(0);
		view.setSelector(android.R.color.transparent);
    	return view;
	}
	
	private View createMenuFooterView() {
		return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.menu_footer, null);
	}
	
	private View createQuickCheckHeaderView() {
		return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.quick_check_header, null);
	}
	
	private View createQuickPickHeaderView() {
		return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.quick_pick_header, null);
	}
	
	/*
	 * Loading mask
	 */
	public void showLoadingMask() {
		// The mask is added to the decor view only once, so repeated onSyncStart calls do not
		// stack masks. Its touch listener eats every touch to block the screen while it shows.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		
		View maskView = rootView.findViewById(R.id.loading_mask);
		
		if (maskView == null) {
			FrameLayout loadingMask = new FrameLayout(this);
			loadingMask.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			loadingMask.setId(R.id.loading_mask);
			loadingMask.setBackgroundColor(ContextCompat.getColor(this, R.color.black_overlay_low_alpha));
			loadingMask.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
				
			});
			ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
			FrameLayout.LayoutParams layoutParams = 
					new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(layoutParams);
			loadingMask.addView(progressBar);
			rootView.addView(loadingMask);
			loadingMask.bringToFront();
		}
	}
	
	/**
	 * Removes the single mask that showLoadingMask allows.
	 */
	public void hideLoadingMask() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();

		View loadingMask = rootView.findViewById(R.id.loading_mask);
		
		if (loadingMask != null) {
			rootView.removeView(loadingMask);
		}
	}
	
	
	/*
	 * Loading empty mask
	 */
	public void showEmptyListMask(ViewGroup container, final Drawable imageDrawable, final String text, OnClickListener listener) {
		// If a mask already exists nothing changes, including its image, text and click listener.
		// A null image or null or empty text hides that part.
		View emptyListMask = container.findViewById(R.id.empty_list_mask);
		
		if (emptyListMask == null) {
			View view = 
					((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.empty_list_mask, null);
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView textView = (TextView) view.findViewById(R.id.text);
			
			if (imageDrawable != null) {
				image.setImageDrawable(imageDrawable);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			
			if (text != null && !text.equals("")) {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
			if (listener != null) {
				view.setOnClickListener(listener);
			}
			
			container.addView(view);
			view.bringToFront();
		}
	}
	
	/**
	 * Pairs with showEmptyListMask; the loaders call it before filling their lists.
	 */
	public void hideEmptyListMask(ViewGroup container) {
		View emptyListMask = container.findViewById(R.id.empty_list_mask);
		
		if (emptyListMask != null) {
			container.removeView(emptyListMask);
		}
	}
	
	/*
	 * Sync with server
	 */
	public void sync() {
		// Offline, this returns without contacting the server; the footer tap checks the
		// connection first, so its loading mask is never left up by this path.
		if (InternetAdvisor.isInternetConnected(this)) {
			AppServer appServer = new AppServer(this);
			appServer.reqconf();
			appServer.sync();
		}
	}
	
	/**
	 * The mask is always hidden and the footer always refreshed, which also stops the spinning
	 * icon. Data is reloaded and widgets updated only when something changed.
	 */
	public void onSyncComplete(boolean changed) {
		hideLoadingMask();
		if (changed) {
			AppData.reloadData(this);
			if (AppData.mNextDrawChanged) {
				onNextDrawChanged();
			}
			// Ask the home screen widgets to update
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			ComponentName widgetComponent = new ComponentName(this, WidgetProvider.class);
			// Every widget instance of WidgetProvider receives the update broadcast.
			int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			Intent intent = new Intent(this, WidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			sendBroadcast(intent);
		}
		refreshMenuFooter();
	}
	
	/**
	 * Each started request adds its key and ensures the mask is showing; the list is created on
	 * first use.
	 */
	public void onSyncStart(String key) {
		if (mSyncKey == null) {
			mSyncKey = new ArrayList<String>();
		}
		mSyncKey.add(key);
		showLoadingMask();
	}
	
	/**
	 * Removes one occurrence of the key and finishes when none are left. For example, start a,
	 * start b, complete a leaves b pending, and complete b then calls onSyncComplete(true).
	 */
	public void onSyncComplete(String key) {
		if (mSyncKey.contains(key)) {
			mSyncKey.remove(key);
		}
		if (mSyncKey.isEmpty()) {
			onSyncComplete(true);
		}
	}
	
	/**
	 * Handles a choice from a list item's option dialog. Options.OPTIONS_BET,
	 * OPTIONS_FAVOURITE_NUMBERS and OPTIONS_QUICK_PICK each have their own branch, a value of -1
	 * cancels, and the dialog is hidden on every path.
	 */
	class OptionOnClickListener implements OnItemClickListener {

		/**
		 * Holds the Bet or FavouriteNumber the dialog was opened for; its type must match the
		 * option group, since each branch casts it.
		 */
		private Object mListItem;
		/**
		 * Row index in the quick-pick layout, or -1 when the dialog is not about a row.
		 */
		private int mListItemPosition;
		
		public OptionOnClickListener(Object listItem) {
			mListItem = listItem;
			mListItemPosition = -1;
		}
		
		public OptionOnClickListener(int listItemPosition) {
			mListItem = null;
			mListItemPosition = listItemPosition;
		}

		public OptionOnClickListener(int listItemPosition, Object listItem) {
			mListItem = listItem;
			mListItemPosition = listItemPosition;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			OptionListAdapter optionAdapter = (OptionListAdapter) parent.getAdapter();
			Option option = optionAdapter.getItem(position);
			
			if (option.getValue() == -1) { // Cancel
				OptionDialog.hide();
				
			} else if (option.getWhichOption() == Options.OPTIONS_BET) { // Bet options
				// Bet value 1 deletes one bet, removing its prize rows before the bet itself, and
				// then drops it from the shown list.
				if (option.getValue() == 1) {
					Bet bet = (Bet) mListItem;
					AppSQLiteData db = new AppSQLiteData(MainActivity.this);
					db.open();
						db.deleteBetPrize(bet.getId());
						int numOfDeleted = db.deleteBet(bet.getId());
					db.close();
					if (numOfDeleted > 0) {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.bet_deleted_success), 
								Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.bet_deleted_failed), 
								Toast.LENGTH_SHORT)
						.show();
					}
					
					refreshMenuView();
					
					ListView listView = (ListView) mMainContainer.findViewById(R.id.listview);
					if (listView != null) {
						BetListAdapter betListAdapter = (BetListAdapter) listView.getAdapter();
						betListAdapter.remove(bet);
						betListAdapter.notifyDataSetChanged();
						// The last bet removed reloads the screen, so the empty-list mask appears.
						if (betListAdapter.getCount() == 0) {
							loadMainView();
						}
					}
					
				} else if (option.getValue() == 2) {
					// Bet value 2 deletes every ended bet, adds up the rows removed, and then
					// reloads both the menu and the screen.
					int totalNumOfDeleted = 0;
					AppSQLiteData db = new AppSQLiteData(MainActivity.this);
					db.open();
						List<Bet> betList = db.getEndedBets();
						for (int i = 0; i < betList.size(); i++) {
							Bet bet = betList.get(i);
							db.deleteBetPrize(bet.getId());
							totalNumOfDeleted += db.deleteBet(bet.getId());
						}
					db.close();
					if (totalNumOfDeleted > 0) {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.delete_all_ended), 
								Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.bet_deleted_failed), 
								Toast.LENGTH_SHORT)
						.show();
					}
					
					refreshMenuView();
					loadMainView();
				} else if (option.getValue() == 4) {
					Bet bet = (Bet) mListItem;
					FavouriteNumber favouriteNumber = new FavouriteNumber(bet);
		    		AppSQLiteData db = new AppSQLiteData(MainActivity.this);
		    		db.open();
		    		if (!db.isFavouriteNumberExisted(favouriteNumber)) {
			    		boolean result = db.insertFavouriteNumber(favouriteNumber);
			    		if (result) {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.added_to_favourite), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		} else {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.fail_to_add_to_favourite), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		}
		    		} else {
		    			Toast.makeText(
		    					getBaseContext(), 
		    					getBaseContext().getResources().getString(R.string.already_is_favourite), 
		    					Toast.LENGTH_SHORT)
		    			.show();
		    		}
		    		db.close();
				} else if (option.getValue() == 5) {
					Bet bet = (Bet) mListItem;
					if (bet != null) {
						Intent intent = new Intent(MainActivity.this, NewBetActivity.class);
						intent.putExtra("bet", bet);
						startActivity(intent);
					}
				}
				OptionDialog.hide();
				
			} else if (option.getWhichOption() == Options.OPTIONS_FAVOURITE_NUMBERS) { // Favourite number options
				// Favourite value 1 deletes the favourite and removes it from whichever list shows
				// it.
				if (option.getValue() == 1) {
					FavouriteNumber favouriteNumber = (FavouriteNumber) mListItem;
		    		AppSQLiteData db = new AppSQLiteData(MainActivity.this);
		    		db.open();
		    		int numOfDeleted = db.deleteFavouriteNumber(favouriteNumber.getId());
		    		db.close();
					if (numOfDeleted > 0) {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.favourite_deleted_success), 
								Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(
								getBaseContext(), 
								getString(R.string.favourite_deleted_failed), 
								Toast.LENGTH_SHORT)
						.show();
					}
					
					ListView listView = (ListView) 
							mMainContainer.findViewById(R.id.listview);
					
					// The favourites list carries a tag rather than R.id.listview, so it is looked
					// up by tag when the id search fails.
					if (listView == null) {
						listView = (ListView) 
								mMainContainer.findViewWithTag("favourite_list");
					}
					
					if (listView != null) {
						FavouriteNumberListAdapter favouriteNumberListAdapter = (FavouriteNumberListAdapter) listView.getAdapter();
						favouriteNumberListAdapter.remove(favouriteNumber);
						favouriteNumberListAdapter.notifyDataSetChanged();
						if (favouriteNumberListAdapter.getCount() == 0) {
							loadMainView();
						}
					}
					
				}
				OptionDialog.hide();
				
			} else if (option.getWhichOption() == Options.OPTIONS_QUICK_PICK) { // Quick pick options
				// Quick-pick value 1 saves the row as a favourite, skipping it if the same numbers
				// already exist.
				if (option.getValue() == 1) {
					FavouriteNumber favouriteNumber = (FavouriteNumber) mListItem;
		    		AppSQLiteData db = new AppSQLiteData(MainActivity.this);
		    		db.open();
		    		if (!db.isFavouriteNumberExisted(favouriteNumber)) {
			    		boolean result = db.insertFavouriteNumber(favouriteNumber);
			    		if (result) {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.added_to_favourite), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		} else {
			    			Toast.makeText(
			    					getBaseContext(), 
			    					getBaseContext().getResources().getString(R.string.fail_to_add_to_favourite), 
			    					Toast.LENGTH_SHORT)
			    			.show();
			    		}
		    		} else {
		    			Toast.makeText(
		    					getBaseContext(), 
		    					getBaseContext().getResources().getString(R.string.already_is_favourite), 
		    					Toast.LENGTH_SHORT)
		    			.show();
		    		}
		    		db.close();
				} else if (option.getValue() == 2) {
					View quickPickView = mMainContainer.findViewById(R.id.quick_pick_layout);
					QuickPickLayout quickPickLayout = null;
					if (quickPickView != null) {
						quickPickLayout = ((QuickPickLayout) quickPickView.getTag());
					}
					quickPickLayout.generate(mListItemPosition);
					updateQuickPickMainView();
				} else if (option.getValue() == 3) {
					View quickPickView = mMainContainer.findViewById(R.id.quick_pick_layout);
					QuickPickLayout quickPickLayout = null;
					if (quickPickView != null) {
						quickPickLayout = ((QuickPickLayout) quickPickView.getTag());
					}
					quickPickLayout.remove(mListItemPosition);
					updateQuickPickMainView();
				}
				OptionDialog.hide();
			} else {
				OptionDialog.hide();
			}
		}
		
	}
	
	/**
	 * Supplies the two pages of the menu header: page 0 holds the next-draw fragment and page 1
	 * the last-draw fragment.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		final int NUM_PAGES = 2;
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch(position) {
			case 0:
				f = MenuNextDrawFragment.newInstance();
				break;
			case 1:
				f = MenuLastDrawFragment.newInstance();
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Each page is updated in place on notifyDataSetChanged; the base class answers
			// POSITION_UNCHANGED, so the fragment is kept rather than rebuilt.
			if (object instanceof UpdateableFragment) {
				((UpdateableFragment) object).update();
			}
			return super.getItemPosition(object);
		}
		
	}
	
	
	/**
	 * Local action that the receiver treats as new draw data.
	 */
	private static final String BROADCAST_ACTION = "com.cymevo.marksix.gcmbroadcast";
	
	// Receiver for GCM messages and registration status
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // The draw-data action shows the mask, then after 1000 ms reloads the data, works out the
        // bets, refreshes the menu and the draw-related screens, and hides the mask. The two
        // registration actions are received but do nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_ACTION)) {
                showLoadingMask();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppData.reloadData(context);
                        checkBetsResult();
                        refreshMenuView();
                        if (mCurrentMenuState == Menu.MENU_NEXT_DRAW ||
                            mCurrentMenuState == Menu.MENU_RECENT_DRAWS ||
                            mCurrentMenuState == Menu.MENU_RECENT_STATISTICS ||
                            mCurrentMenuState == Menu.MENU_BET_RECORDS) {
                            refreshMainView();
                        }
                        hideLoadingMask();
                    }
                }, 1000);
            } else if (intent.getAction().equals("RegistrationSuccess")) {
            } else if (intent.getAction().equals("RegistrationError")) {
            }
        }
	};
	/**
	 * Works out and saves the result of each bet not yet checked, so the bet screens and menu
	 * counts read stored results.
	 */
	public void checkBetsResult() {
		AppSQLiteData db = new AppSQLiteData(this);
		db.open();
		// Check win prize for all not checked bets and save result
		List<Bet> betList = db.getNotCheckedBets();
		for (int i = 0; i < betList.size(); i++) {
			Bet bet = betList.get(i);
			db.checkAndSaveBetResult(bet);
		}
		db.isAnyBetWonLastDraw();
		db.close();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setPagerControlView(int currentPageNo) {
		int totalPageNo = mPager.getAdapter().getCount();
		if (totalPageNo == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mPagerControlLeft.setAlpha(0.3f);
				mPagerControlRight.setAlpha(0.3f);
			} else {
				mPagerControlLeft.setVisibility(View.INVISIBLE);
				mPagerControlRight.setVisibility(View.INVISIBLE);
			}
		} else {
			if (currentPageNo == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mPagerControlLeft.setAlpha(0.3f);
					mPagerControlRight.setAlpha(1f);
				} else {
					mPagerControlLeft.setVisibility(View.INVISIBLE);
					mPagerControlRight.setVisibility(View.VISIBLE);
				}
			} else if (currentPageNo == totalPageNo - 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mPagerControlLeft.setAlpha(1f);
					mPagerControlRight.setAlpha(0.3f);
				} else {
					mPagerControlLeft.setVisibility(View.VISIBLE);
					mPagerControlRight.setVisibility(View.INVISIBLE);
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					mPagerControlLeft.setAlpha(1f);
					mPagerControlRight.setAlpha(1f);
				} else {
					mPagerControlLeft.setVisibility(View.VISIBLE);
					mPagerControlRight.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
