/*
 * Draws the home-screen widget: the latest draw result, the next draw and an optional winning-bet
 * status line, all read from the DataProvider content URI. onUpdate, onAppWidgetOptionsChanged and
 * the custom REFRESH_ACTION broadcast each rebuild views through buildLayout and push them to
 * AppWidgetManager. buildLayout expects the query's first row to hold the last draw and its second
 * row the next draw plus the winning-bet fields; with fewer than two rows it returns the bare
 * layout. Tapping the widget opens MainActivity, with extra menu state when there are winning
 * bets.
 */
package com.cymevo.marksix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.cymevo.marksix.sqlite.AppSQLiteHelper;
import com.cymevo.marksix.util.Ball;
import com.cymevo.marksix.util.Menu;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Broadcast action that makes onReceive redraw every instance of this widget.
	 */
	public static String REFRESH_ACTION = "com.cymevo.marksix.REFRESH";
	
    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onDisabled(Context context)
    {
    }
    
    /**
     * Bound to the Looper of the thread that creates the provider, so refresh work posted here
     * runs after the current onReceive call has returned.
     */
    private Handler mHandler = new Handler();

	@Override
	public void onReceive(final Context ctx, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(REFRESH_ACTION)) {
			final Context context = ctx;
			mHandler.post(new Runnable() {
                public void run() 
                {
                	AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    ComponentName cn = new ComponentName(context, WidgetProvider.class);
                    // Fetches every widget id placed for this provider, so one broadcast refreshes
                    // all copies.
                    int[] appWidgetIds = mgr.getAppWidgetIds(cn);
                    
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        RemoteViews layout = buildLayout(context, appWidgetIds[i]);
                        mgr.updateAppWidget(appWidgetIds[i], layout);
            		}
                }
            });
		}
		
		// Passed on for every action so that the standard widget callbacks, such as onUpdate,
		// still fire.
		super.onReceive(ctx, intent);
	}
    
    private RemoteViews buildLayout(Context context, int appWidgetId) {
    	// Row 0 of the result is read as the last draw and row 1 as the next draw. The column
    	// names "title" and "prize_1" carry different values on each row.
    	Cursor c = context.getContentResolver().query(DataProvider.CONTENT_URI, null, null, null, null);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		// With no cursor, or fewer than two rows, the layout is returned unfilled and without a
		// click handler.
		if (c != null && c.getCount() >= 2) {
			// result
			c.moveToPosition(0);
			String six = c.getString(c.getColumnIndex(AppSQLiteHelper.COLUMN_SIX));
			int spNo = c.getInt(c.getColumnIndex(AppSQLiteHelper.COLUMN_SPECIAL_NUMBER));
			String titleLastDraw = c.getString(c.getColumnIndex("title"));
			String remarks = c.getString(c.getColumnIndex("prize_1"));

			// six
			String tmpStr = six.replace("{", "");
			// six holds the numbers in braces, e.g. "{3}{11}{20}{28}{35}{47}". Dropping "{" gives
			// "3}11}20}28}35}47}", and splitting on "}" yields six tokens because split discards
			// the trailing empty string.
			String[] tmp = tmpStr.split("\\}");
			// The special number is appended as the seventh entry so that one loop fills all seven
			// balls. Fewer than six tokens throws ArrayIndexOutOfBoundsException.
			int[] drawResultNumbers = { Integer.valueOf(tmp[0]), Integer.valueOf(tmp[1]), Integer.valueOf(tmp[2]), Integer.valueOf(tmp[3]),
					Integer.valueOf(tmp[4]), Integer.valueOf(tmp[5]), Integer.valueOf(spNo) };

			// Each pair is the ball image view and its number text view, in the same order as
			// drawResultNumbers.
			int[][] resIds = new int[7][];
			resIds[0] = new int[] { R.id.ball_1, R.id.number_1 };
			resIds[1] = new int[] { R.id.ball_2, R.id.number_2 };
			resIds[2] = new int[] { R.id.ball_3, R.id.number_3 };
			resIds[3] = new int[] { R.id.ball_4, R.id.number_4 };
			resIds[4] = new int[] { R.id.ball_5, R.id.number_5 };
			resIds[5] = new int[] { R.id.ball_6, R.id.number_6 };
			resIds[6] = new int[] { R.id.ball_sp, R.id.number_sp };

			for (int i = 0; i < resIds.length; i++) {
				int number = drawResultNumbers[i];

				// Ball.getBallImage supplies the drawable resource id used for this number's ball.
				rv.setImageViewResource(resIds[i][0], Ball.getBallImage(number));
				rv.setTextViewText(resIds[i][1], String.valueOf(number));
			}
			rv.setImageViewResource(R.id.plus, R.drawable.plus_light);

			rv.setTextViewText(R.id.title, titleLastDraw);
			rv.setTextViewText(R.id.remarks, remarks);

			// next draw info
			c.moveToPosition(1);
			String titleNextDraw = c.getString(c.getColumnIndex("title"));
			String fund = c.getString(c.getColumnIndex("prize_1"));
			rv.setTextViewText(R.id.next_draw_title, titleNextDraw);
			rv.setTextViewText(R.id.fund, fund);

			// status line
			int numWinningBetsNotCollected = c.getInt(c.getColumnIndex("num_winning_bets"));
			String winText = c.getString(c.getColumnIndex("text_winning_bets"));
			// When the count is zero or below, the line is emptied and set to GONE so it takes no
			// space.
			if (numWinningBetsNotCollected > 0) {
				rv.setTextViewText(R.id.bet_prize_status, winText);
				rv.setViewVisibility(R.id.bet_prize_status, View.VISIBLE);
			} else {
				rv.setTextViewText(R.id.bet_prize_status, "");
				rv.setViewVisibility(R.id.bet_prize_status, View.GONE);
			}
			
			// Closed after the last read; the intent below needs only the saved count.
			c.close();

			Intent intent = new Intent(context, MainActivity.class);
			// Adding the two flags equals OR-ing them because they are distinct bits: an existing
			// MainActivity is reused and the activities above it are cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The intent carries extras only when there are winning bets; otherwise MainActivity
			// is opened with none.
			if (numWinningBetsNotCollected>0) {
				Bundle bundle = new Bundle();
				bundle.putInt("menu_state", Menu.MENU_BET_RECORDS);
				bundle.putInt("sub_state", Menu.STATE_BET_RECORDS_WIN);
				intent.putExtras(bundle);
			}
			
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 so the new
			// extras take effect. All widget instances share this one request code.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			rv.setOnClickPendingIntent(R.id.container, pendingIntent);
		} else if (c != null) {
			c.close();
		}
		
		return rv;
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int i = 0; i < appWidgetIds.length; i++) 
        {
        	// Each id gets a fresh layout built from a new query.
        	RemoteViews layout = buildLayout(context, appWidgetIds[i]);
        	
            appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change redraws only the instance that changed.
        RemoteViews layout = buildLayout(context, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, layout);
    }
}
