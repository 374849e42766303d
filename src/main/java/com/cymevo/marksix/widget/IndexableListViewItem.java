package com.cymevo.marksix.widget;

import android.view.View;

/**
 * Selection hooks take the row view and its list position so one implementation can style any row.
 */
public interface IndexableListViewItem {
	void setSelection(View view, int position);
	void clearSelection(View view, int position);
}
