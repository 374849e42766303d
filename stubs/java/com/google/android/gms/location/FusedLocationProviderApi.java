// Stand-in for Google Play services' fused location provider: hands on to the framework LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getLocationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeLocationUpdates(client, listener);
        LocationManager manager = getLocationManager(client);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        // Uses one enabled framework provider chosen by accuracy and registers nothing when none
        // is enabled; the library fuses its location sources itself.
        String provider = manager.getBestProvider(criteria, true);
        if (provider != null) {
            android.location.LocationListener update = listener::onLocationChanged;
            manager.requestLocationUpdates(provider, request.getInterval(), 0, update, Looper.getMainLooper());
            mListeners.put(listener, update);
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener update = mListeners.remove(listener);
        if (update != null) {
            getLocationManager(client).removeUpdates(update);
        }
    }
}
