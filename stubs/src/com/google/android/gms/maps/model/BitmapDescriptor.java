// Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which is not
// served; written from the app's calls.
package com.google.android.gms.maps.model;

/** A marker icon; only made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
