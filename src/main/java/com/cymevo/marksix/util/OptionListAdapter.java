/*
 * Lists Options.Option entries by their detailed text and gives the one row at the selected
 * position a light overlay background. Every other row gets a dark one. A row tap is handed on to
 * the context, but only if that context implements OptionOnClickListener. The adapter can also
 * hold one view for callers, which it never reads itself.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymevo.marksix.R;

import java.util.List;

public class OptionListAdapter extends ArrayAdapter<Options.Option> {
	private Context mContext;
	/**
	 * Position to highlight; -1 means no row matches, so none is highlighted.
	 */
	private int mSelected = -1;
	private View mAttachedView;
	public OptionListAdapter(Context context, int textViewResourceId, List<Options.Option> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Options.Option option = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// Each new row keeps its looked-up children in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_sub_option_listitem, parent, false);
			holder = new ViewHolder();
			holder.container = (ViewGroup)convertView.findViewById(R.id.container);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.txtTitle.setText(option.getDetailedText(mContext));
		// Both branches set a background because a recycled row may still carry the highlight from
		// another position.
		if (position == mSelected)
			holder.container.setBackgroundResource(R.color.white_overlay_high_alpha);
		else
			holder.container.setBackgroundResource(R.color.black_overlay);

		return convertView;
	}
	
	/**
	 * Stores a view for callers to fetch later with getAttachedView.
	 */
	public void attachToView(View v) {
		mAttachedView = v;
	}
	
	public View getAttachedView() {
		return mAttachedView;
	}

	public void clearSelected() {
		mSelected = -1;
	}

	public void setSelected(int pos) {
		mSelected = pos;
	}
	
	public int getSelected() {
		return mSelected;
	}
	
	/**
	 * Looks up the item at the stored selected position.
	 */
	public Options.Option getSelectedItem() {
		return getItem(mSelected);
	}
	
	/**
	 * Returns a new listener object on each call, each bound to this adapter.
	 */
	public OnItemClickListener getOnItemClickListener() {
		return new OnItemClickListener();
	}

	public class ViewHolder {
		public ViewGroup container;
		public TextView txtTitle;
	}
	
	public interface OptionOnClickListener {
		public void onOptionClick(OptionListAdapter adapter, Options.Option option);
	}

	public class OnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Options.Option o = OptionListAdapter.this.getItem(position);
			// If the context does not implement the interface, the tap is silently ignored.
			if (o != null && mContext instanceof OptionOnClickListener) {
				((OptionOnClickListener)mContext).onOptionClick(OptionListAdapter.this, o);
			}
		}
	}
}
