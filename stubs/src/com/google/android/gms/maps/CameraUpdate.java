// Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which is not
// served; written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move; only made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
