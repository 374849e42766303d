/*
 * Holds one betting branch's names and addresses in three language variants, its location data,
 * area and district ids, and an optional distance. It renders itself as a list row for
 * BranchListAdapter. The adapter calls getViewType and getView for each row, and getView reuses
 * the ViewHolder kept in a recycled view's tag. The distance stays -1, meaning unknown, until
 * setDistance is called. compareTo orders branches by that distance, nearest first. The text shown
 * follows UserPreference.mLocale, and the colours follow the area id, both read at bind time.
 */
package com.cymevo.marksix.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.HexaTextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class Branch implements BranchListItem, Comparable<Object> {
    private int mId;
    private String mNameZh = "";
    private String mNameEn = "";
    private String mNameCn = "";
    private String mAddressZh = "";
    private String mAddressEn = "";
    private String mAddressCn = "";
    private String mLatlng = "";
    private GeoMeasure.GridReference mGridRef;
    /**
     * -1 is the "no distance" marker. hasDistanceAttribute and compareTo test for this exact
     * value, so a real distance of -1 would be treated as missing.
     */
    private double mDistance = -1;
    private int mAreaId;
    private int mDistrictId;

    /**
     * This constructor leaves mGridRef null and mDistrictId at 0, so getGridReference returns null
     * for branches built this way.
     */
    public Branch(int id,
                  String nameZh,
                  String nameEn,
                  String nameCn,
                  String addressZh,
                  String addressEn,
                  String addressCn,
                  String latlng,
                  int areaId) {
        mId = id;
        mNameZh = nameZh;
        mNameEn = nameEn;
        mNameCn = nameCn;
        mAddressZh = addressZh;
        mAddressEn = addressEn;
        mAddressCn = addressCn;
        mLatlng = latlng;
        mAreaId = areaId;
    }

    public Branch(int id,
                  String nameZh,
                  String nameEn,
                  String nameCn,
                  String addressZh,
                  String addressEn,
                  String addressCn,
                  String latlng,
                  int grid_ref1,
                  int grid_ref2,
                  int areaId,
                  int districtId) {
        mId = id;
        mNameZh = nameZh;
        mNameEn = nameEn;
        mNameCn = nameCn;
        mAddressZh = addressZh;
        mAddressEn = addressEn;
        mAddressCn = addressCn;
        mLatlng = latlng;

        // Only the second constructor builds a grid reference, from its two integer parts.
        mGridRef = new GeoMeasure.GridReference();
        mGridRef.gref1 = grid_ref1;
        mGridRef.gref2 = grid_ref2;
        mAreaId = areaId;

        mDistrictId = districtId;
    }

    public int getId() {
        return mId;
    }

    /**
     * The locale is lower-cased with English rules before comparing. For example, "EN" gives the
     * English name, "cn" gives mNameCn, and any other value falls back to mNameZh.
     */
    public String getName(String locale) {
        String name = "";

        if (locale.toLowerCase(Locale.ENGLISH).equals("cn"))
            name = mNameCn;
        else
        if (locale.toLowerCase(Locale.ENGLISH).equals("en"))
            name = mNameEn;
        else
            name = mNameZh;

        return name;
    }

    /**
     * Chooses the address with the same locale mapping as getName.
     */
    public String getAddress(String locale) {
        String address = "";

        if (locale.toLowerCase(Locale.ENGLISH).equals("cn"))
            address = mAddressCn;
        else
        if (locale.toLowerCase(Locale.ENGLISH).equals("en"))
            address = mAddressEn;
        else
            address = mAddressZh;

        return address;
    }

    public String getLatlng() {
        return mLatlng;
    }

    public GeoMeasure.GridReference getGridReference() {
        return mGridRef;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public int getDistrictId() {
        return mDistrictId;
    }

    public boolean hasDistanceAttribute() {
        return (mDistance != -1);
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getDistance() {
        return mDistance;
    }

    @Override
    public int getViewType() {
        // Always returns the list-item type, so the adapter only ever passes this method a
        // recycled view of this same row layout.
        return BranchListAdapter.RowType.LIST_ITEM.ordinal();
    }


    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        final Resources res = inflater.getContext().getResources();

        if (convertView == null) {
            v = inflater.inflate(R.layout.branch_listitem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.container = (ViewGroup)v.findViewById(R.id.container);
            viewHolder.titleContainer = (ViewGroup)v.findViewById(R.id.title_container);
            viewHolder.contentContainer = (ViewGroup)v.findViewById(R.id.content_container);
            viewHolder.txtName = (HexaTextView)v.findViewById(R.id.name);
            viewHolder.txtAddress = (TextView)v.findViewById(R.id.address);
            viewHolder.txtDistance = (TextView)v.findViewById(R.id.distance);

            //Define initial look of txtName
            viewHolder.txtName.setStrokeWidth(1);
            viewHolder.txtName.setStrokeColor(ContextCompat.getColor(inflater.getContext(), R.color.blue));
            viewHolder.txtName.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
            viewHolder.txtName.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.blue));
            viewHolder.txtName.setOverlay(
                    new int[] {
                            ContextCompat.getColor(inflater.getContext(), R.color.white_overlay),
                            ContextCompat.getColor(inflater.getContext(), R.color.grey_overlay_high_alpha),
                            ContextCompat.getColor(inflater.getContext(), R.color.white_overlay)},
                    new float[] {0.0f, .6f, 1.0f});

            viewHolder.txtName.showOverlay(true);

            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder)v.getTag();
        }

        // The locale is read on each bind, so a language change shows the next time the row is
        // bound.
        viewHolder.txtName.setText(getName(UserPreference.mLocale));
        viewHolder.txtAddress.setText(getAddress(UserPreference.mLocale));
        viewHolder.txtAddress.bringToFront();
        // Each bringToFront call moves its view to the end of its parent's child order. Views
        // moved later draw above views moved earlier in the same parent.
        viewHolder.txtName.bringToFront();
        viewHolder.titleContainer.bringToFront();

        if (hasDistanceAttribute()) {
            // The distance is formatted with thousands grouping and no decimals, then the meter
            // unit is appended. For example, 1234.6 becomes "1,235" followed by a space and
            // R.string.meter_unit.
            final DecimalFormat dForm = new DecimalFormat("#,##0");
            viewHolder.txtDistance.setText(dForm.format(mDistance) + " " + res.getString(R.string.meter_unit));

        } else {
            // Cleared so that a recycled row does not keep another branch's distance.
            viewHolder.txtDistance.setText("");
        }

        // Area 1 is blue, area 2 is red, and areas 3 and 4 are green. The colour is applied to the
        // name's text, its stroke and the content background.
        if (mAreaId == 1) {
            final int color = ContextCompat.getColor(inflater.getContext(), R.color.blue);

            viewHolder.txtName.setTextColor(color);
            viewHolder.txtName.setStrokeColor(color);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_blue);

        } else if (mAreaId == 2) {
            final int color = ContextCompat.getColor(inflater.getContext(), R.color.red);

            viewHolder.txtName.setTextColor(color);
            viewHolder.txtName.setStrokeColor(color);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_red);

        } else if (mAreaId == 3 || mAreaId == 4) {
            final int color = ContextCompat.getColor(inflater.getContext(), R.color.green);

            viewHolder.txtName.setTextColor(color);
            viewHolder.txtName.setStrokeColor(color);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_green);
        }

        return v;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        int comp = 0;
        // Any argument that is not a Branch throws ClassCastException here. Two equal distances,
        // or two missing distances, compare as 0.
        Branch item = (Branch)another;

        // A branch with no distance (-1) sorts after every branch that has one
        if (this.mDistance != -1 && item.mDistance != -1) {
            if (this.mDistance < item.mDistance) {
                comp = -1;
            }
            else if (this.mDistance > item.mDistance) {
                comp = 1;
            }
        }
        else if (this.mDistance != -1) {
            comp = -1;
        }
        else if (item.mDistance != -1) {
            comp = 1;
        }
        return comp;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips the lookups.
     */
    public class ViewHolder {
        public ViewGroup container;
        public ViewGroup titleContainer;
        public ViewGroup contentContainer;
        public HexaTextView txtName;
        public TextView txtAddress;
        public TextView txtDistance;
    }
}
