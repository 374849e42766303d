/*
 * Turns a list of integers into list rows, each showing a ball image with its number on top, and
 * keeps each row's view lookups in a holder stored in the view's tag. A positive number takes its
 * image from Ball.getBallImage, or the gold image when golden mode is on; zero or a negative
 * number hides both views.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.marksix.R;

import java.util.List;

public class NumberBallListAdapter extends ArrayAdapter<Integer> {
    private Context mContext;
    /**
     * When true, every positive number gets the gold image instead of its own image.
     */
    private boolean mGoldenBall;

    public NumberBallListAdapter(@NonNull Context context, int textViewResourceId, @NonNull List<Integer> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mGoldenBall = false;
    }

    public NumberBallListAdapter(@NonNull Context context, int textViewResourceId, @NonNull List<Integer> objects, boolean goldenBall) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mGoldenBall = goldenBall;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Unboxing the Integer from getItem throws if the list holds a null.
        int number = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new row is inflated and searched; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.number_ball_listitem, parent, false);
            holder = new ViewHolder();
            holder.imageBall = convertView.findViewById(R.id.ball);
            holder.txtNumber = convertView.findViewById(R.id.number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled row keeps its old state; a row hidden
        // for 0 and reused for 7 must be shown again.
        if(number > 0) {
            if(mGoldenBall) {
                holder.imageBall.setImageResource(R.drawable.ball_gold);
            } else {
                int imageResId = Ball.getBallImage(number);
                holder.imageBall.setImageResource(imageResId);
            }
            holder.txtNumber.setText(String.valueOf(number));
            holder.imageBall.setVisibility(View.VISIBLE);
            holder.txtNumber.setVisibility(View.VISIBLE);
        } else {
            holder.imageBall.setVisibility(View.GONE);
            holder.txtNumber.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView imageBall;
        public TextView txtNumber;
    }
}
