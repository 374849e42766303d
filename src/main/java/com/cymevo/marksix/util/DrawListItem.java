/*
 * Row contract: each item gives its view type and builds its own row view.
 */
package com.cymevo.marksix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DrawListItem {
    int getViewType();
    View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
}
