/*
 * Shows branch locations as markers on a Google map. Callers store a branch list, a selected index
 * and a start position in static fields through setListOfBranches and setStartLatLng before
 * launching. onCreate turns each Branch entry with a parsable position into marker options,
 * keeping the selected one apart, then attaches a MapFragment and requests the map asynchronously.
 * onMapReady turns on the my-location layer when a location permission is granted, moves the
 * camera and adds the markers. Going back calls clear, which resets the static state before the
 * activity finishes.
 */
package com.cymevo.marksix;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cymevo.marksix.util.Branch;
import com.cymevo.marksix.util.BranchListItem;

import java.util.ArrayList;
import java.util.List;

public class MapActivity
        extends    FragmentActivity
        implements GoogleMap.OnMarkerClickListener,
                   OnMapReadyCallback
{
    /**
     * Static, so it lives as long as the process. Entries that are not Branch instances get no
     * marker.
     */
    private static List<BranchListItem> mBranches;
    /**
     * Index into mBranches of the branch drawn with the selected icon and an open info window. The
     * value -1 matches no index, so no marker is selected.
     */
    private static int                  mSelectedBranch         = -1;
    /**
     * Camera target used in onMapReady. When it is null, the camera stays where the map starts it.
     */
    private static LatLng               mStartLocation;

    /**
     * Built in onCreate and read in onMapReady. They are instance fields because the map only
     * arrives later through the callback.
     */
    MarkerOptions           markerOptsSelected;
    ArrayList<MarkerOptions> markersOpts;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When initialize throws, BitmapDescriptorFactory is never called below, so the markers
        // keep their default icon.
        boolean         mGooglePlayServicesAvailable    = true;
        try
        {
            MapsInitializer.initialize(this);
        }
        catch (Exception e)
        {
            mGooglePlayServicesAvailable    = false;
        }

        GoogleMapOptions options        = new GoogleMapOptions();
        markersOpts                     = new ArrayList<>();
        markerOptsSelected              = null;

        if (mBranches != null && !mBranches.isEmpty())
        {
            for (int i = 0; i < mBranches.size(); i++)
            {
                // The index i counts every list item, Branch or not, so mSelectedBranch is a
                // position in the full list.
                if(mBranches.get(i) instanceof Branch)
                {
                    Branch branch           = (Branch) mBranches.get(i);
                    // An empty coordinate string gives null and no marker. If the selected branch
                    // has no coordinates, markerOptsSelected stays null and nothing is
                    // highlighted.
                    LatLng markerLatLng     = parseLatLng(branch.getLatlng());
                    if (markerLatLng != null)
                    {
                        if (i == mSelectedBranch)
                        {
                            // The selected marker is kept out of markersOpts so that onMapReady
                            // can add it first and open its info window.
                            markerOptsSelected  = createMarkerOptions(markerLatLng, branch.getName(UserPreference.mLocale), branch.getAddress(UserPreference.mLocale), false);

                            if (mGooglePlayServicesAvailable)
                            {
                                try
                                {
                                    // A failure to load the icon is swallowed, and the marker
                                    // falls back to the default icon.
                                    markerOptsSelected.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_branch_selected));
                                }
                                catch (Exception e) {}
                            }
                        }
                        else
                        {
                            MarkerOptions markerOpts= createMarkerOptions(markerLatLng, branch.getName(UserPreference.mLocale), branch.getAddress(UserPreference.mLocale), false);

                            if (mGooglePlayServicesAvailable)
                            {
                                try
                                {
                                    markerOpts.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_branch));
                                }
                                catch (Exception e) {}
                            }

                            markersOpts.add(markerOpts);
                        }
                    }
                }
            }
        }

        // The layout must be set before R.id.map and R.id.back_button can be found below.
        setContentView              (R.layout.activity_map);

        // A plain (non-support) MapFragment is added through getFragmentManager, not the support
        // manager this FragmentActivity also has. One restored with a recreated activity is kept.
        MapFragment mMapFragment    = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        boolean     restored        = mMapFragment != null;
        if (!restored)
            mMapFragment            = MapFragment.newInstance();

        // The callback is requested for both new and restored fragments. onMapReady relies on the
        // marker lists already built above.
        mMapFragment.getMapAsync   (this);

        // Add the map fragment to its container
        if (!restored)
        {
            FragmentTransaction fragmentTransaction
                                    = getFragmentManager().beginTransaction();
            fragmentTransaction.add     (R.id.map, mMapFragment);
            fragmentTransaction.commit  ();
        }

        View mBackButton            = findViewById(R.id.back_button);
        mBackButton.setOnClickListener
                                    (new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routes the on-screen back button through the same path as the system back key,
                // so the static state is cleared either way.
                onBackPressed();
            }
        });

        overridePendingTransition   (R.anim.backview_enter, R.anim.frontview_exit);
    }


    @Override
    public void onBackPressed()
    {
        clear                       ();

        finish                      ();

        // Plays the reverse of the animation pair used when the activity opened.
        overridePendingTransition   (R.anim.frontview_enter, R.anim.backview_exit);
    }


    private MarkerOptions createMarkerOptions(LatLng position, String title, String snippet, boolean draggable)
    {
        return new MarkerOptions    ()
                                    .position(position)
                                    .title(title)
                                    .snippet(snippet)
                                    .draggable(draggable);
    }


    /**
     * Strips parentheses, splits on the comma and parses both halves. For example,
     * "(22.28,114.15)" becomes parts "22.28" and "114.15", giving LatLng(22.28, 114.15).
     * Double.valueOf trims spaces, so "(22.28, 114.15)" also works. An empty string returns null.
     * A string without a comma throws ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    public static LatLng parseLatLng(String latlng)
    {
        LatLng      latLng          = null;

        if (!latlng.equals(""))
        {
            String[]  parts         = latlng.replace("(", "").replace(")","").split(",");
                    latLng          = new LatLng(Double.valueOf(parts[0]), Double.valueOf(parts[1]));
        }

        return latLng;
    }


    public static void setStartLatLng(LatLng latlng)
    {
        mStartLocation              = latlng;
    }


    /**
     * The selected argument is a position in list, counting non-Branch items too. Pass -1 to
     * select none.
     */
    public static void setListOfBranches(List<BranchListItem> list, int selected)
    {
        mBranches                   = list;
        mSelectedBranch             = selected;
    }


    /**
     * Resets all three static fields, so the activity must be given a branch list again before it
     * is reopened.
     */
    public static void clear()
    {
        mStartLocation              = null;
        mBranches                   = null;
        mSelectedBranch             = -1;
    }


    @Override
    public boolean onMarkerClick(Marker marker)
    {
        return false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Enabling MyLocation Layer of Google Map
        if (ContextCompat.checkSelfPermission   (this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission   (this, Manifest.permission.ACCESS_FINE_LOCATION)   == PackageManager.PERMISSION_GRANTED)
        {
            googleMap.setMyLocationEnabled   (true);
        }

        // Move the camera to the start location, which is lost when the process was killed
        if (mStartLocation != null)
            googleMap.moveCamera    (CameraUpdateFactory.newCameraPosition(new CameraPosition(mStartLocation, 17, 0, 0)));

        // addMarker returns the Marker, and showInfoWindow opens the title and snippet popup of
        // the selected branch.
        if (markerOptsSelected != null)
            googleMap.addMarker     (markerOptsSelected).showInfoWindow();

        for (int i = 0; i < markersOpts.size(); i++)
            googleMap.addMarker     (markersOpts.get(i));
    }

}
