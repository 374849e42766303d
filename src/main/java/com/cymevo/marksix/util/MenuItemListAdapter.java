/*
 * Feeds MenuItem objects to a list view, drawing each row with its title, icon, an optional
 * notification icon or text badge, and a background that marks one selected position. Rows are
 * inflated once and then recycled through a ViewHolder kept in the view tag. The adapter's own
 * click listener comes from getOnItemClickListener and is meant to be set on the list view. It
 * forwards taps on clickable items to the Context when that implements MenuItemOnClickListener,
 * and it moves the highlight to selectable items.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.marksix.R;

import java.util.List;

public class MenuItemListAdapter extends ArrayAdapter<MenuItem> {

    private Context mContext;
    /**
     * This is the same list handed to the ArrayAdapter superclass, and getIndex searches it.
     */
    private List<MenuItem> mItems;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int mSelected = 0;
    private OnItemClickListener mOnItemClickListener;

    public class ViewHolder {
        public ViewGroup container;
        public TextView txtTitle;
        public ImageView imageIcon;
        public ImageView imageNotification;
        public TextView txtBadge;
    }

    public MenuItemListAdapter(Context context, int resourceId, List<MenuItem> items) {
        super(context, resourceId, items);
        mContext = context;
        mItems = items;

        mOnItemClickListener = new OnItemClickListener();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        MenuItem item = getItem(position);

        ViewHolder holder;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are looked up by id only when a new row is inflated; recycled rows reuse the views
        // stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_listitem, parent, false);
            holder = new ViewHolder();

            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.imageIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.imageNotification = (ImageView) convertView.findViewById(R.id.notification_icon);
            holder.txtBadge = (TextView) convertView.findViewById(R.id.badge);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(item.getTextResId());
        holder.imageIcon.setImageResource(item.getIconResId());

        // Every branch sets both notification views, because a recycled row may still show the
        // icon or badge of the item it displayed before.
        if (item.showNotificationRequired(mContext)) {
            if (item.getNotificationType() == MenuItem.ICON) {
                holder.imageNotification.setImageResource(item.getNotificationIconResId());
                holder.imageNotification.setVisibility(View.VISIBLE);
                holder.txtBadge.setVisibility(View.GONE);
            } else if (item.getNotificationType() == MenuItem.BADGE) {
                holder.imageNotification.setVisibility(View.GONE);
                holder.txtBadge.setText(item.getBadgeText(mContext));
                holder.txtBadge.setVisibility(View.VISIBLE);
            } else {
                holder.imageNotification.setImageBitmap(null);
                holder.imageNotification.setVisibility(View.GONE);
                holder.txtBadge.setText("");
                holder.txtBadge.setVisibility(View.GONE);
            }
        } else {
            holder.imageNotification.setImageBitmap(null);
            holder.imageNotification.setVisibility(View.GONE);
            holder.txtBadge.setText("");
            holder.txtBadge.setVisibility(View.GONE);
        }

        /* highlight selected item */
        if (position == mSelected) {
            // Only the row at mSelected gets the light overlay; every other row is reset to the
            // dark one, so recycled rows lose an old highlight.
            holder.container.setBackgroundResource(R.color.white_overlay_high_alpha);
        } else {
            holder.container.setBackgroundResource(R.color.black_overlay);
        }

        return convertView;
    }

    /**
     * Only the index changes here and no redraw is triggered, unlike a tap on a selectable item,
     * which also calls notifyDataSetChanged.
     */
    public void setSelected(int index) {
        mSelected = index;
    }

    public int getSelected() {
        return mSelected;
    }

    public int getIndex(MenuItem item) {
        return mItems.indexOf(item) - 1;
    }

    /**
     * Passes mSelected straight to getItem, so the index must be a valid position in the list.
     */
    public MenuItem getSelectedItem() {
        return getItem(mSelected);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItem menuItem = getItem(position);

            // Null or non-clickable items are ignored entirely: there is no callback and no change
            // to the highlight.
            if (menuItem != null && menuItem.isClickable()) {
                // The callback runs before mSelected changes, so inside it getSelected still
                // returns the previously highlighted position.
                if (mContext instanceof MenuItemOnClickListener) {
                    ((MenuItemOnClickListener) mContext).onMenuItemClick(menuItem);
                }

                if (menuItem.isSelectable()) {
                    mSelected = position;
                    notifyDataSetChanged();
                }
            }
        }
    }

    public interface MenuItemOnClickListener {
        void onMenuItemClick(MenuItem item);
    }

}
