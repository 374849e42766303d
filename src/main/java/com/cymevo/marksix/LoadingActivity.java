/*
 * Splash screen that loads stored data, then after one second either syncs with the server or, if
 * offline, opens the main screen when a next draw is stored and otherwise quits with a warning.
 * Sync tasks report through onSyncStart and onSyncComplete(String), each with a key. A 500 ms
 * timer shows a percentage while draws download. When the last key completes, the data is reloaded
 * and the main screen opens only if the database holds a draw.
 */
package com.cymevo.marksix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.widget.InternetAdvisor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";

	private TextView mIndicator;
	private Handler mHandler;
	private Timer mTimer;
	/**
	 * Keys of sync tasks still running; when the list becomes empty, onSyncComplete(true) runs.
	 */
	private List<String> mSyncKey;
	private boolean mSyncDraws = false;
	/**
	 * Expected number of draws, set through setTotalNumDrawsToSync; while it is 0 the timer shows
	 * no progress.
	 */
	private int mTotalNumDraws = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		UserPreference.init(this);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mIndicator.setVisibility(View.GONE);

		mTotalNumDraws = 0;
		
		//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		AppData.reloadData(this);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(InternetAdvisor.isInternetConnected(LoadingActivity.this)){
					sync();
				}else{
					if(AppData.mNextDraw != null){
						startMainActivity();
					}else{
						Toast.makeText(LoadingActivity.this, R.string.warning_no_internet, Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}
		}, 1000);
	}
	
	@Override
	public void onBackPressed() {
		//do nothing while loading
	}
	
	public void setTotalNumDrawsToSync(int totalDraws){
		mTotalNumDraws = totalDraws;
	}
		
	public void startMainActivity(){
		// Stops the progress timer so it no longer posts updates once this activity finishes.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mSyncDraws){
			mIndicator.setVisibility(View.VISIBLE);
			mIndicator.setText("complete");
		}
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void sync(){
		if(InternetAdvisor.isInternetConnected(this)){
			AppServer appServer = new AppServer(this);
			// reqconf is issued before sync on the same AppServer.
			appServer.reqconf();
			appServer.sync();
		}
		
	}
	
	/**
	 * @param changed true if the data changed and AppData must be reloaded
	 */
	public void onSyncComplete(boolean changed){
		
		if(changed){
			//data updated, need to reload the AppData
			AppData.reloadData(this);
		}
		// A first run whose sync failed has no draw for the main screen to show
		AppSQLiteData sqlData = new AppSQLiteData(this);
		sqlData.open();
		int numDraws = sqlData.getNumOfDraws();
		sqlData.close();
		if(numDraws == 0){
			Toast.makeText(this, R.string.warning_fail_to_connect_server, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		startMainActivity();
		
	}
	
	public void onSyncStart(String key){
		if(mSyncKey == null){
			mSyncKey = new ArrayList<String>();
		}
				
		mSyncKey.add(key);
		
		// Only the first started task creates the timer; later keys just join the list.
		if(mTimer == null)
		{
			mTimer = new Timer();
			mHandler = new Handler();
			
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							//draw is syching
							if(mTotalNumDraws > 0){
								mSyncDraws = true;						
								
								AppSQLiteData sqlData = new AppSQLiteData(LoadingActivity.this);
								sqlData.open();
								int numDrawsInDB = sqlData.getNumOfDraws();
								sqlData.close();
								
								// Progress is the stored draw count as a percentage of the
								// expected total, capped at 100. For example, 350 of 1400 draws
								// shows 25%.
								int progress = (numDrawsInDB*100)/mTotalNumDraws;
								if(progress > 100)
									progress = 100;
								
								mIndicator.setVisibility(View.VISIBLE);
								mIndicator.setText(String.valueOf(progress)+"%");
							}
						}
					});
				}
			}, 0, 500);
		}
		
	}
	
	public void onSyncComplete(String key){
		// An unknown key is ignored. The list empties only after every started key has completed.
		if(mSyncKey.contains(key)){
			mSyncKey.remove(key);
		}
		
		if(mSyncKey.isEmpty()){
			onSyncComplete(true);
		}
		
	}

}
