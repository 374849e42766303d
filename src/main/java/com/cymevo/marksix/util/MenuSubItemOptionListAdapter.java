/*
 * Lists the MenuSubItemOption choices of one sub-item, showing each option's detailed text and
 * highlighting the row at the selected index. Unlike the other menu adapters, its click listener
 * never changes the selection. It only passes the tapped option to the Context when that
 * implements MenuSubItemOptionOnClickListener, so the highlight moves only through setSelected or
 * clearSelected.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymevo.marksix.R;

import java.util.List;

public class MenuSubItemOptionListAdapter extends ArrayAdapter<MenuSubItem.MenuSubItemOption> {

    private Context mContext;
    /**
     * Starts at 0, so the first option is highlighted until setSelected or clearSelected changes
     * it; -1 highlights no row.
     */
    private int mSelected = 0;
    private OnItemClickListener mOnItemClickListener;

    public class ViewHolder {
        public ViewGroup container;
        public TextView txtTitle;
    }

    public MenuSubItemOptionListAdapter(Context context, int resourceId, List<MenuSubItem.MenuSubItemOption> items) {
        super(context, resourceId, items);
        mContext = context;

        mOnItemClickListener = new OnItemClickListener();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        MenuSubItem.MenuSubItemOption item = getItem(position);

        ViewHolder holder;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_sub_option_listitem, parent, false);
            holder = new ViewHolder();

            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses the detailed text, which is the same as the short text when the option was built
        // with the four-argument constructor.
        holder.txtTitle.setText(item.getDetailedText(mContext));

        /* highlight selected value */
        if (position == mSelected) {
            holder.container.setBackgroundResource(R.color.white_overlay_high_alpha);
        } else {
            holder.container.setBackgroundResource(R.color.black_overlay);
        }

        return convertView;
    }

    public void clearSelected() {
        mSelected = -1;
    }

    public void setSelected(int index) {
        mSelected = index;
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * Passes mSelected to getItem unchecked, so this holds only while mSelected is a real
     * position, not after clearSelected.
     */
    public MenuSubItem.MenuSubItemOption getSelectedItem() {
        return getItem(mSelected);
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuSubItem.MenuSubItemOption optionItem = getItem(position);

            // There is no clickable check here: any non-null option is reported, and the highlight
            // stays where it was.
            if (optionItem != null) {
                if (mContext instanceof MenuSubItemOptionOnClickListener) {
                    ((MenuSubItemOptionOnClickListener) mContext).onMenuSubItemOptionClick(optionItem);
                }
            }
        }
    }

    public interface MenuSubItemOptionOnClickListener {
        void onMenuSubItemOptionClick(MenuSubItem.MenuSubItemOption item);
    }

}
