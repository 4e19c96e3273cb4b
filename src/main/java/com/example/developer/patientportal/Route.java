/*
 * Plain data holder for one route: its distance, duration, start and end addresses and
 * coordinates, and the list of path points.
 */
package com.example.developer.patientportal;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public Distance distance;
    public Duration duration;
    public String endAddress;
    public LatLng endLocation;
    public String startAddress;
    public LatLng startLocation;

    public List<LatLng> points;
}
