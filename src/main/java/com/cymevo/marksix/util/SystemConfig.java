package com.cymevo.marksix.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen checks; each call asks SystemAdvisor afresh, so nothing is cached here.
 */
public class SystemConfig {

	/**
	 * Large and xlarge both count as large; normal alone is normal, so other groups match neither.
	 */
	public static boolean isLargeScreen(Context context) {
		int screenSizeGroup = SystemAdvisor.getScreenSizeGroup(context);
		return (screenSizeGroup == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSizeGroup == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static boolean isNormalScreen(Context context) {
		int screenSizeGroup = SystemAdvisor.getScreenSizeGroup(context);
		return screenSizeGroup == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}
	
	public static boolean isLandscape(Context context) {
		return (SystemAdvisor.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE);
	}

}
