/*
 * Adapts MenuSubItem objects for a list view, drawing each one as a HexaTextView label whose
 * colours and overlay style show whether it is the selected row. Rows are inflated once and reused
 * through a ViewHolder in the view tag. The click listener, from getOnItemClickListener, hands
 * taps on clickable items to the Context when that implements MenuSubItemOnClickListener. For
 * selectable items it then moves the selection and redraws.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cymevo.marksix.R;
import com.cymevo.marksix.widget.HexaTextView;

import java.util.List;

public class MenuSubItemListAdapter extends ArrayAdapter<MenuSubItem> {

    private Context mContext;
    /**
     * Starts at -1, so no row is highlighted until a tap or setSelected; clearSelected returns to
     * this state.
     */
    private int mSelected = -1;
    private OnItemClickListener mOnItemClickListener;

    public class ViewHolder {
        public ViewGroup container;
        public HexaTextView txtLabel;
    }

    public MenuSubItemListAdapter(Context context, int resourceId, List<MenuSubItem> items) {
        super(context, resourceId, items);
        mContext = context;

        mOnItemClickListener = new OnItemClickListener();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        MenuSubItem item = getItem(position);

        ViewHolder holder;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_sub_listitem, parent, false);
            holder = new ViewHolder();

            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtLabel = (HexaTextView) convertView.findViewById(R.id.label);
            // Set only at inflation, so every label, recycled or new, keeps a zero stroke.
            holder.txtLabel.setStrokeWidth(0);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text comes from MenuSubItem.getText, which fills in the item's format argument when
        // one is set.
        holder.txtLabel.setText(item.getText(mContext));

        /* highlight if selected */
        if (position == mSelected) {
            holder.txtLabel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue));
            holder.txtLabel.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.txtLabel.showOverlay(true);
            holder.txtLabel.setOverlayDiagonal(false);
            // The options indicator appears only on the selected row, and only when that item has
            // options; unselected rows always hide it, so recycled rows don't keep it.
            if (item.hasOptions()) {
                holder.txtLabel.showOptionsIndicator(true);
            } else {
                holder.txtLabel.showOptionsIndicator(false);
            }
        } else {
            holder.txtLabel.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            holder.txtLabel.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            holder.txtLabel.showOptionsIndicator(false);
            holder.txtLabel.showOverlay(true);
            holder.txtLabel.setOverlayDiagonal(true);
        }

        return convertView;
    }

    /**
     * After this call, getSelectedItem must not be used until a valid index is set again, because
     * it would pass -1 straight to getItem.
     */
    public void clearSelected() {
        mSelected = -1;
    }

    public void setSelected(int index) {
        mSelected = index;
    }

    public int getSelected() {
        return mSelected;
    }

    public MenuSubItem getSelectedItem() {
        return getItem(mSelected);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuSubItem menuSubItem = getItem(position);

            if (menuSubItem != null && menuSubItem.isClickable()) {
                if (mContext instanceof MenuSubItemOnClickListener) {
                    ((MenuSubItemOnClickListener) mContext).onMenuSubItemClick(menuSubItem);
                }

                if (menuSubItem.isSelectable()) {
                    // The selection changes only after the callback, so the listener still sees
                    // the previous getSelected value.
                    mSelected = position;
                    notifyDataSetChanged();
                }
            }
        }
    }

    public interface MenuSubItemOnClickListener {
        void onMenuSubItemClick(MenuSubItem subItem);
    }

}
