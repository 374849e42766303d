package com.cymevo.marksix.widget;

import android.view.View;

/**
 * Selection hooks take the row view and a color so one implementation can style any row.
 */
public interface IndexableListViewItem {
	void setSelection(View view, int color);
	void clearSelection(View view, int color);
}
