// Stand-in for Google Play services' API key, naming by identity an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {
}
