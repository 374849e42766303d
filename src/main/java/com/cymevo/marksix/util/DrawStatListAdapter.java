/*
 * Binds each DrawStat section to a list row that holds a styled title and a grid of numbers. A row
 * is inflated and its title styled once, then its child views are cached in a ViewHolder stored as
 * the view's tag, and recycled rows skip straight to binding. Each bind sets the title, reads the
 * column count from the section's integer resource, and gives the grid a new
 * DrawStatNumberListAdapter set to the section's display mode.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.widget.ExpandableHeightGridView;
import com.cymevo.marksix.widget.HexaTextView;

import java.util.List;

public class DrawStatListAdapter extends ArrayAdapter<DrawStatCollection.DrawStat> {
    private Context mContext;

    /**
     * The context is kept for inflating views and for reading colours and resources on every bind.
     */
    public DrawStatListAdapter(Context context, int resourceId, List<DrawStatCollection.DrawStat> items) {
        super(context, resourceId, items);
        mContext = context;
    }

    public class ViewHolder {
        public ViewGroup container;
        public HexaTextView txtTitle;
        public TextView txtAdditionalDetail;
        public FrameLayout contentContainer;
        public ExpandableHeightGridView statContainer;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        DrawStatCollection.DrawStat drawStat = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.draw_stat_listitem, parent, false);

            holder = new ViewHolder();
            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtTitle = (HexaTextView) convertView.findViewById(R.id.title);
            holder.txtAdditionalDetail = (TextView)convertView.findViewById(R.id.additional_detail);
            holder.contentContainer = (FrameLayout) convertView.findViewById(R.id.content_container);
            holder.statContainer = (ExpandableHeightGridView) convertView.findViewById(R.id.stat_container);

            // Turning off focus and clicks on the inner grid keeps it from taking focus and
            // touches away from the list row.
            holder.statContainer.setFocusable(false);
            holder.statContainer.setFocusableInTouchMode(false);
            holder.statContainer.setClickable(false);
            holder.statContainer.setEnabled(false);

            // Title styling runs only when a row is inflated; recycled rows keep it. The overlay
            // blends white, gold and white at positions 0, 0.6 and 1.
            holder.txtTitle.setStrokeWidth(1);
            holder.txtTitle.setStrokeColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            holder.txtTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            holder.txtTitle.setOverlay(new int[]{
                            ContextCompat.getColor(mContext, R.color.white_overlay),
                            ContextCompat.getColor(mContext, R.color.gold_overlay_high_alpha),
                            ContextCompat.getColor(mContext, R.color.white_overlay)},
                    new float[]{0f, 0.6f, 1f}
            );
            holder.txtTitle.showOverlay(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtTitle.setText(drawStat.getTitleResId());
        // The detail text is raised first and the title last, so the title ends up topmost.
        holder.txtAdditionalDetail.bringToFront();
        holder.txtTitle.bringToFront();

        // Column counts come from integer resources, so they can differ by device configuration.
        int numColumns = mContext.getResources().getInteger(drawStat.getNumOfColumnResId());
        // A fresh adapter is built on every bind, and setMode runs before it is attached, so the
        // grid's first layout already uses the section's mode.
        DrawStatNumberListAdapter adapter = new DrawStatNumberListAdapter(mContext, R.layout.draw_stat_number_listitem, drawStat.getList());
        adapter.setMode(drawStat.getListMode());
        holder.statContainer.setAdapter(adapter);
        holder.statContainer.setNumColumns(numColumns);

        return convertView;
    }
}
