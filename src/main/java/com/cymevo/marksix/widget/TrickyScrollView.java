/*
 * A ScrollView whose automatic scrolling to bring a focused or requested child rectangle on screen
 * can be switched off. Until then it scrolls as a plain ScrollView does.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

public class TrickyScrollView
	extends ScrollView {

	private boolean mAutoScrollEnabled = true;

	public TrickyScrollView(Context context) {
		super(context);
	}

	public void setAutoScrollEnabled(boolean enabled) {
		mAutoScrollEnabled = enabled;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Without auto scroll a focused child is not brought into view.
		if (!mAutoScrollEnabled) {
			return 0;
		}
		return super.computeScrollDeltaToGetChildRectOnScreen(rect);
	}
}
