/*
 * Shows the next draw as a menu item: a title, an optional snowball label, the estimated first
 * prize in gold gradient text, and the date with the weekday. The data comes from the shared
 * AppData.mNextDraw, which is reloaded once when it is null. update refreshes the existing view in
 * place.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.util.Draw;

public class MenuNextDrawFragment extends Fragment implements UpdateableFragment
{
    public static MenuNextDrawFragment newInstance()
    {
        return                      new MenuNextDrawFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view                   = inflater.inflate(R.layout.menu_next_draw_listitem, container, false);

        configMenuNextDrawView      (view);
        updateMenuNextDrawView      (view);

        return                      view;
    }

    private void configMenuNextDrawView(View view)
    {
        int colorLight              = ContextCompat.getColor(getContext(), R.color.palegoldenrod);
        int colorDark               = ContextCompat.getColor(getContext(), R.color.goldenrod_darker);

        TextView fund               = (TextView) view.findViewById(R.id.fund);
        // A vertical gradient from y 0 to the text size in pixels, light at the top and dark at
        // the bottom. CLAMP repeats the end colours beyond that range.
        Shader textShader           = new LinearGradient(0, 0, 0, fund.getPaint().getTextSize(), new int[]{colorLight, colorDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        // The shader stays on the paint, so later setText calls in the update keep the gradient
        // without setting it again.
        fund.getPaint               ().setShader(textShader);

        view.setTag                 ("menu_next_draw");
    }


    private void updateMenuNextDrawView(View view)
    {
        Context context             = getContext();
        TextView title              = (TextView) view.findViewById(R.id.title);
        TextView snowball           = (TextView) view.findViewById(R.id.snowball);
        TextView fund               = (TextView) view.findViewById(R.id.fund);
        TextView date               = (TextView) view.findViewById(R.id.date);

        // After one reload attempt, a still-null mNextDraw takes the else branch below.
        if (AppData.mNextDraw == null)
            AppData.reloadData      (context);

        if (AppData.mNextDraw != null)
        {
            title.setText           (R.string.menu_next_draw_title);
            // An empty snowball abbreviation means no snowball, so the label is hidden and
            // emptied.
            if (AppData.mNextDraw.getSnowballAbbr().equals(""))
            {
                snowball.setVisibility(View.GONE);
                snowball.setText    ("");
            }
            else
            {
                snowball.setVisibility(View.VISIBLE);
                snowball.setText    (AppData.mNextDraw.getSnowballName(UserPreference.mLocale));
            }

            // An estimated prize of 0 shows the to-be-released text instead of an amount.
            if (AppData.mNextDraw.getEstimatedPrize1() == 0)
            {
                fund.setText        (R.string.to_be_released);
            }
            else
            {
                fund.setText        (AppData.mNextDraw.getEstimatedPrize1String());
            }

            date.setText            (AppData.mNextDraw.getDateString() + " " + Draw.getDayOfWeekString(context, AppData.mNextDraw.getDayOfWeek()));
            date.setVisibility      (View.VISIBLE);
        }
        else
        {
            // The title is not set here, so it keeps the text from the layout.
            snowball.setVisibility  (View.GONE);
            date.setVisibility      (View.GONE);
            fund.setText            (R.string.to_be_released);
        }
    }

    /**
     * Does nothing while the fragment has no view.
     */
    public void update()
    {
        View view                   = getView();

        if (view != null)
        {
            updateMenuNextDrawView  (view);
        }
    }

}
