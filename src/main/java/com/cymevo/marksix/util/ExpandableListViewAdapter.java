/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * texts. Group and child rows are plain TextViews built in code, with bold, larger text for
 * groups, and a view handed back for reuse is kept when it is a TextView. Ids are positions and
 * not stable, and no child can be selected.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are titles; each title keys its list of texts in the children map.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mGroups;
    /**
     * Keyed by the title string, so two groups with equal titles share one child list.
     */
    private HashMap<String, List<String>> mChildren;

    public ExpandableListViewAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry in the map counts as a group with no children, so the count is 0
        // instead of an exception.
        List<String> children = mChildren.get(mGroups.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group; for example, child 0 of every group has id 0,
        // and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups get 16sp text with 18dp padding, and children (below) get 14sp with 16dp.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView(16, 18);
        view.setTypeface(null, Typeface.BOLD);
        view.setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView(14, 16);
        view.setText((String) getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private TextView createTextView(int textSizeSp, int paddingDp) {
        // Converts dp to pixels with the display density. For example, 18dp at density 2.0 gives
        // 36px at the sides, and 36 / 2 = 18px at the top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
                mContext.getResources().getDisplayMetrics());
        TextView view = new TextView(mContext);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }
}
