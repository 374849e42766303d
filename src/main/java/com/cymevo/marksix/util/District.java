/*
 * Represents one district as a header row in the branch list, holding names in three languages and
 * an area id that picks its colour scheme. getView builds or recycles a row through ViewHolder,
 * sets the name for UserPreference.mLocale, then colours the row via setViewByAreaId. setSelection
 * repaints the same holder with the goldenrod scheme (area id −1), and clearSelection restores the
 * district's own area colours.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.IndexableListViewItem;

import java.util.Locale;

public class District implements BranchListItem, IndexableListViewItem {
    private int mId;
    private String mNameZh = "";
    private String mNameEn = "";
    private String mNameCn = "";
    private int mAreaId;
    public District(int id, String zh, String en, String cn, int areaId) {
        mId = id;
        mNameZh = zh;
        mNameEn = en;
        mNameCn = cn;
        mAreaId = areaId;
    }
    public int getId() {
        return mId;
    }
    public String getName(String locale) {
        // Compares the locale case-insensitively: "cn" and "en" pick those names and any other
        // value falls back to mNameZh. The locale must not be null.
        return (locale.toLowerCase(Locale.US).equals("cn")) ? mNameCn :
                (locale.toLowerCase(Locale.US).equals("en") ? mNameEn : mNameZh);
    }
    public int getAreaId() {
        return mAreaId;
    }
    @Override
    public int getViewType() {
        // Every district reports the header row type's ordinal, whatever its area.
        return BranchListAdapter.RowType.HEADER_ITEM.ordinal();
    }
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;
        District.ViewHolder holder;
        // A view is inflated only when nothing is recycled. A recycled view must already carry a
        // District.ViewHolder in its tag, or the cast fails.
        if (convertView == null) {
            view = inflater.inflate(R.layout.district_listitem, parent, false);
            holder = new District.ViewHolder();
            holder.container = (ViewGroup) view.findViewById(R.id.container);
            holder.txtName = (TextView) view.findViewById(R.id.name);
            holder.mViewLine1 = view.findViewById(R.id.line1);
            holder.mViewLine2 = view.findViewById(R.id.line2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (District.ViewHolder) view.getTag();
        }
        // Name, colours and bold state are all set on every call, because a recycled row still
        // shows the previous district's values.
        holder.txtName.setText(getName(UserPreference.mLocale));
        setViewByAreaId(inflater.getContext(), holder, mAreaId);
        // Unlike getName, this comparison is exact, so only "en" turns fake bold off.
        if (!UserPreference.mLocale.equals("en")) {
            holder.txtName.getPaint().setFakeBoldText(true);
        } else {
            holder.txtName.getPaint().setFakeBoldText(false);
        }
        return view;
    }
    private void setViewByAreaId(Context context, ViewHolder holder, int areaId) {
        // Areas 1, 2, and 3 or 4 give blue, red and green text with matching dark and light lines
        // on a transparent background. Area −1 gives the goldenrod selection look. Any other id
        // changes nothing and leaves whatever colours the row had.
        if (areaId == 1) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            holder.txtName.setTextColor(ContextCompat.getColor(context, R.color.blue));
            holder.mViewLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_dark));
            holder.mViewLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_light));
        }
        else if (areaId == 2) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            holder.txtName.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.mViewLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.red_dark));
            holder.mViewLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.red_light));
        }
        else if (areaId == 3 || areaId == 4) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            holder.txtName.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.mViewLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.green_dark));
            holder.mViewLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.green_light));
        }
        else if (areaId == -1) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.palegoldenrod));
            holder.txtName.setTextColor(ContextCompat.getColor(context, R.color.goldenrod));
            holder.mViewLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.goldenrod_dark));
            holder.mViewLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.goldenrod_light));
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        View mViewLine1;
        View mViewLine2;
        TextView txtName;
        public ViewGroup container;
    }

    @Override
    public void setSelection(View rowView, int position) {
        // A null row is ignored; the row's tag must hold a District.ViewHolder.
        if (rowView != null) {
            District.ViewHolder holder = (District.ViewHolder) rowView.getTag();
            setViewByAreaId(rowView.getContext(), holder, -1);
        }
    }

    @Override
    public void clearSelection(View rowView, int position) {
        if (rowView != null) {
            District.ViewHolder holder = (District.ViewHolder) rowView.getTag();
            // Restores the colours for this district's own area, undoing setSelection.
            setViewByAreaId(rowView.getContext(), holder, mAreaId);
        }
    }
}
