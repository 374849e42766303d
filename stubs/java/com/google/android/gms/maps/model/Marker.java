// Stand-in for the Maps library's marker: what was added, and whether its info window is shown.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
