/*
 * Renders one grid cell per DrawStatNumber: a ball image with its label, plus an optional count
 * line. The cell's look depends on the sign of the number. Positive values are drawn as lottery
 * balls, negative values are treated as group ids labelled from string resources, and 0 is a blank
 * padding cell. The mode, given at construction or through setMode, picks what the count line
 * shows: nothing, times drawn, or draws since last drawn. Views are cached in a ViewHolder stored
 * as the tag, and every call rebinds them in full.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevo.marksix.R;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal"})
class DrawStatNumberListAdapter extends ArrayAdapter<DrawStatCollection.DrawStatNumber> {
    // Display modes carried by DrawStat and switched on in getView.
    static final int NO_INFO = 0;
    static final int NUMBER_OF_DRAWN = 1;
    static final int NUMBER_OF_DRAWS_SINCE_LAST_DRAWN = 2;

    private Context mContext;
    private int mMode;

    // Without an explicit mode, the adapter shows times drawn.
    public DrawStatNumberListAdapter(Context context, int resourceId, List<DrawStatCollection.DrawStatNumber> items) {
        super(context, resourceId, items);
        mContext = context;
        mMode = NUMBER_OF_DRAWN;
    }

    public DrawStatNumberListAdapter(Context context, int resourceId, List<DrawStatCollection.DrawStatNumber> items, int mode) {
        super(context, resourceId, items);
        mContext = context;
        mMode = mode;
    }

    public class ViewHolder {
        public RelativeLayout container;
        public ImageView imageBall;
        public TextView txtNumber, txtNumDrawn;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawStatCollection.DrawStatNumber drawStatNumber = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        int dimenLarge;
        int dimenExLarge;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.draw_stat_number_listitem, parent, false);

            holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.imageBall = (ImageView) convertView.findViewById(R.id.ball);
            holder.txtNumber = (TextView)convertView.findViewById(R.id.number);
            holder.txtNumDrawn = (TextView) convertView.findViewById(R.id.num_drawn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Pixel sizes for the two ball sizes, read again on every bind.
        dimenLarge = mContext.getResources().getDimensionPixelSize(R.dimen.ball_dimension_large);
        dimenExLarge = mContext.getResources().getDimensionPixelSize(R.dimen.ball_dimension_xlarge);

        int number = drawStatNumber.getNumber();
        // Sizes are set in every branch because a recycled cell may still have the size of another
        // kind of entry. The container gets LinearLayout params and the ball gets RelativeLayout
        // params, which assumes those are their parents in the item layout.
        if (number > 0) {
            int resId = Ball.getBallImage(number);
            holder.imageBall.setImageResource(resId);
            holder.txtNumber.setText(String.valueOf(number));
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(dimenLarge, dimenLarge));
            holder.imageBall.setLayoutParams(new RelativeLayout.LayoutParams(dimenLarge, dimenLarge));
            holder.txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_normal));
        } else if (drawStatNumber.getNumber() < 0) {
            int resId = Ball.getBallImage(number);
            // When Ball.getBallImage returns 0, the drawable is cleared so a recycled cell does
            // not keep an old ball image.
            if (resId != 0) {
                holder.imageBall.setImageResource(resId);
            } else {
                holder.imageBall.setImageDrawable(null);
            }
            holder.txtNumber.setText(Ball.getBallTextResId(number));
            // number groups use a larger ball with smaller text
            if (drawStatNumber.getNumber() == Ball.BallGroup.ONES ||
                    drawStatNumber.getNumber() == Ball.BallGroup.TENS ||
                    drawStatNumber.getNumber() == Ball.BallGroup.TWENTIES ||
                    drawStatNumber.getNumber() == Ball.BallGroup.THIRTIES ||
                    drawStatNumber.getNumber() == Ball.BallGroup.FORTIES) {
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(dimenExLarge, dimenExLarge));
                holder.imageBall.setLayoutParams(new RelativeLayout.LayoutParams(dimenExLarge, dimenExLarge));
                holder.txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_xsmall));
            } else {
                // Any negative id other than the five number groups, such as a colour group, gets
                // the large size with normal text.
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(dimenLarge, dimenLarge));
                holder.imageBall.setLayoutParams(new RelativeLayout.LayoutParams(dimenLarge, dimenLarge));
                holder.txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_normal));
            }
        } else {
            // Blank padding cell: the image and text are cleared, and the text size is left as it
            // was.
            holder.imageBall.setImageDrawable(null);
            holder.txtNumber.setText("");
            holder.container.setLayoutParams(new LinearLayout.LayoutParams(dimenLarge, dimenLarge));
            holder.imageBall.setLayoutParams(new RelativeLayout.LayoutParams(dimenLarge, dimenLarge));
        }

        switch (mMode) {
            case NO_INFO:
                // GONE removes the count line from the layout, not just its text.
                holder.txtNumDrawn.setVisibility(View.GONE);
                holder.txtNumDrawn.setText("");
                break;
            case NUMBER_OF_DRAWN:
                // Padding cells get an empty count so they stay blank.
                if (number == 0) {
                    holder.txtNumDrawn.setText("");
                } else {
                    holder.txtNumDrawn.setText(String.valueOf(drawStatNumber.getNumOfDrawn()));
                }
                break;
            case NUMBER_OF_DRAWS_SINCE_LAST_DRAWN:
                if (number == 0) {
                    holder.txtNumDrawn.setText("");
                } else if (drawStatNumber.getNumOfDrawsSinceLastDrawn() == 0 ){
                    holder.txtNumDrawn.setText("-");
                } else {
                    holder.txtNumDrawn.setText(String.valueOf(drawStatNumber.getNumOfDrawsSinceLastDrawn()));
                }
                break;
        }
        return convertView;
    }

    // DrawStatListAdapter calls this after construction; the new mode applies from the next
    // getView.
    void setMode(int mode) {
        mMode = mode;
    }
}
