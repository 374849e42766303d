/*
 * Lists draw rows, letting each DrawListItem choose its view type and build its own view. A
 * private copy of the initial items stays fixed while DrawPrizeFilter clears and refills the
 * displayed list, so each filter run starts from the full set. Non-empty text keeps only
 * bet-result draws with winnings, and empty text restores everything. After results are published,
 * a context that implements DrawPrizeFilterListener receives the matched count.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymevo.marksix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawListAdapter extends ArrayAdapter<DrawListItem> {
    /**
     * View type ids are these ordinals, so every item's getViewType must return a value below the
     * four counted by getViewTypeCount.
     */
    public enum RowType {
        NEXT_DRAW_ITEM, LAST_DRAW_ITEM, DRAW_ITEM, BET_RESULT
    }
    public interface DrawPrizeFilterListener {
        void resultsPublished(int numDrawsMatched);
    }
    private Context mContext;
    private List<DrawListItem> mItems;
    private Filter mFilter;

    public DrawListAdapter(Context context, int resourceId, List<DrawListItem> items) {
        super(context, resourceId, items);
        mContext = context;
        mItems = new ArrayList<>();
        synchronized(this) {
            mItems.addAll(items);
        }
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        DrawListItem item = getItem(position);
        // A missing item falls back to the plain draw row type.
        return (item != null) ? item.getViewType() : RowType.DRAW_ITEM.ordinal();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater mInflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        DrawListItem item = getItem(position);
        return (item != null) ? item.getView(mInflater, convertView, parent) : convertView;
    }

    /**
     * Builds one number ball tagged "result_" plus the number, e.g. "result_7". The small,
     * undecorated ball gets a quarter of its size as padding on every side (e.g. 40 px gives 10
     * px); no padding is set here for the large ball.
     */
    static public View createResultNumberBallView(ViewGroup parent, Context context, int resultNumber, boolean noDecoration) {
        LayoutInflater mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        int ballDimension = context.getResources().getDimensionPixelSize(
                noDecoration ? R.dimen.ball_dimension_small : R.dimen.ball_dimension_large);
        View result = mInflater.inflate(R.layout.number_ball_listitem, parent, false);
        result.setTag("result_" + String.valueOf(resultNumber));
        ImageView imageView = (ImageView) result.findViewById(R.id.ball);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ballDimension, ballDimension);
        imageView.setLayoutParams(layoutParams);
        if (noDecoration) {
            int drawablePadding = ballDimension / 4;
            imageView.setPadding(drawablePadding, drawablePadding, drawablePadding, drawablePadding);
        }

        return result;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        // Created once and reused for every later filter call.
        if (mFilter == null) {
            mFilter = new DrawPrizeFilter();
        }
        return mFilter;
    }
    private class DrawPrizeFilter extends Filter {
        /**
         * Stays −1 until a non-empty query runs. Empty queries leave it unchanged, so the listener
         * then gets the last count or −1.
         */
        private int mNumDrawsMatched = -1;
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Only whether the text is empty matters; its content is not otherwise read.
            CharSequence lcs = charSequence.toString().toLowerCase(Locale.ENGLISH);
            FilterResults result = new FilterResults();
            if (lcs.toString().length() > 0) {
                List<DrawListItem> filtered = new ArrayList<>();
                List<DrawListItem> lItems = new ArrayList<>();
                synchronized (this) {
                  lItems.addAll(mItems);
                }
                int size = lItems.size();
                for (int i = 0; i < size; i++) {
                    DrawListItem item = lItems.get(i);
                    if (item instanceof Draw) {
                        Draw draw = (Draw) item;
                        if (draw.getRowType() == RowType.BET_RESULT) {
                            // This runs on the filter's worker thread; analyzeBet is called only
                            // when isBetAnalyzed reports false.
                            if (!draw.isBetAnalyzed()) {
                                draw.analyzeBet();
                            }
                            // Draws with no DrawPrizeWinningUnit, or with zero winning units, are
                            // dropped.
                            if (draw.getDrawPrizeWinningUnit() != null && draw.getDrawPrizeWinningUnit().getTotalWinningUnit() > 0) {
                                filtered.add(item);
                            }
                        }
                    }
                }
                mNumDrawsMatched = filtered.size();
                result.count = filtered.size();
                result.values = filtered;
            } else {
                List<DrawListItem> lItems;
                synchronized (this) {
                    lItems = new ArrayList<>();
                    lItems.addAll(mItems);
                }
                result.count = lItems.size();
                result.values = lItems;
            }

            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<DrawListItem> filtered = (List<DrawListItem>) filterResults.values;
            // The adapter's list is emptied and refilled item by item from the results; a null
            // value list leaves it empty.
            notifyDataSetChanged();
            clear();
            if (filtered != null) {
                int size = filtered.size();
                for (int i = 0; i < size; i++) {
                    add(filtered.get(i));
                }
            }
            notifyDataSetInvalidated();
            // The listener is the context only when it implements the interface; otherwise the
            // count is not passed on.
            if (mContext instanceof DrawListAdapter.DrawPrizeFilterListener) {
                ((DrawListAdapter.DrawPrizeFilterListener) mContext).resultsPublished(mNumDrawsMatched);
            }

        }
    }
}
