/*
 * Rotates through a list of ads in an ImageSwitcher, fading between two ImageViews, and opens an
 * ad's click URL on tap. resume starts a Timer that, after the delay and then every period, sends
 * a refresh message to the nested handler. The handler shows the ad at the current index, advances
 * the index, and makes sure the next ad's image is cached or being downloaded. Images come from
 * the ad's in-memory bitmap first, then from the disk cache; otherwise the default image is shown
 * while a download runs. onMeasure sizes the view to a fixed aspect ratio, or to a fixed dp height
 * chosen by device type and orientation.
 */
package com.cymevo.marksix.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cymevo.marksix.R;
import com.cymevo.marksix.util.SystemAdvisor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SLAdView
	extends ImageSwitcher
	implements ViewSwitcher.ViewFactory {

	public static final int AD_HEIGHT_PHONE_PORTRAIT_DP = 50;
	public static final int AD_HEIGHT_PHONE_LANDSCAPE_DP = 50;
	public static final int AD_HEIGHT_TABLET_PORTRAIT_DP = 90;
	public static final int AD_HEIGHT_TABLET_LANDSCAPE_DP = 90;
	
	public static final int FIXED_HEIGHT = 1;
	public static final int FIXED_ASPECT_RATIO = 2;
	
	/**
	 * Built through Handler's no-argument constructor, so refresh messages are handled on the
	 * looper of the thread that created the view. It also holds the view's only rotation Timer and
	 * its downloader.
	 */
	static class SLAdViewController
		extends Handler {
		/**
		 * Message code shared by the timer task that posts refreshes and the switch in
		 * handleMessage.
		 */
		private final static int AD_REFRESH = 0xf0000000;

		private ImageDownloader mImageDownloader;
		private Timer mAdTimer;
		private WeakReference<Context> mReference;
		private SLAdView mView;
	    
        public SLAdViewController(Context context, SLAdView v) {
            mReference = new WeakReference<Context>(context);
            mView = v;
    		// The completion hook is left empty, so nothing here reacts when a download ends. A
    		// fetched image appears only when a later refresh reaches that ad.
    		mImageDownloader = new ImageDownloader(context, true) {
    			@Override
    			protected void onDownloaded(boolean succeeded, int numDownloaded) {
    			}    			
    		};
        }
        
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            	case AD_REFRESH:
            		    List<SLAd> ads;
                		int adIndex;
            		    SLAd curAd, nextAd;
            		    
                		ads = mView.getAd();
                		if (ads != null &&
                			ads.size() > 0) {
                			// The ad at the stored index is shown now, and the index then moves
                			// on. Example with three ads and index 2: ads[2] is shown, the index
                			// becomes (2+1)%3 = 0, and ads[0] is prefetched.
                			adIndex = mView.getAdIndex();
                			curAd = ads.get(adIndex);
                			setAdImage(mReference.get(), curAd, mView.getWidth(), mView.getHeight());
                			adIndex = (adIndex + 1) % ads.size();
                			nextAd = ads.get(adIndex);
                			mView.setAdIndex(adIndex);
                			
                			// The next ad is downloaded when its cache file is missing, or when
                			// the file exists but does not decode into a bitmap.
                			CacheImageFile cif =
                				new CacheImageFile(mReference.get(), nextAd.getCacheDirectory(), true);
                			if (!cif.exists(nextAd.getCacheFileKey())) {
                				mImageDownloader.download(nextAd);
                			}
                			else {
                				// Validate the cache file
                				Bitmap b = cif.getImage(nextAd.getCacheFileKey());
                				if (b == null) {
                					mImageDownloader.download(nextAd);
                				}
                			}
                		}
            		break;
            }
        }
        
        /**
         * Looks for the image in three places in turn: the bitmap held on the ad, then the cache
         * file decoded at the view's current size, then a download with the default image shown
         * meanwhile. A decoded bitmap is stored on the ad, so later rotations skip the cache read.
         */
        private void setAdImage(Context context, SLAd curAd, int width, int height) {
			CacheImageFile cif = new CacheImageFile(context, curAd.getCacheDirectory(), true);
    		Bitmap b = curAd.getImage();
    		if (b == null) {
    			if (cif.exists(curAd.getCacheFileKey())) {
    				b = cif.getImage(curAd.getCacheFileKey(), width, height);
    				if (b != null) {
    					curAd.setImage(b);
    					Drawable d = new BitmapDrawable(context.getResources(), b);
    					mView.setImageDrawable(d);
    					mView.clearFocus();
    				}
    				else {
    					// set with default image before downloading
    					setAdImageToDefault();
    					mImageDownloader.download(curAd);
    				}
    			}
    			else {
					// set with default image before downloading
    				setAdImageToDefault();
    				mImageDownloader.download(curAd);
    			}
    		}
    		else {
    			Drawable d = new BitmapDrawable(context.getResources(), b);
    			mView.setImageDrawable(d);
    			mView.clearFocus();
    		}
        }

        private void setAdImageToDefault() {
        	mView.setImageDrawable(mView.getDefaultImage());
        }
        
        public void resume() {
    		List<SLAd> ads;
    		SLAd curAd;
    		int adIndex;
    		
    		ads = mView.getAd();
    		if (ads != null &&
    			ads.size() > 0) {
    			// A timer that is already running is left alone, so repeated resume calls do not
    			// stack refresh schedules. With a null or empty list nothing starts, and resume
    			// has to be called again after loadAd.
    			if (mAdTimer == null) {
    				mAdTimer = new Timer();
    				// Post the refresh to this handler so it runs on its own thread
    				mAdTimer.scheduleAtFixedRate(new TimerTask() {
    					public void run() {
    						SLAdViewController.this.obtainMessage(AD_REFRESH).sendToTarget();
    					}
    				}, mView.getDelay(), mView.getPeriod());

        			// Only the current ad is fetched here, and only when its cache file is
        			// missing; an unreadable file is handled by setAdImage on the first refresh.
        			adIndex = mView.getAdIndex();
        			curAd = ads.get(adIndex);
        			CacheImageFile cif = new CacheImageFile(mReference.get(), curAd.getCacheDirectory(), true);
        			if (!cif.exists(curAd.getCacheFileKey())) {
        				mImageDownloader.download(curAd);
        			}
    			}
    		}
        }

        public void pause() {
        	if (mAdTimer != null) {
        		mAdTimer.cancel();
        		mAdTimer = null;
        	}
        }
	}
	
	private SLAdViewController mController;
	
	private Context mContext;
	private int mMode;
	private int mAspectRatioWidth;
	private int mAspectRatioHeight;
	private Drawable mDefaultImage;
	private List<SLAd> mAd = new ArrayList<SLAd>();
	private int mAdIndex = 0;
	/**
	 * Milliseconds before the first refresh and between refreshes, read only when resume creates
	 * the timer, so a change takes effect at the next resume after a pause.
	 */
	private int mDelay = 500;
	private int mPeriod = 5000;
	
	public SLAdView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mController = new SLAdViewController(context, this);
		mMode = FIXED_HEIGHT;
		mAspectRatioWidth = 1;
		mAspectRatioHeight = 1;
		mDefaultImage = null;
		setLayoutParams(new ViewGroup.LayoutParams(
	    	ViewGroup.LayoutParams.MATCH_PARENT,	// Width
	    	ViewGroup.LayoutParams.WRAP_CONTENT	// Height
		));
		setFactory(this);
		setBackgroundColor(Color.BLACK);
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
		
		// set Click events for the ad image
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored for an ad with a null or empty click URL, and a missing browser
				// activity is swallowed, so the tap then does nothing.
				if (mAd != null &&
					mAdIndex < mAd.size()) {
					SLAd ad = mAd.get(mAdIndex);
					if (ad.getClickedUrl() != null &&
						!ad.getClickedUrl().equals("")) {
						try {
							// A requested Activity is not found in the system if
							// you call startActivity(Intent)
							SystemAdvisor.browseUrl(mContext, ad.getClickedUrl());
						}
						catch(ActivityNotFoundException anfe) {
						}
					}
				}
			}
		});
	}
	
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public void setAspectRatio(int width, int height) {
		mAspectRatioWidth = width;
		mAspectRatioHeight = height;
	}
	
	public void setDefaultImage(Drawable defaultImage) {
		mDefaultImage = defaultImage;
		setImageDrawable(mDefaultImage);		
	}
	
	public void setDefaultImage(int resourceId) {
		mDefaultImage = ContextCompat.getDrawable(mContext, resourceId);
		setImageDrawable(mDefaultImage);		
	}
	
	private Drawable getDefaultImage() {
		return mDefaultImage;		
	}

	/**
	 * Starts the rotation again from the new list's first ad.
	 */
	public void loadAd(List<SLAd> ad) {
		mAd = ad;
		mAdIndex = 0;
	}
	
	public List<SLAd> getAd() {
		return mAd;
	}
	
	public void setDelay(int delay) {
		mDelay = delay;
	}
	
	private int getDelay() {
		return mDelay;
	}
	
	public void setPeriod(int period) {
		mPeriod = period;
	}
	
	private int getPeriod() {
		return mPeriod;		
	}
	
	public void setAdIndex(int adIndex) {
		mAdIndex = adIndex;
	}
	
	public int getAdIndex() {
		return mAdIndex;		
	}
	
	public int getAdSize() {
		return mAd.size();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example with a 2:1 ratio and bounds of 1000 by 400: the computed height 1000*1/2 = 500
		// exceeds 400, so the width shrinks to 400*2/1 = 800 and the view measures 800 by 400.
		// Integer division truncates.
		if (mMode == FIXED_ASPECT_RATIO) {
	        // Fit the configured aspect ratio within the given bounds
	        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
	        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
	        int calculatedHeight = (originalWidth * mAspectRatioHeight / mAspectRatioWidth);
	
	        int finalWidth, finalHeight;
	        if (calculatedHeight > originalHeight)
	        {
	            finalWidth = (originalHeight * mAspectRatioWidth / mAspectRatioHeight);
	            finalHeight = originalHeight;
	        } else
	        {
	            finalWidth = originalWidth;
	            finalHeight = calculatedHeight;
	        }
	        super.onMeasure(
	        	MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
	        	MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	    }
		else {
			// Any mode other than FIXED_ASPECT_RATIO comes here. The dp height is scaled by
			// display density, so 90 dp at density 2.0 gives 180 px, and the int cast drops any
			// fraction.
			boolean bIsTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
			boolean bIsPortrait =
				(SystemAdvisor.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT);
			int height;
			if (bIsPortrait) {
				if (bIsTablet) {
					height = AD_HEIGHT_TABLET_PORTRAIT_DP;
				}
				else {
					height = AD_HEIGHT_PHONE_PORTRAIT_DP;
				}
			}
			else {
				if (bIsTablet) {
					height = AD_HEIGHT_TABLET_LANDSCAPE_DP;
				}
				else {
					height = AD_HEIGHT_PHONE_LANDSCAPE_DP;
				}
			}
			super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(
					(int)(height * getResources().getDisplayMetrics().density),
					MeasureSpec.EXACTLY));
		}
	}
	
	public void resume() {
		mController.resume();
	}

	public void pause() {
		mController.pause();
	}

	/**
	 * ImageSwitcher builds the children it swaps between through this factory; FIT_CENTER keeps
	 * the whole ad visible inside the measured box.
	 */
	@Override
	public View makeView() {
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundResource(android.R.color.transparent);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
