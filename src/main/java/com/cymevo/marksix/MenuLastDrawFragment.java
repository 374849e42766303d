/*
 * Shows the most recent draw as a menu item: a title with the date and weekday, the drawn balls
 * and a first-prize remark. onCreateView inflates the layout, configMenuLastDrawView creates eight
 * ball slots across two rows, and updateMenuLastDrawView reads the last draw from AppSQLiteData
 * and fills them. update, from UpdateableFragment, repeats the fill on the existing view when one
 * exists.
 */
package com.cymevo.marksix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevo.marksix.sqlite.AppSQLiteData;
import com.cymevo.marksix.util.Ball;
import com.cymevo.marksix.util.Draw;
import com.cymevo.marksix.util.DrawListAdapter;

public class MenuLastDrawFragment extends Fragment implements UpdateableFragment
{
    public static MenuLastDrawFragment newInstance()
    {
        return                      new MenuLastDrawFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view                   = inflater.inflate(R.layout.menu_last_draw_listitem, container, false);

        configMenuLastDrawView      (view);
        updateMenuLastDrawView      (view);

        return                      view;
    }

    private void configMenuLastDrawView(View view)
    {
        Context context             = getContext();
        LinearLayout resultContainer1
                                    = (LinearLayout) view.findViewById(R.id.result_container1);
        LinearLayout resultContainer2
                                    = (LinearLayout) view.findViewById(R.id.result_container2);

        // Slots are created only when the first row is empty. Both rows are filled in the same
        // loop, so checking one row is enough.
        if (resultContainer1.getChildCount() == 0)
        {
            // Slots 0 to 2 go in the first row and slots 3 to 7 in the second. Only slot 6 gets
            // the true flag; the update step later draws it as a plus sign between the six numbers
            // and the special number.
            for (int i = 0; i < 8; i++)
            {
                if (i < 3)
                {
                    resultContainer1.addView    (DrawListAdapter.createResultNumberBallView(resultContainer1, context, i, i == 6));
                }
                else
                {
                    resultContainer2.addView    (DrawListAdapter.createResultNumberBallView(resultContainer2, context, i, i == 6));
                }
            }
        }

        view.setTag                 ("menu_last_draw");
    }

    private void updateMenuLastDrawView(View view)
    {
        Context context             = getContext();
        TextView title              = (TextView) view.findViewById(R.id.title);
        TextView remarks            = (TextView) view.findViewById(R.id.remarks);
        LinearLayout resultContainer1
                                    = (LinearLayout) view.findViewById(R.id.result_container1);
        LinearLayout resultContainer2
                                    = (LinearLayout) view.findViewById(R.id.result_container2);

        // The database is opened for a single read and closed again right away.
        AppSQLiteData appSQLiteData = new AppSQLiteData(context);

        appSQLiteData.open          ();
        Draw lastDraw               = appSQLiteData.getLastDraw();
        appSQLiteData.close         ();

        String titleText            = getResources().getString(R.string.menu_last_draw_title) + " - " + lastDraw.getDateString() + " " + Draw.getDayOfWeekString(context, lastDraw.getDayOfWeek());
        title.setText               (titleText);

        Draw.DrawResult result      = lastDraw.getDrawResult();
        Draw.DrawPrize  prize       = lastDraw.getDrawPrize();

        // With no result, both rows are hidden and only the title and remarks stay visible.
        if (result != null)
        {
            resultContainer1.setVisibility(View.VISIBLE);
            resultContainer2.setVisibility(View.VISIBLE);

            for (int i = 0; i < 8; i++)
            {
                // Each slot is found by its tag, "result_" plus its index. For example, "result_7"
                // is the special-number slot.
                View numberViewContainer    = view.findViewWithTag  ("result_" + String.valueOf(i));
                ImageView ballView          = (ImageView) numberViewContainer.findViewById(R.id.ball);
                TextView    numberView      = (TextView)  numberViewContainer.findViewById(R.id.number);

                if (i == 6)
                {
                    ballView.setImageResource(R.drawable.plus_light);
                    numberView.setText      ("");
                }
                else
                {
                    // Slots 0 to 5 show the six drawn numbers in order, and slot 7 shows the
                    // special number. Ball.getBallImage picks the image from the number.
                    int     number          = i < 6 ? result.getNumber(i) : result.getSpecialNumber();

                    ballView.setImageResource(Ball.getBallImage(number));
                    numberView.setText      (String.valueOf(number));
                }
            }
        }
        else
        {
            resultContainer1.setVisibility(View.GONE);
            resultContainer2.setVisibility(View.GONE);
        }

        // A unit prize 4 above zero is the test for prizes being out. Then a unit prize 1 above
        // zero shows the amount and the winning units, and zero shows the no-winners text.
        // Otherwise, including a null prize, the to-be-released text is shown.
        if (prize != null && prize.getUnitPrize(4) > 0)
        {
            if (prize.getUnitPrize(1) > 0)
            {
                String remarksText  = getResources().getString(R.string.menu_last_draw_first_prize) + " " + prize.getUnitPrizeString(1) + " (" + prize.getWinningUnitForPrize(1) + " " + getResources().getString(R.string.units_win) + ")";
               remarks.setText                  (remarksText);
            }
            else
            {
               remarks.setText                  (R.string.menu_last_draw_first_prize_no_winners);
            }
        }
        else
        {
           remarks.setText                      (R.string.menu_last_draw_first_prize_to_be_released);
        }
    }

    /**
     * getView is null before onCreateView or after the view is destroyed, and the call then does
     * nothing.
     */
    public void update()
    {
        View view                   = getView();

        if (view != null)
        {
            updateMenuLastDrawView  (view);
        }
    }

}
