// Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps, not served on
// Maven Central): only the members the app calls, a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
