/*
 * Binds FavouriteNumber rows to list-item views that show each row's bet-method label and its
 * numbers as ball grids. getView inflates a row only when no recycled view is given, caches the
 * child views in a ViewHolder kept in the view's tag, then resets adapters, visibility and minimum
 * heights for one of two layouts: separate banker and leg grids, or one grid of selected numbers.
 * The adapter's click and long-click listeners resolve the tapped item and pass it to the Context
 * when that Context implements the matching callback interface.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.ExpandableHeightGridView;

import java.util.List;

public class FavouriteNumberListAdapter extends ArrayAdapter<FavouriteNumber> {

  /**
   * Used for inflation and resources, and tested by the item listeners for the callback
   * interfaces, so it is the only receiver of item callbacks.
   */
  private Context mContext;

  public FavouriteNumberListAdapter(Context context, int resourceId, List<FavouriteNumber> rows) {
    super(context, resourceId, rows);
    this.mContext = context;
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    FavouriteNumber favouriteNumber = getItem(position);
    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ViewHolder holder;
    // Without a recycled view, inflate the row and look up its children once; a reused view's
    // holder still carries the state of the item it showed last.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.favourite_number_listitem, parent, false);
      holder = new ViewHolder();
      holder.container = (ViewGroup) convertView.findViewById(R.id.container);
      holder.txtBetMethod = (TextView) convertView.findViewById(R.id.bet_method);
      holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
      holder.bankerContainerParent = (FrameLayout) convertView.findViewById(R.id.banker_container_parent);
      holder.legContainerParent = (FrameLayout) convertView.findViewById(R.id.leg_container_parent);
      holder.bankerContainer = (ExpandableHeightGridView) convertView.findViewById(R.id.banker_container);
      holder.legContainer = (ExpandableHeightGridView) convertView.findViewById(R.id.leg_container);
      holder.loading = (ProgressBar) convertView.findViewById(R.id.loading);

      // Non-focusable, non-clickable, disabled grids leave focus and touches to the row, so the
      // list's item click and long click still fire over the balls.
      holder.bankerContainer.setFocusable(false);
      holder.bankerContainer.setFocusableInTouchMode(false);
      holder.bankerContainer.setClickable(false);
      holder.bankerContainer.setEnabled(false);

      holder.legContainer.setFocusable(false);
      holder.legContainer.setFocusableInTouchMode(false);
      holder.legContainer.setClickable(false);
      holder.legContainer.setEnabled(false);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.txtBetMethod.setText(favouriteNumber.getBetMethodResId());
    // Any locale other than "en" gets fake-bold text at 90% horizontal scale.
    if (!UserPreference.mLocale.equals("en")) {
      holder.txtBetMethod.getPaint().setFakeBoldText(true);
      holder.txtBetMethod.setTextScaleX(0.9f);
    }

    int numColumn = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
    // bet method 4 shows bankers and legs separately
    if (favouriteNumber.getBetMethod() == FavouriteNumber.BANKER_LEG) {
      NumberBallListAdapter bankerAdapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, favouriteNumber.getBanker(), true);
      holder.bankerContainer.setAdapter(bankerAdapter);
      holder.bankerContainer.setNumColumns(numColumn);
      holder.bankerContainer.setVisibility(View.VISIBLE);
      holder.bankerContainerParent.setVisibility(View.VISIBLE);
      // Each branch sets every visibility, adapter and minimum height the other branch changes,
      // because a recycled row may last have been bound the other way; here the non-banker minimum
      // height is cleared to 0.
      holder.bankerContainerParent.setMinimumHeight(0);

      NumberBallListAdapter legAdapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, favouriteNumber.getLeg());
      holder.legContainer.setAdapter(legAdapter);
      holder.legContainer.setNumColumns(numColumn);
      holder.legContainer.setVisibility(View.VISIBLE);
      holder.legContainerParent.setVisibility(View.VISIBLE);
      holder.legContainerParent.setMinimumHeight(0);

    } else {
      int minimumHeight = mContext.getResources().getDimensionPixelSize(R.dimen.draw_result_height);
      holder.bankerContainerParent.setVisibility(View.GONE);
      holder.bankerContainer.setVisibility(View.GONE);
      // The hidden banker grid drops its adapter so it no longer holds balls from an earlier
      // banker-leg binding.
      holder.bankerContainer.setAdapter(null);

      NumberBallListAdapter legAdapter = new NumberBallListAdapter(mContext, R.layout.number_ball_listitem, favouriteNumber.getSelected());
      holder.legContainer.setAdapter(legAdapter);
      // SINGLE bets use a fixed 6 columns; other non-banker methods use the resource count.
      holder.legContainer.setNumColumns(favouriteNumber.getBetMethod() == FavouriteNumber.SINGLE ? 6 : numColumn);
      holder.legContainer.setVisibility(View.VISIBLE);
      holder.legContainerParent.setVisibility(View.VISIBLE);
      holder.legContainerParent.setMinimumHeight(minimumHeight);
    }

    // INVISIBLE, unlike GONE, keeps the spinner's space, so the row layout does not shift.
    holder.loading.setVisibility(View.INVISIBLE);

    return convertView;
  }

  /**
   * Builds a new listener on each call; it resolves positions through getItem, so attach it to the
   * list this adapter feeds.
   */
  public OnItemClickListener getOnItemClickListener() {
    return new OnItemClickListener();
  }

  public OnItemLongClickListener getOnItemLongClickListener() {
    return new OnItemLongClickListener();
  }

  public class ViewHolder {
    public ViewGroup container;
    public TextView txtBetMethod;
    public LinearLayout contentContainer;
    public FrameLayout bankerContainerParent;
    public FrameLayout legContainerParent;
    public ExpandableHeightGridView bankerContainer;
    public ExpandableHeightGridView legContainer;
    public ProgressBar loading;
  }

  public interface FavouriteNumberOnClickListener {
    void onFavouriteNumberItemClick(FavouriteNumber item);
  }

  public class OnItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      FavouriteNumber item = getItem(position);
      if (mContext instanceof FavouriteNumberOnClickListener) {
        ((FavouriteNumberOnClickListener) mContext).onFavouriteNumberItemClick(item);
      }
    }
  }

  public interface FavouriteNumberOnLongClickListener {
    void onFavouriteNumberItemLongClick(FavouriteNumber item);
  }

  public class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      FavouriteNumber item = getItem(position);
      // True only when the Context took the long press; false tells the AdapterView the event was
      // not consumed.
      boolean handled = false;
      if (mContext instanceof FavouriteNumberOnLongClickListener) {
        ((FavouriteNumberOnLongClickListener) mContext).onFavouriteNumberItemLongClick(item);
        handled = true;
      }
      return handled;
    }
  }
}
