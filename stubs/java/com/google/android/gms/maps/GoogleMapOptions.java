// Stand-in for the Maps library's map options.
package com.google.android.gms.maps;

/**
 * Holds no options, unlike the library's builder.
 */
public final class GoogleMapOptions {
}
