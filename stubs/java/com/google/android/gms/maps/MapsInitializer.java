// Stand-in for the Maps library initializer: ready whenever the Play services stand-in is available.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
