// Stand-in for Google Play services' location request: the wanted accuracy and update rate.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** The framework's updates take one interval only. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getInterval() {
        return mInterval;
    }
}
