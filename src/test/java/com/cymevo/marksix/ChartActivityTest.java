/*
 * Checks that ChartActivity downloads the chart image once and afterwards serves it from cache,
 * showing an error when neither works, and that CacheFile keeps multibyte text and deletes nested
 * folders. The first test reaches the chart through menu item 1 and selection bar item 1, keeps
 * the started intent, and starts ChartActivity three times with it: online, with the server
 * stopped, and with the stored "chart" number lowered. The expectations depend on that order,
 * since the later starts rely on the cache and the preference left by the first.
 */
package com.cymevo.marksix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.widget.CacheFile;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ChartActivityTest extends AppTestBase {

    private static Bitmap bitmap(ChartActivity chart) {
        Drawable drawable = ((ImageView) chart.findViewById(R.id.chart)).getDrawable();
        // Returns null when the image view has no drawable, which is how the failure case is
        // detected.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void downloadsOnceThenShowsTheCurrentCacheElseTheError() throws Exception {
        MainActivity main = openMain();
        click((ListView) main.findViewById(R.id.menu_list), 1);
        click((AdapterView<?>) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0), 1);
        Intent intent = nextStarted(1000);
        assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The "chart" preference must be absent before the first download and hold 131 after it.
        assertFalse(prefs.contains("chart"));
        ChartActivity chart = start(ChartActivity.class, intent);
        run(3000);
        assertEquals(598, bitmap(chart).getWidth());
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.text_error).getVisibility());
        assertEquals(131, prefs.getInt("chart", 0));

        server.stop();
        // With the server stopped and no run() call, the bitmap must already be there on start, so
        // it comes straight from the cache.
        chart = start(ChartActivity.class, intent);
        assertEquals(598, bitmap(chart).getWidth());
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.text_error).getVisibility());

        // Lowering the stored number below 131 makes the cached image no longer count, and with
        // the server stopped the activity must show no image and the connection error.
        prefs.edit().putInt("chart", 130).apply();
        chart = start(ChartActivity.class, intent);
        run(3000);
        assertNull(bitmap(chart));
        TextView error = chart.findViewById(R.id.text_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.warning_fail_to_connect_server), error.getText().toString());
    }

    @Test
    public void cacheKeepsTextWholeAndDeletesNestedFolders() throws Exception {
        CacheFile cache = new CacheFile(app, "texts");
        // Mixing CJK characters and an accented Latin letter checks that multibyte text survives a
        // write and a read.
        cache.setContent("note", "投注記錄 café");
        assertEquals("投注記錄 café", cache.getContent("note"));
        // A second CacheFile under texts creates a subfolder, so deleteFiles has to remove the
        // folder together with nested contents.
        new CacheFile(app, "texts" + File.separator + "inner").setContent("more", "1");
        File folder = new File(cache.getCurrentFullPath());
        CacheFile.deleteFiles(folder);
        assertFalse(folder.exists());
    }
}
