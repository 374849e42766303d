package com.cymevo.marksix.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cymevo.marksix.R;

import java.util.List;

public class AdController {

    enum AdSource {
        ADMOB,
        MAIN_SERVER
    }

    public static final String AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_AD_SOURCE = "ad_source";

    private Context mContext;
    private SLAdView mSLAdView;
    private AdView mAdView;
    private AdSource mAdSource;

    /**
     * \brief AdController constructor
     * \brief Initialise the controller with the supplied context
     * \brief The default ad display is set to ADMOB
     *
     * @param context The context for the controller
     */
    public AdController(Context context) {
        mContext = context;
        setAdSource();
    }

    /**
     * \brief setAdSource
     * \brief Internal method, set the default ad source
     * \brief The method will read the shared preferences, KEY_AD_SOURCE
     *        value and set the ad source to the corresponding enum value
     */
    private void setAdSource() {

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        if (pref.contains(KEY_AD_SOURCE)) {
            // The stored int is used as an index into values(), so reordering or removing enum
            // constants changes which source an existing preference maps to, or throws if out of
            // range.
            mAdSource = AdSource.values()[pref.getInt(KEY_AD_SOURCE, AdSource.ADMOB.ordinal())];
        } else {
            // First run: persist ADMOB so later launches take the stored branch.
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_AD_SOURCE, AdSource.ADMOB.ordinal());
            editor.apply();
            mAdSource = AdSource.ADMOB;
        }
    }

    /**
     * \brief setAdSource
     * \brief Set which ad source for the controller to display, either ADMOB
     *        or MAIN_SERVER
     *
     * @param adSource The ad source
     */
    public void setAdSource(AdSource adSource) {
        // Null is ignored here, leaving both the preference and mAdSource unchanged.
        if ((adSource == AdSource.ADMOB) || (adSource == AdSource.MAIN_SERVER)) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(mContext);

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_AD_SOURCE, adSource.ordinal());
            editor.apply();

            mAdSource = adSource;
        }
    }

    /**
     * \brief restart
     * \brief Restart the controller
     */
    public void restart() {
        // Pausing first stops the old views before setup replaces them; the new views are only
        // resumed after being created.
        this.pause();
        // The old views leave their container, so they are not kept beside the new ones
        if (mAdView != null && mAdView.getParent() != null) ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        if (mSLAdView != null && mSLAdView.getParent() != null) ((ViewGroup) mSLAdView.getParent()).removeView(mSLAdView);
        this.setup();
        this.resume();
    }

    /**
     * \brief setup
     * \brief Pre-load the ad view, depending on whether the ad source is set
     *        to ADMOB or MAIN_SERVER
     */
    public void setup() {
        // Exactly one of mAdView and mSLAdView is non-null after setup, so bindTo, pause and
        // resume act on the current source only.
        if (mAdSource == AdSource.ADMOB) {

            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(mContext);

            mSLAdView = null;

            mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            // A stored ad unit id takes precedence over the resource value; the resource is only
            // the fallback and is written back on first use.
            if (pref.contains(AD_UNIT_ID)) {
                mAdView.setAdUnitId(pref.getString(AD_UNIT_ID, mContext.getResources().getString(R.string.ad_unit_id)));
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(AD_UNIT_ID, mContext.getString(R.string.ad_unit_id));
                editor.apply();
                mAdView.setAdUnitId(mContext.getResources().getString(R.string.ad_unit_id));
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else if (mAdSource == AdSource.MAIN_SERVER) {

            // The SLAdView is created empty; setupSLAdView must be called to give it images and
            // timing.
            mAdView = null;
            mSLAdView = new SLAdView(mContext);
        }
    }

    /**
     * \brief setupSLAdView
     * \brief If the mSLAdView is defined, load the view with data
     *
     * @param defaultImage The default image to show if no new images available
     * @param ad The list of ads
     * @param delay The delay before showing first ad
     * @param period The interval between ad changes
     */
    public void setupSLAdView(Drawable defaultImage, List<SLAd> ad, int delay, int period) {
        // Does nothing unless setup ran with MAIN_SERVER as the source.
        if (mSLAdView != null) {
            mSLAdView.setDefaultImage(defaultImage);
            mSLAdView.loadAd(ad);

            mSLAdView.setDelay(delay);
            mSLAdView.setPeriod(period);
        }
    }

    /**
     * \brief getSLAdView
     * \brief Get the SLAdView object
     *
     * @return Returns the SLAdView object
     */
    public SLAdView getSLAdView() {
        return mSLAdView;
    }

    /**
     * \brief bindTo
     * \brief Assign the ad view to the supplied container
     *
     * @param container Any view group type
     */
    public void bindTo(ViewGroup container) {

        // Adds without removing earlier children; restart has already taken out the old ad views.
        if (mAdView != null) container.addView(mAdView);
        if (mSLAdView != null) container.addView(mSLAdView);

    }

    /**
     * \brief resume
     * \brief Resume running ad
     */
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        if (mSLAdView != null) {
            mSLAdView.resume();
        }
    }

    /**
     * \brief pause
     * \brief Pause running ad
     */
    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mSLAdView != null) {
            mSLAdView.pause();
        }
    }

}
