/*
 * Maps a ball number or a negative group code to a drawable, a string resource or a group code.
 * getBallColorGroup sorts positive numbers into red, blue or green by a digit formula, and
 * getBallNumberGroup sorts them into bands of ten. getBallImage accepts either kind of input and
 * caches each result in a static map that all callers share.
 */
package com.cymevo.marksix.util;

import android.util.SparseIntArray;

import com.cymevo.marksix.R;

public class Ball {
	
	/**
	 * Cache from ball number or group code to drawable id; SparseIntArray.get returns 0 for a
	 * missing key, so 0 also means not cached.
	 */
	private static SparseIntArray mMap = new SparseIntArray();
	
	public static int getBallImage (int ball) {
		int ballImage = 0;
		// An input whose image is 0, such as ball 0 or an unknown negative code, never counts as
		// cached and is worked out again on each call.
		if (mMap.get(ball) != 0) {
			ballImage = mMap.get(ball);
		} else {
			if (ball > 0) {
				int colorGroup = getBallColorGroup(ball);
				if (colorGroup == BallGroup.RED_BALL) {
					ballImage = R.drawable.ball_red;
				} else if (colorGroup == BallGroup.BLUE_BALL) {
					ballImage = R.drawable.ball_blue;
				} else if (colorGroup == BallGroup.GREEN_BALL) {
					ballImage = R.drawable.ball_green;
				}
			} else if (ball < 0) {
				// Negative input is a BallGroup code; the number bands reuse the three colour
				// images.
				switch (ball) {
				case BallGroup.RED_BALL:
					ballImage = R.drawable.ball_red;
					break;
				case BallGroup.BLUE_BALL:
					ballImage = R.drawable.ball_blue;
					break;
				case BallGroup.GREEN_BALL:
					ballImage = R.drawable.ball_green;
					break;
				case BallGroup.ONES:
					ballImage = R.drawable.ball_red;
					break;
				case BallGroup.THIRTIES:
					ballImage = R.drawable.ball_red;
					break;
				case BallGroup.TENS:
					ballImage = R.drawable.ball_blue;
					break;
				case BallGroup.FORTIES:
					ballImage = R.drawable.ball_blue;
					break;
				case BallGroup.TWENTIES:
					ballImage = R.drawable.ball_green;
					break;
				default:
					break;
				}
			}
			mMap.put(ball, ballImage);
		}
		return ballImage;
	}

	public static int getBallTextResId (int ball) {
		// Returns -1 for positive ball numbers and for any code not listed below.
		int resId = -1;
		switch (ball) {
		case BallGroup.RED_BALL:
			resId = R.string.ball_red;
			break;
		case BallGroup.BLUE_BALL:
			resId = R.string.ball_blue;
			break;
		case BallGroup.GREEN_BALL:
			resId = R.string.ball_green;
			break;
		case BallGroup.ONES:
			resId = R.string.ball_ones;
			break;
		case BallGroup.THIRTIES:
			resId = R.string.ball_thirties;
			break;
		case BallGroup.TENS:
			resId = R.string.ball_tens;
			break;
		case BallGroup.FORTIES:
			resId = R.string.ball_forties;
			break;
		case BallGroup.TWENTIES:
			resId = R.string.ball_twenties;
			break;
		default:
			break;
		}
		return resId;
	}
	
	// get the color of the ball based on its number
	public static int getBallColorGroup (int ball) {
		int group = 0;
		// Example: ball 21 gives tens 2 and ones 1; ones is smaller, so (1 - 2 + 12) % 6 = 5,
		// which maps to green. Ball 10 takes the zero branch: (11 - 1) % 6 = 4, blue. Ball 22
		// reaches the last branch: (0 + 12) % 6 = 0, green.
		int ball_group = ball / 10;
		int ball_ones = ball % 10;
		if (ball_ones > ball_group) {
			group = (ball_ones - ball_group) % 6;
		} else if (ball_ones == 0) {
			group = (11 - ball_group) % 6;
		} else {  // < ball_group
			group = (ball_ones - ball_group + 12) % 6;
		}
		
		switch (group) {
		case 0:
		case 5:
			group = BallGroup.GREEN_BALL;
			break;
		case 1:
		case 2:
			group = BallGroup.RED_BALL;
			break;
		case 3:
		case 4:
			group = BallGroup.BLUE_BALL;
			break;
		default:
			group = 0;
			break;				
		}
		return group;
	}
	
	public static int getBallNumberGroup (int ball) {
		int group = 0;
		int ball_group = ball / 10;
		// Bands come from ball / 10, so 0-9 is ONES up to 40-49 for FORTIES; any other band
		// returns 0.
		switch (ball_group) {
		case 0:
			group = BallGroup.ONES;
			break;
		case 1:
			group = BallGroup.TENS;
			break;
		case 2:
			group = BallGroup.TWENTIES;
			break;
		case 3:
			group = BallGroup.THIRTIES;
			break;
		case 4:
			group = BallGroup.FORTIES;
			break;				
		default:
			break;
		}	
		return group;
	}
	
	public static class BallGroup {
		/**
		 * Group codes are negative so that getBallImage can tell them apart from positive ball
		 * numbers passed in the same int argument.
		 */
		static final int RED_BALL = -1;
		static final int BLUE_BALL = -2;
		static final int GREEN_BALL = -3;
		static final int ONES = -5;
		static final int TENS = -6;
		static final int TWENTIES = -7;
		static final int THIRTIES = -8;
		static final int FORTIES = -9;
	}
}
