/*
 * Wraps a Google Play services location client to give one listener the device's last known
 * location, plus periodic updates if asked for, and gives up after a timeout. start first checks
 * that one of the two location permissions is granted, then connects the client and arms a
 * one-shot timer. onConnected reports the last location, requests updates if
 * setLocationRequestUpdates was called beforehand, and cancels the timer. If the connection does
 * not arrive in time, the timer task stops the client and posts onTimeout to the main thread with
 * the last location seen. stop removes updates and disconnects.
 */
package com.cymevo.marksix.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

public class LocationAdvisor
	implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

    private static final String TAG = "LocationAdvisor";

	public interface OnChangeListener {
		public void onLocationChanged(Location location);
		public void onTimeout(Location last);
	}

	private GoogleApiClient mGoogleApiClient;
	private Activity mActivity;
	private Location mLastLocation;
	private LocationRequest mLocationRequest;
	private boolean mRequestingLocationUpdates;
	
	private OnChangeListener mOnChangeListener;

	private Timer mTimerTimeout;
	/**
	 * Milliseconds before the timeout fires, passed straight to Timer.schedule; 15000 waits
	 * fifteen seconds after start.
	 */
	private long mTimeout = 15000;

	private class LocationListenerTimeout
		extends TimerTask {

		/**
		 * Runs on the Timer's own thread, not the main thread, which is why the listener call is
		 * posted through a Handler on the activity's main looper.
		 */
		@Override
		public void run() {
			Log.d(TAG, "LocationListenerTimeout");
			stop();
			// The one-shot timer's thread ends once it has fired
			if (mTimerTimeout != null) {
				mTimerTimeout.cancel();
				mTimerTimeout = null;
			}
			if (mOnChangeListener != null) {
				Handler handler = new Handler(mActivity.getMainLooper());
		        handler.post(new Runnable () {
					@Override
		            public void run () {
						// Checked again because the listener may be replaced or cleared between
						// the post and the run.
						if (mOnChangeListener != null) {
							mOnChangeListener.onTimeout(mLastLocation);
						}
		            }
		        });
			}
		}
	}
	
	/**
	 * The fused provider calls this for each update requested in onConnected; the fix is stored so
	 * a later timeout can report it.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		if (mOnChangeListener != null) {
			mOnChangeListener.onLocationChanged(mLastLocation);
		}			
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.ACCESS_COARSE_LOCATION)
			== PackageManager.PERMISSION_GRANTED ||
			ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.ACCESS_FINE_LOCATION)
			== PackageManager.PERMISSION_GRANTED) {
			// This can be null when the provider has no fix yet, and it is passed to the listener
			// unchecked.
			mLastLocation =
				LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mOnChangeListener != null) {
				mOnChangeListener.onLocationChanged(mLastLocation);
			}			
			// Updates can only be requested once the client is connected
			if (mRequestingLocationUpdates &&
				mLocationRequest != null) {
				LocationServices.FusedLocationApi.requestLocationUpdates(
					mGoogleApiClient, mLocationRequest, this);
			}
		}
		// The timer is cancelled whether or not a permission was granted, so any successful
		// connection stops the timeout.
		if (mTimerTimeout != null) {
			mTimerTimeout.cancel();
			mTimerTimeout = null;
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
	}
	
	public LocationAdvisor(Activity activity) {
		super();
		
		mActivity = activity;
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		}
		mRequestingLocationUpdates = false;
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}
	
	public void setTimeout(long timeout) {
		mTimeout = timeout;
	}
	
	public Location getLastLocation() {
		return mLastLocation;
	}
	
	/**
	 * Updates are only requested once the next start has connected, not on this call.
	 */
	public void setLocationRequestUpdates(int priority, long interval, long fastestInterval) {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(priority);
		mLocationRequest.setInterval(interval);
		mLocationRequest.setFastestInterval(fastestInterval);
		mRequestingLocationUpdates = true;
	}
	
	public void removeLocationRequestUpdates() {
		mLocationRequest = null;
		mRequestingLocationUpdates = false;
	}
	
	public void start() {
		mLastLocation = null;
		
		// Without either permission, only the system permission request is made (code 0): nothing
		// connects and no timeout is armed, so start must be called again after the user answers.
		if (ContextCompat.checkSelfPermission(mActivity,
			Manifest.permission.ACCESS_COARSE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.ACCESS_FINE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
				mActivity,
				new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION },
				0);
		}
		else {
			// A client still connected from an earlier start would not report again.
			stop();
			
			mGoogleApiClient.connect();
			
			// An earlier start's timeout is cancelled, so only one timeout is armed.
			if (mTimerTimeout != null) {
				mTimerTimeout.cancel();
			}
			mTimerTimeout = new Timer();
			mTimerTimeout.schedule(new LocationListenerTimeout(), mTimeout);
		}
	}
	
	public void stop() {
		if (mGoogleApiClient.isConnected()) {
			if (mRequestingLocationUpdates &&
				mLocationRequest != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);			
			}
			mGoogleApiClient.disconnect();
		}
	}
}
