/*
 * Feeds a list view with BranchListItem rows and lets each item inflate and bind its own view. The
 * adapter reports each item's view type, so a recycled view only goes to an item of the same kind.
 * Sections passed to setSections are kept for subclasses to use. Row clicks go through one
 * listener created in the constructor, which the caller attaches to the list and which forwards to
 * MainActivity when that is the context.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cymevo.marksix.MainActivity;

import java.util.List;

public class BranchListAdapter extends ArrayAdapter<BranchListItem> {
    public enum RowType {
        LIST_ITEM,
        HEADER_ITEM
    }

    private Context mContext;
    /**
     * Holds the same list passed to the constructor, which getList returns.
     */
    private List<BranchListItem> mItems;
    protected DistrictIndex[] mSections;

    private OnItemClickListener mOnItemClickListener;

    public BranchListAdapter(Context context, int textViewResourceId, List<BranchListItem> items) {
        super(context, textViewResourceId, items);
        mContext = context;
        mItems = items;

        mOnItemClickListener = new OnItemClickListener();
    }

    @Override
    public int getViewTypeCount() {
        // Two types, one per RowType constant. getItemViewType must return an ordinal below this
        // count.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        BranchListItem item = getItem(position);
        // A null item falls back to the list-item type.
        return ((item != null) ? item.getViewType() : RowType.LIST_ITEM.ordinal());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final BranchListItem item = getItem(position);

        // The row is built by the item itself. The recycled convertView matches the type that
        // getItemViewType reported for this position.
        return item.getView(mInflater, convertView, parent);
    }

    public void setSections(DistrictIndex[] sections) {
        mSections = sections;
    }

    public List<BranchListItem> getList() {
        return mItems;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final BranchListItem item = getItem(position);

            // Forwards only when the context is MainActivity, and passes the adapter, the item and
            // the position.
            if(mContext instanceof MainActivity) {
                ((MainActivity)mContext).onBranchListItemClick(BranchListAdapter.this, item, position);
            }
        }
    }
}
