/*
 * Binds a list of Bet objects to list rows that show a title, unit bet, total amount, a draws-left
 * stamp, a win stamp and grids of number balls. getView reuses a recycled row through the
 * ViewHolder kept in its tag. It then restyles every state-dependent view for the current bet,
 * because a recycled row still carries the previous bet's look. Each bind builds new
 * NumberBallListAdapter instances for the grids. Clicks and long clicks go through listener
 * objects made once in the constructor, which pass the tapped Bet to the hosting context when it
 * implements the matching callback interface.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.ExpandableHeightGridView;
import com.cymevo.marksix.widget.HexaTextView;

import java.util.List;

/**
 * Each row is inflated from R.layout.bet_listitem. The two inner listener classes are non-static,
 * so they read items through this adapter's getItem.
 */
public class BetListAdapter extends ArrayAdapter<Bet> {
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Callback that the hosting Context implements to receive a tapped bet. If the context does
     * not implement it, taps are ignored.
     */
    public interface BetOnClickListener {
        public void onBetItemClick(Bet bet);
    }

    /**
     * Callback that the hosting Context implements to receive a long-pressed bet. Implementing it
     * also makes the long press count as consumed.
     */
    public interface BetOnLongClickListener {
        public void onBetItemLongClick(Bet bet);
    }

    /**
     * Both listener instances are created once and reused. Callers fetch them with the getters and
     * attach them to the list view, because the adapter does not attach them itself.
     */
    public BetListAdapter(Context context, int textViewResourceId, List<Bet> items) {
        super(context, textViewResourceId, items);
        mContext = context;

        mOnItemClickListener = new OnItemClickListener();
        mOnItemLongClickListener = new OnItemLongClickListener();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        // Looked up before the inflate-or-reuse branch, so both new and recycled rows bind the
        // same Bet.
        final Bet item = getItem(position);

        final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Only a freshly inflated row does the findViewById lookups and the one-time title
        // styling. The ViewHolder is stored as the view's tag so that later binds can skip both.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.bet_listitem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.container = (ViewGroup)v.findViewById(R.id.container);
            viewHolder.txtTitle = (HexaTextView)v.findViewById(R.id.title);
            viewHolder.txtAdditionalDetail = (TextView)v.findViewById(R.id.additional_detail);
            viewHolder.contentContainer = (LinearLayout)v.findViewById(R.id.content_container);
            viewHolder.bankerContainerParent = (FrameLayout)v.findViewById(R.id.banker_container_parent);
            viewHolder.legContainerParent = (FrameLayout)v.findViewById(R.id.leg_container_parent);
            viewHolder.bankerContainer = (ExpandableHeightGridView)v.findViewById(R.id.banker_container);
            viewHolder.legContainer = (ExpandableHeightGridView)v.findViewById(R.id.leg_container);
            viewHolder.txtUnitBet = (TextView)v.findViewById(R.id.unit_bet);
            viewHolder.txtUnitBetLabel = (TextView)v.findViewById(R.id.unit_bet_label);
            viewHolder.txtTotalAmount = (TextView)v.findViewById(R.id.total_amount);
            viewHolder.txtTotalAmountLabel = (TextView)v.findViewById(R.id.total_amount_label);
            viewHolder.txtBetDrawsRemainStatus = (TextView)v.findViewById(R.id.bet_draws_remain_status);
            viewHolder.txtBetPrizeStatus = (TextView)v.findViewById(R.id.bet_prize_status);

            //Handled clicks from listItem
            viewHolder.bankerContainer.setFocusable(false);
            viewHolder.bankerContainer.setFocusableInTouchMode(false);
            viewHolder.bankerContainer.setClickable(false);
            viewHolder.bankerContainer.setEnabled(false);

            // With both grids non-focusable, non-clickable and disabled, a touch on a ball is not
            // taken by the grid. It falls through to the row, so the adapter's item click and
            // long-click listeners still fire.
            viewHolder.legContainer.setFocusable(false);
            viewHolder.legContainer.setFocusableInTouchMode(false);
            viewHolder.legContainer.setClickable(false);
            viewHolder.legContainer.setEnabled(false);

            //Define initial basic look of txtTitle
            viewHolder.txtTitle.setStrokeWidth(1);
            viewHolder.txtTitle.setStrokeColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            viewHolder.txtTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            viewHolder.txtTitle.setOverlay(
                    new int[] {ContextCompat.getColor(mContext, R.color.white_overlay),
                            ContextCompat.getColor(mContext, R.color.gold_overlay_high_alpha),
                            ContextCompat.getColor(mContext, R.color.white_overlay)},
                    new float[] {0.0f, .6f, 1.0f});

            // The overlay is switched on only at inflation. Later binds change only its colours,
            // so it stays shown on recycled rows.
            viewHolder.txtTitle.showOverlay(true);

            v.setTag(viewHolder);
        } else {
            v = convertView;
            // A recycled row keeps whatever the last bet set, so each property below that depends
            // on the bet must be set on every bind.
            viewHolder = (ViewHolder)v.getTag();
        }

