package com.cymevo.marksix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Lays out every row at full height; a quarter of Integer.MAX_VALUE keeps the size clear of a
 * MeasureSpec's mode bits.
 */
public class ExpandableHeightGridView
	extends GridView {

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with an unbounded height so every row shows inside lists and scroll views.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
