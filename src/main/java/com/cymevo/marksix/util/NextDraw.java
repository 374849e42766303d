/*
 * Represents the upcoming draw as a special Draw row and renders its banner view in the draw list.
 * The no-argument constructor builds an empty placeholder with id 0, while the copy constructor
 * takes every field from a loaded Draw; both tag the row as NEXT_DRAW_ITEM. getView inflates the
 * layout once and styles the alias label and the gradient prize text. On each call it then fills
 * the texts, choosing between the full draw details and a placeholder according to whether the id
 * is positive.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.R;
import com.cymevo.marksix.UserPreference;
import com.cymevo.marksix.widget.HexaTextView;

public class NextDraw extends Draw {

    public NextDraw() {
        // Id 0 sends getView down its placeholder branch, which shows only the title and the
        // to-be-released prize text.
        super(0, "", 0, 0, 0, 0, 0, 0, "", "", "", "", 0, 0, 0, "");
        mRowType = DrawListAdapter.RowType.NEXT_DRAW_ITEM;
    }

    public NextDraw(Draw d) {
        // Snowball names are copied one per language key, zh, en and cn, so a later lookup by
        // UserPreference.mLocale with one of those keys finds the same name as on the source draw.
        super(d.getId(), d.getAlias(), d.getDrawNo(), d.getYear(), d.getMonth(), d.getDay(), d.getDayOfWeek(), d.getDate(),
                d.getSnowballAbbr(), d.getSnowballName("zh"), d.getSnowballName("en"), d.getSnowballName("cn"),
                d.getStopSellingTime(), d.getEstimatedPrize1(), d.getUpdateTime(), d.getMD5());
        mRowType = DrawListAdapter.RowType.NEXT_DRAW_ITEM;
    }

    @Override
    public int getViewType() {
        return DrawListAdapter.RowType.NEXT_DRAW_ITEM.ordinal();
    }

    public class ViewHolder {
        public ViewGroup container;
        public HexaTextView txtAlias;
        public TextView txtDate;
        public TextView txtFund;
        public TextView txtStopSellingTime;
        public TextView txtSnowball;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Context context = inflater.getContext();

        Resources res = context.getResources();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.next_draw_listitem, parent, false);
            holder = new ViewHolder();

            holder.container = (ViewGroup) convertView.findViewById(R.id.container);
            holder.txtAlias = (HexaTextView) convertView.findViewById(R.id.alias);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            holder.txtFund = (TextView) convertView.findViewById(R.id.fund);
            holder.txtSnowball = (TextView) convertView.findViewById(R.id.snowball);
            holder.txtStopSellingTime = (TextView) convertView.findViewById(R.id.stop_selling_time);

            // Styling and the gradient shader are applied only when a new row is inflated.
            // Recycled rows keep them, and the code below changes only text, size and visibility.
            holder.txtAlias.setStrokeWidth(1);
            holder.txtAlias.setStrokeColor(ContextCompat.getColor(context, R.color.goldenrod_darker));
            holder.txtAlias.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.txtAlias.setTextColor(ContextCompat.getColor(context, R.color.goldenrod_darker));
            // The three overlay colours, white, gold and white, are paired one to one with the
            // three float positions.
            holder.txtAlias.setOverlay(new int[] { ContextCompat.getColor(context, R.color.white_overlay),
                    ContextCompat.getColor(context, R.color.gold_overlay_high_alpha),
                    ContextCompat.getColor(context, R.color.white_overlay) },
                    new float[] { 0.0f, 0.6f, 1.0f });
            holder.txtAlias.showOverlay(true);

            // The gradient runs vertically from y 0 to the fund text's size at inflation time,
            // from light goldenrod at the top to dark at the bottom. CLAMP keeps the end colours
            // beyond that height.
            Shader textShader = new LinearGradient(0, 0, 0, holder.txtFund.getPaint().getTextSize(), new int[] {
                    ContextCompat.getColor(context, R.color.goldenrod_light),
                    ContextCompat.getColor(context, R.color.goldenrod_darker) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
            holder.txtFund.getPaint().setShader(textShader);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A positive id means real draw data; the placeholder from the no-argument constructor has
        // id 0 and takes the else branch.
        if (getId() > 0) {
            String aliasOnly = String.format(res.getString(R.string.draw_no), getAlias());

            holder.txtAlias.setText(res.getString(R.string.next_draw_title) + " - " + aliasOnly);
            holder.txtAlias.setVisibility(View.VISIBLE);
            holder.txtDate.setText(getDateString() + " " + getDayOfWeekString(context, getDayOfWeek()));
            holder.txtDate.setVisibility(View.VISIBLE);

            // A zero estimated prize means the prize is not published yet: the prize text shows
            // the to-be-released string and the stop-selling line is hidden.
            if (getEstimatedPrize1() == 0) {
                holder.txtFund.setText(R.string.to_be_released);
                holder.txtStopSellingTime.setText("");
                holder.txtStopSellingTime.setVisibility(View.GONE);
                // Only the en locale gets the smaller fund text size. Every other locale, and the
                // branch with a prize, sets the normal size, so a recycled row is always reset.
                if (UserPreference.mLocale.equals("en")) {
                    holder.txtFund.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.text_next_draw_fund_small));
                } else {
                    holder.txtFund.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.text_next_draw_fund));
                }
            } else {
                holder.txtFund.setText(getEstimatedPrize1String());
                holder.txtStopSellingTime.setText(res.getString(R.string.stop_selling_time) + " "
                        + getStopSellingTimeString(context));
                holder.txtStopSellingTime.setVisibility(View.VISIBLE);
                holder.txtFund.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_next_draw_fund));
            }

            holder.txtAlias.bringToFront();

            // An empty snowball abbreviation hides the snowball line; otherwise the name is shown
            // in the language given by UserPreference.mLocale.
            if (getSnowballAbbr().equals("")) {
                holder.txtSnowball.setVisibility(View.GONE);
            } else {
                holder.txtSnowball.setVisibility(View.VISIBLE);
                holder.txtSnowball.setText(getSnowballName(UserPreference.mLocale));
            }
        } else {
            holder.txtAlias.setText(res.getString(R.string.next_draw_title));
            // INVISIBLE rather than GONE keeps the date's space in the layout, so the placeholder
            // banner keeps the same arrangement as a real one.
            holder.txtDate.setVisibility(View.INVISIBLE);
            holder.txtFund.setText(R.string.to_be_released);
            holder.txtStopSellingTime.setText("");
            holder.txtStopSellingTime.setVisibility(View.GONE);
            if (UserPreference.mLocale.equals("en")) {
                holder.txtFund.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_next_draw_fund_small));
            } else {
                holder.txtFund.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_next_draw_fund));
            }

            holder.txtAlias.bringToFront();
            holder.txtSnowball.setVisibility(View.GONE);
        }

        return convertView;
    }

}
