// Stand-in for the Maps library's marker options.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String mTitle;
    private BitmapDescriptor mIcon;

    /**
     * Drops the position, unlike the library, which keeps it; snippet and draggable are dropped
     * too.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
