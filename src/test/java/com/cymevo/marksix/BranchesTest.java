/*
 * Drives the branches screen of MainActivity under Robolectric and checks its district list, its
 * nearby list and the map a branch tap opens. openBranches taps the branches menu entry and then a
 * tab of the selection bar, with run() pauses so queued work settles between taps; the tests use
 * tab 2 for the district-indexed list and tab 3 for the nearby list. setLocation plants a GPS
 * last-known fix in the shadow LocationManager, so it has to be called before the screen or a
 * reload asks for a position. map() waits for getMapAsync to hand over the GoogleMap, and expected
 * rows come from the test base's server.
 */
package com.cymevo.marksix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.marksix.util.Branch;
import com.cymevo.marksix.util.BranchListItem;
import com.cymevo.marksix.util.BranchListWithSectionIndexerAdapter;
import com.cymevo.marksix.util.District;
import com.cymevo.marksix.util.Menu;
import com.cymevo.marksix.widget.IndexableListView;
import com.cymevo.marksix.widget.LocationAdvisor;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BranchesTest extends AppTestBase {

    @Test
    public void areaListsDistrictsWithIndexAndTapOpensMapOnBranch() throws Exception {
        MainActivity main = openBranches(2);
        IndexableListView list = main.findViewById(R.id.main_container).findViewWithTag("branch_list");
        BranchListWithSectionIndexerAdapter adapter = (BranchListWithSectionIndexerAdapter) list.getAdapter();
        // The section titles must appear in exactly this order, which is alphabetical, and fast
        // scroll must be on for the index to be usable.
        assertArrayEquals(new String[] {"Cove Point", "Lotus Isle", "Pine Valley", "Riverton", "Stonebridge"},
                adapter.getSections());
        assertTrue(list.isFastScrollEnabled());
        // district holds the id of the latest District header, so each Branch that follows is
        // checked against the header it sits under; pick stays -1 unless a branch with the clicked
        // name turns up.
        int district = -1, branches = 0, pick = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            BranchListItem item = adapter.getItem(i);
            if (item instanceof District) {
                district = ((District) item).getId();
                // A header must sit at the position the indexer reports for its section, found by
                // looking up the header's English name in getSections.
                assertEquals(i, adapter.getPositionForSection(Arrays.asList(adapter.getSections())
                        .indexOf(((District) item).getName("en"))));
            } else {
                Branch branch = (Branch) item;
                JSONObject row = server.row("branch", branch.getId());
                assertEquals(district, row.getInt("id"));
                // Only branches of areas 3 and 4 may appear in this list.
                assertTrue(branch.getAreaId() == 3 || branch.getAreaId() == 4);
                branches++;
                if (branch.getName("en").equals("Riverton North Branch")) pick = i;
            }
        }
        // Six branches are counted across all districts, the same number the map is later expected
        // to show as markers.
        assertEquals(6, branches);

        // The click only records the MapActivity intent, so the test starts the activity itself
        // from that intent.
        click(list, pick);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = start(MapActivity.class, intent);
        GoogleMap googleMap = map(map);
        assertEquals(6, googleMap.getMarkers().size());
        // The tapped branch must be the first marker, with its info window open and the selected
        // icon, while indexes 1 to 5 keep the plain icon.
        Marker selected = googleMap.getMarkers().get(0);
        assertEquals("Riverton North Branch", selected.getTitle());
        assertTrue(selected.isInfoWindowShown());
        assertEquals(R.drawable.marker_branch_selected, selected.getIcon().getResourceId());
        for (Marker m : googleMap.getMarkers().subList(1, 6)) {
            assertEquals(R.drawable.marker_branch, m.getIcon().getResourceId());
        }
        // The camera must be centred on the tapped branch's coordinates at zoom 17, compared with
        // no tolerance.
        assertEquals(22.4531, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(114.0339, googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17f, googleMap.getCameraPosition().zoom, 0f);

        // recreated after the process lost the branches handed over: one map, and nothing to centre on
        MapActivity.clear();
        ActivityController<MapActivity> recreated = Robolectric.buildActivity(MapActivity.class, intent).setup();
        recreated.recreate();
        // The pause gives the rebuilt activity time to attach its fragment before the fragment
        // count is read.
        run(200);
        assertEquals(1, recreated.get().getFragmentManager().getFragments().size());
        assertEquals(null, map(recreated.get()).getCameraPosition());
    }

    @Test
    public void nearbyListsBranchesWithin2kmByDistance() throws Exception {
        // Without both location permissions the nearby tab cannot read the planted fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is planted before the screen opens so that the first load of the nearby list
        // already uses it.
        setLocation(22.2830, 114.1560);
        MainActivity main = openBranches(3);
        IndexableListView list = main.findViewById(R.id.main_container).findViewWithTag("nearby_branch_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        double last = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Branch branch = (Branch) list.getAdapter().getItem(i);
            names.add(branch.getName("en"));
            // Distances must never decrease down the list and must stay within 2000; last starts
            // at 0, so the first row only has to be non-negative.
            assertTrue(branch.getDistance() >= last && branch.getDistance() <= 2000);
            last = branch.getDistance();
        }
        assertEquals(Arrays.asList("Harbourview Branch", "Harbourview Plaza Branch", "Peak Gate Branch"), names);
        View row = list.getAdapter().getView(0, null, list);
        // The distance label must be digits, a space and then a unit text.
        assertTrue(((TextView) row.findViewById(R.id.distance)).getText().toString().matches("\\d+ .+"));

        // standing at a branch puts it first
        setLocation(22.2779, 114.1714);
        // The test keeps its old list reference, so reloading with the new fix must refill that
        // same view; run(500) gives the reload time to finish.
        main.loadMainView();
        run(500);
        names.clear();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Branch) list.getAdapter().getItem(i)).getName("en"));
        assertEquals(Arrays.asList("Peak Gate Branch", "Harbourview Plaza Branch", "Harbourview Branch"), names);
    }

    @Test
    public void locationUpdatesAreRequestedOnceConnected() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The advisor is built on a bare Activity, so this test depends only on LocationAdvisor
        // and not on MainActivity.
        LocationAdvisor advisor = new LocationAdvisor(Robolectric.buildActivity(Activity.class).setup().get());
        List<Location> fixes = new ArrayList<>();
        // Each delivered fix is recorded; timeouts are ignored because only delivered fixes are
        // checked.
        advisor.setOnChangeListener(new LocationAdvisor.OnChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            @Override
            public void onTimeout(Location last) {
            }
        });
        advisor.setLocationRequestUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000, 500);
        advisor.start();
        // The pause lets the advisor connect and request updates before the position moves, which
        // is the order the test name requires.
        run(200);
        Location moved = setLocation(22.2830, 114.1560);
        // setLocation only changes the last-known fix; simulateLocation is what pushes the new fix
        // to registered listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        run(200);
        advisor.stop();
        // Only the last recorded fix is compared, because earlier fixes may come from before the
        // move.
        assertEquals(moved.getLatitude(), fixes.get(fixes.size() - 1).getLatitude(), 1e-9);
    }

    @Test
    public void nearbyShowsLocateFailureThenNoBranchesMask() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No fix is planted before the screen opens, so the nearby tab is expected to show the
        // locate-failure mask.
        MainActivity main = openBranches(3);
        ViewGroup container = main.findViewById(R.id.main_container);
        View mask = container.findViewById(R.id.empty_list_mask);
        assertNotNull(mask);
        assertEquals(app.getString(R.string.locate_failure), ((TextView) mask.findViewById(R.id.text)).getText().toString());

        // This fix is expected to have no branch within range, so the retry should end with the
        // no-branches mask.
        setLocation(22.40, 114.30);
        // Tapping the mask retries locating with the new fix.
        mask.performClick();
        run(500);
        // The mask is looked up again because the retry may replace the view.
        mask = container.findViewById(R.id.empty_list_mask);
        assertEquals(app.getString(R.string.no_branches_nearby), ((TextView) mask.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, container.findViewWithTag("nearby_branch_list").getVisibility());
    }

    /**
     * The branches entry is found through Menu.indexOf rather than a fixed position, so reordering
     * the menu does not break this helper; tab is an index into the selection bar.
     */
    private MainActivity openBranches(int tab) throws Exception {
        MainActivity main = openMain();
        ListView menu = main.findViewById(R.id.menu_list);
        click(menu, Menu.indexOf(Menu.getMenuItem(Menu.MENU_BRANCHES)));
        run(300);
        click(selectionBar(main), tab);
        run(500);
        return main;
    }

    private Location setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is given the current time as its timestamp.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    private static AbsListView selectionBar(MainActivity main) {
        // The selection bar's first child is the list of tabs that gets clicked.
        return (AbsListView) ((ViewGroup) main.findViewById(R.id.selection_bar)).getChildAt(0);
    }

    private static GoogleMap map(MapActivity activity) throws Exception {
        // A one-element array lets the lambda store the map; the result stays null if the callback
        // has not run within the pause.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        run(200);
        return map[0];
    }
}
