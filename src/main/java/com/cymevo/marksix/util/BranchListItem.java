/*
 * Contract for branch list rows: each row reports its view type and builds its own view.
 */
package com.cymevo.marksix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface BranchListItem {
    int getViewType();
    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