        viewHolder.txtTitle.setText(item.getTitle(mContext));
        // bringToFront moves a view to the end of its parent's drawing order, so the title, moved
        // last, is drawn above the additional detail.
        viewHolder.txtAdditionalDetail.bringToFront();
        viewHolder.txtTitle.bringToFront();

        viewHolder.txtUnitBetLabel.setText(R.string.unit_bet);
        viewHolder.txtTotalAmountLabel.setText(R.string.amount);
        viewHolder.txtUnitBet.setText(item.getUnitBetString(mContext));
        viewHolder.txtTotalAmount.setText(item.getBetAmountString());

        viewHolder.txtBetDrawsRemainStatus.setText(item.getBetAvailableDrawsLeftString(mContext));
        // The draws-left text is always fake-bold, whatever the locale.
        viewHolder.txtBetDrawsRemainStatus.getPaint().setFakeBoldText(true);

        // In any locale other than "en", both labels are drawn fake-bold and squeezed to 90%
        // width. In "en" they are left as they are.
        if (!UserPreference.mLocale.equals("en")) {
            viewHolder.txtUnitBetLabel.getPaint().setFakeBoldText(true);
            viewHolder.txtUnitBetLabel.setTextScaleX(0.9f);

            viewHolder.txtTotalAmountLabel.getPaint().setFakeBoldText(true);
            viewHolder.txtTotalAmountLabel.setTextScaleX(0.9f);
        }

        // The padding is set again after each setBackgroundResource call, because changing the
        // background can replace the view's padding with the drawable's own padding.
        final int paddingVertical = mContext.getResources().getDimensionPixelOffset(R.dimen.vertical_spacing_quadrupled);
        final int paddingHorizontal = mContext.getResources().getDimensionPixelOffset(R.dimen.horizontal_spacing_quadrupled);

        // A bet with at least one draw left gets a red stamp, a gold card and a goldenrod title.
        // At zero draws left, everything turns grey. Both branches set the stroke, text and
        // overlay, so a recycled row cannot keep the other state's colours.
        if (item.getBetAvailableDrawsLeft() > 0) {
            viewHolder.txtBetDrawsRemainStatus.setBackgroundResource(R.drawable.stamp_bg_red_trans);
            viewHolder.txtBetDrawsRemainStatus.setTextColor(ContextCompat.getColor(mContext, R.color.red_dark));
            viewHolder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_gold);
            viewHolder.contentContainer.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

