/*
 * Shows an About screen. Its body is an expandable list, built at runtime from pairs of string
 * resources, with the tokens APP_NAME, COMPANY_NAME and VERSION_NAME filled in. The back button
 * and a right swipe both close it with the reverse of the entry slide animation. An AdController
 * is set up and bound in onCreate, follows onPause and onResume, and is rebuilt on configuration
 * changes. Every touch goes to the view hierarchy first and then to the swipe listener, whose
 * answer becomes the return value.
 */
package com.cymevo.marksix;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevo.marksix.util.ExpandableListViewAdapter;
import com.cymevo.marksix.widget.AdController;
import com.cymevo.marksix.widget.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutActivity extends FragmentActivity {
    private static String TAG = "AboutActivity";
    private RelativeLayout mMainContainer = null;
    private OnSwipeTouchListener mSwipeListener = null;
    private ViewGroup mAdContainer = null;
    private AdController mAdController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the inflated views and any later getString calls show
        // the saved locale.
        UserPreference.loadLocale(this);

        setContentView(R.layout.activity_next_level);

        // Both containers must be found before loadContent and the ad binding below, since those
        // add views into them.
        mMainContainer = (RelativeLayout) findViewById(R.id.main_container);
        mAdContainer = (ViewGroup) findViewById(R.id.adview);

        View mBackButton = findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setNavigationTitle(R.string.menu_item_about);

        loadContent();

        // Paired with the transition in onBackPressed, which uses the matching enter and exit
        // animations in reverse.
        overridePendingTransition(R.anim.backview_enter, R.anim.frontview_exit);

        // Must exist before any touch arrives, because dispatchTouchEvent calls it on every event
        // without a null check.
        mSwipeListener = new OnSwipeTouchListener(this) {
            @Override
            public boolean onSwipeRight() {
                onBackPressed();
                return true;
            }
        };

        // setup runs before bindTo, the same order that onConfigurationChanged repeats when it
        // rebuilds the ad view.
        mAdController = new AdController(this);
        mAdController.setup();
        mAdController.bindTo(mAdContainer);
    }

    @Override
    public void onBackPressed() {
        // The transition is set right after finish so that closing plays the reverse of the
        // opening animation.
        finish();
        overridePendingTransition(R.anim.frontview_enter, R.anim.backview_exit);
    }

    @Override
    public void onPause() {
        super.onPause();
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
        Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.ball_gold);

        // Rebuilds the ad view for the new configuration: pause, drop the old views, set up again
        // with the ball_gold image and the arguments 1000 and 5000, then bind and resume.
        mAdController.pause();
        mAdContainer.removeAllViews();
        mAdController.setup();
        mAdController.setupSLAdView(defaultImage, null, 1000, 5000);
        mAdController.bindTo(mAdContainer);
        mAdController.resume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hierarchy's own result is dropped. The event counts as consumed only if the swipe
        // listener says so.
        super.dispatchTouchEvent(ev);
        return mSwipeListener.onTouchEvent(ev);
    }

    /**
     * Two overloads: one takes literal text, the other a string resource id resolved in the
     * current locale.
     */
    public void setNavigationTitle(String title) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(title);
    }

    public void setNavigationTitle(int titleResId) {
        TextView view = (TextView) findViewById(R.id.navigation_title);
        view.setText(titleResId);
    }

    /**
     * Each MAP row becomes one group. Column 0 is the title resource, and every later column
     * becomes one child line of text.
     */
    private void loadContent() {
        String APP_NAME = getString(R.string.app_name);
        String COMPANY_NAME = getString(R.string.company_name);
        // Stays empty when the package lookup fails, so the VERSION_NAME token is then replaced
        // with no text.
        String VERSION_NAME = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_NAME = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
        int[][] MAP = {
                {R.string.about_app_title,
                        R.string.about_app_content},

                {R.string.about_disclaimer_title,
                        R.string.about_disclaimer_content},

                {R.string.about_play_responibly_title,
                        R.string.about_play_responibly_content},

                {R.string.privacy_policy,
                        R.string.empty},
        };
        List<String> groups = new ArrayList<>();
        // Keyed by the title text, so two rows whose titles resolve to the same string would leave
        // only the last row's children.
        HashMap<String, List<String>> childs = new HashMap<>();
        for (int i = 0; i < MAP.length; i++ ) {
            List<String> tmpChilds = new ArrayList<>();
            String title = getString(MAP[i][0]);
            for (int j = 1; j < MAP[i].length; j++) {
                String content = getString(MAP[i][j]);
                // Plain text replacement of every occurrence, so each token is filled in wherever
                // it appears in the content string.
                content = content.replace("APP_NAME", APP_NAME);
                content = content.replace("COMPANY_NAME", COMPANY_NAME);
                content = content.replace("VERSION_NAME", VERSION_NAME);

                tmpChilds.add(content);
            }
            groups.add(title);
            childs.put(title, tmpChilds);
        }
        ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(this, groups, childs);

        // Built in code with no selector colour, divider or group arrow, then given the id
        // R.id.list before it is added to the container.
        ExpandableListView list = new ExpandableListView(this);
        list.setAdapter(adapter);
        list.setSelector(android.R.color.transparent);
        list.setDivider(null);
        list.setGroupIndicator(null);
        list.setId(R.id.list);
        // The first group, the app description row, starts expanded.
        list.expandGroup(0);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ExpandableListViewAdapter adapter = (ExpandableListViewAdapter) parent.getExpandableListAdapter();
                String group = (String) adapter.getGroup(groupPosition);
                boolean handled = false;

                // Matched by displayed title in the current locale. Returning false for every
                // other group keeps the normal expand and collapse behaviour.
                if (group.equals(getString(R.string.privacy_policy))) {
                    Log.d(TAG, "privacy_policy on click");
                    // Hands the policy page URL to whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/marksix/privacy_policy.html"));
                    startActivity(intent);
                    handled = true;
                }

                return handled;
            }
        });

        mMainContainer.addView(list);
    }
}
