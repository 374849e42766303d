/*
 * Static helpers for Android screen queries, intents, the soft keyboard and the action bar, with
 * no shared state between calls. The screen queries read the context's Configuration and display
 * metrics. The browse, dial, video, settings and restart helpers each build an intent and start it
 * from the given context. The keyboard helpers call InputMethodManager, and the last two hide the
 * action bar or set the window fullscreen.
 */
package com.cymevo.marksix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemAdvisor {

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenSizeGroup(Context context) {
        // The mask keeps only the size bits of screenLayout, giving a value such as
        // SCREENLAYOUT_SIZE_NORMAL.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * The context must be an Activity, or the cast fails. The result is the display's exact dpi
     * value, not a density bucket.
     */
    public static int getScreenDensityGroup(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.densityDpi;
    }

    /**
     * Returns size and density joined by a dash, for example "normal-xhdpi". An unmatched size
     * leaves the first part empty, as in "-xhdpi". A dpi that equals none of the listed constants,
     * such as 420, gives "normal-".
     */
    public static String getScreenGroup(Context context) {
        String strDensity = "";
        int group = getScreenSizeGroup(context);
        int density = getScreenDensityGroup(context);

        // --- Size ---
        if (group == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            strDensity = "small";
        } else if (group == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            strDensity = "normal";
        } else if (group == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            strDensity = "large";
        } else if (group == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            strDensity = "xlarge";
        }

        // --- DPI ---
        strDensity += "-";

        if (density == DisplayMetrics.DENSITY_LOW) {
            strDensity += "ldpi";
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            strDensity += "mdpi";
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            strDensity += "hdpi";
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            strDensity += "xhdpi";
        } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
            strDensity += "xxhdpi";
        } else if (density == DisplayMetrics.DENSITY_TV) {
            strDensity += "tv";
        }

        return strDensity;
    }

    /**
     * Null or empty URLs are ignored.
     */
    public static void browseUrl(Context context, String url) {
        if (url != null && !url.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the video in the YouTube app, using the URL's v parameter, when that package is
     * installed. Otherwise it opens the URL itself. Both branches set the intent, so the finally
     * block starts it either way.
     */
    public static void browseYoutube(Context context, String url) {
        if (url != null && !url.equals("")) {
            String videoId = Uri.parse(url).getQueryParameter("v");
            Intent intent = null;

            try {
                context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
            } catch (PackageManager.NameNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } finally {
                if (intent != null)
                    context.startActivity(intent);
            }
        }
    }

    public static void browseFacebook(final Context context, final String profileId, final String defaultUrl) {
        if (defaultUrl != null && !defaultUrl.equals("")) {
            Intent intent = null;
            try {
                if (profileId != null && !profileId.equals("")) {
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + profileId));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
                }
            } catch (PackageManager.NameNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
            } finally {
                if (intent != null)
                    context.startActivity(intent);
            }
        }
    }

    /**
     * Hands the source to any activity that can view data of the given MIME type.
     */
    public static void playVideo(Context context, String sourceUrl, String dataType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(sourceUrl), dataType);
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, without placing the call.
     */
    public static void dial(Context context, String no) {
        if (no != null && !no.equals("")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + no));
            context.startActivity(intent);
        }
    }

    public static void locationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Relaunches this package's launch intent with CLEAR_TOP and NEW_TASK. The package needs a
     * launcher activity, since getLaunchIntentForPackage returns null without one.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Uses the window token of the currently focused view, and does nothing when no view has
     * focus.
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The view must be non-null, since its window token is read directly.
     */
    public static void hideSoftInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The annotation only silences the API-level lint check; the runtime SDK check below is what
     * guards the getActionBar call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setWholeFullScreen(Activity activity) {
        if (activity != null) {
            // getActionBar exists from API 11 onward. Below that, or with a theme that has no
            // action bar, only the fullscreen flag is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }

            // The fullscreen flag is applied whether or not an action bar was hidden.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void hideActionBar(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
        }
    }
}