            //define look of txtTitle
            viewHolder.txtTitle.setStrokeColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            viewHolder.txtTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.goldenrod_darker));
            viewHolder.txtTitle.setOverlay(
                    new int[] {
                            ContextCompat.getColor(mContext, R.color.white_overlay),
                            ContextCompat.getColor(mContext, R.color.gold_overlay_high_alpha),
                            ContextCompat.getColor(mContext, R.color.white_overlay)},
                    new float[] {0.0f, .6f, 1.0f});
        } else {
            viewHolder.txtBetDrawsRemainStatus.setBackgroundResource(R.drawable.stamp_bg_grey_trans);
            viewHolder.txtBetDrawsRemainStatus.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            viewHolder.contentContainer.setBackgroundResource(R.drawable.listitem_bg_grey);
            viewHolder.contentContainer.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

            //define look of txtTitle
            viewHolder.txtTitle.setStrokeColor(ContextCompat.getColor(mContext, R.color.grey_dark));
            viewHolder.txtTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
            viewHolder.txtTitle.setOverlay(
                    new int[] {
                            ContextCompat.getColor(mContext, R.color.white_overlay),
                            ContextCompat.getColor(mContext, R.color.grey_overlay_high_alpha),
                            ContextCompat.getColor(mContext, R.color.white_overlay)},
                    new float[] {0.0f, .6f, 1.0f});
        }

        // Only winning bets show the prize stamp. It reads "prize collected" once every draw's
        // prize is collected and "win" otherwise, and both use the same red stamp.
        if (item.isWinningBet()) {
            viewHolder.txtBetPrizeStatus.getPaint().setFakeBoldText(true);

            if (item.isAllDrawsPrizeCollected()) {
                viewHolder.txtBetPrizeStatus.setText(R.string.bet_prize_collected);
                viewHolder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(mContext, R.color.red_dark));
                viewHolder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_red);

            } else {
                viewHolder.txtBetPrizeStatus.setText(R.string.win);
                viewHolder.txtBetPrizeStatus.setTextColor(ContextCompat.getColor(mContext, R.color.red_dark));
                viewHolder.txtBetPrizeStatus.setBackgroundResource(R.drawable.stamp_bg_red);
            }
            viewHolder.txtBetPrizeStatus.setVisibility(View.VISIBLE);
            // Brought to the front so the stamp draws over the row content beside it.
            viewHolder.txtBetPrizeStatus.bringToFront();

        } else {
            // Hidden rather than left alone, so a row recycled from a winning bet does not show a
            // stale stamp.
            viewHolder.txtBetPrizeStatus.setVisibility(View.GONE);
        }

        // The resource column count is used for every grid except the selected-numbers grid of a
        // SINGLE bet.
        final int columns = mContext.getResources().getInteger(R.integer.draw_stat_full_num_column);
        // Banker-leg bets fill both grids: the banker numbers go in the top grid and the leg
        // numbers in the lower grid.
        if (item.getBetMethod() == Bet.BANKER_LEG) {
            //Banker and leg adapters
            final NumberBallListAdapter adapter = new NumberBallListAdapter(
                    mContext,
                    R.layout.number_ball_listitem,
                    item.getBanker(), true);

            // Assign the adapter to GridView widget

            viewHolder.bankerContainer.setAdapter(adapter);
            viewHolder.bankerContainer.setNumColumns(columns);
            viewHolder.bankerContainer.setVisibility(View.VISIBLE);

            viewHolder.bankerContainerParent.setVisibility(View.VISIBLE);
            // Resets any one-row minimum height left by the other branch on a recycled row, so the
            // grids size to their content.
            viewHolder.bankerContainerParent.setMinimumHeight(0);

            final NumberBallListAdapter legAdapter = new NumberBallListAdapter(
                    mContext,
                    R.layout.number_ball_listitem,
                    item.getLeg());

            viewHolder.legContainer.setAdapter(legAdapter);
            viewHolder.legContainer.setNumColumns(columns);
            viewHolder.legContainer.setVisibility(View.VISIBLE);

            viewHolder.legContainerParent.setVisibility(View.VISIBLE);
            viewHolder.legContainerParent.setMinimumHeight(0);

        } else {
            //Selected numbers only, no banker
            final int heightForOneRow = mContext.getResources().getDimensionPixelSize(R.dimen.draw_result_height);

            // The banker grid is hidden and its adapter cleared, so a row recycled from a
            // banker-leg bet shows no old banker balls.
            viewHolder.bankerContainerParent.setVisibility(View.GONE);
            viewHolder.bankerContainer.setVisibility(View.GONE);
            viewHolder.bankerContainer.setAdapter(null);

            final NumberBallListAdapter adapter = new NumberBallListAdapter(
                    mContext,
                    R.layout.number_ball_listitem,
                    item.getSelected());
            viewHolder.legContainer.setAdapter(adapter);
            // A SINGLE bet lays its selected numbers out in exactly 6 columns. Every other method
            // uses the resource column count.
            viewHolder.legContainer.setNumColumns(item.getBetMethod() == Bet.SINGLE ? 6 : columns);
            viewHolder.legContainer.setVisibility(View.VISIBLE);
            viewHolder.legContainerParent.setVisibility(View.VISIBLE);
            // Gives the leg area at least one row's height of R.dimen.draw_result_height.
            viewHolder.legContainerParent.setMinimumHeight(heightForOneRow);
        }

        return v;
    }


    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }


    /**
     * Looks up the Bet at the tapped position and hands it to the context only if the context
     * implements BetOnClickListener.
     */
    public class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Bet item = getItem(position);
            if(mContext instanceof BetOnClickListener) {
                ((BetOnClickListener)mContext).onBetItemClick(item);
            }
        }
    }

    public class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
            // Returns true only after the context has handled the long press. Otherwise it returns
            // false, leaving the event unconsumed.
            Bet item = getItem(position);
            boolean isHandled = false;

            if(mContext instanceof BetOnLongClickListener) {
                ((BetOnLongClickListener)mContext).onBetItemLongClick(item);
                isHandled = true;
            }

            return isHandled;
        }
    }

    /**
     * Caches the row's child views so that each bind after the first skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public ViewGroup container;
        public HexaTextView txtTitle;
        public TextView txtAdditionalDetail;
        public LinearLayout contentContainer;
        public FrameLayout bankerContainerParent;
        public FrameLayout legContainerParent;
        public ExpandableHeightGridView bankerContainer;
        public ExpandableHeightGridView legContainer;
        public TextView txtUnitBet;
        public TextView txtUnitBetLabel;
        public TextView txtTotalAmount;
        public TextView txtTotalAmountLabel;
        public TextView txtBetDrawsRemainStatus;
        public TextView txtBetPrizeStatus;
    }
}
