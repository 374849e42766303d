package com.cymevo.marksix.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen checks; each call asks SystemAdvisor afresh, so nothing is cached here.
 */
public class SystemConfig {

	/**
	 * Groups 3 and 4 both count as large; group 2 alone is normal, so other groups match neither.
	 */
	public static boolean isLargeScreen(Context context) {
		int screenSizeGroup = SystemAdvisor.getScreenSizeGroup(context);
		return (screenSizeGroup == 3 || screenSizeGroup == 4);
	}

	public static boolean isNormalScreen(Context context) {
		int screenSizeGroup = SystemAdvisor.getScreenSizeGroup(context);
		return screenSizeGroup == 2;
	}
	
	public static boolean isLandscape(Context context) {
		return (SystemAdvisor.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE);
	}

}
