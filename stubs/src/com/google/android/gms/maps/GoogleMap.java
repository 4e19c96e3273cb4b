// Stand-in for the Google Maps Android API (com.google.android.gms:play-services-maps), which is not
// served; written from the app's calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers added and the camera target, and turns taps on its view into map clicks. It
 * draws no map: the view is a plain light-coloured area centred on the camera target.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** The markers added so far, oldest first. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The point the camera was last moved to (0,0 before any move). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Delivers a tap at the given point to the OnMapClickListener, if one is set. */
    public void click(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * The fragments' view. The view's centre is the camera target; a tap at (x,y) is a click at
     * the point that many pixels away, at the Web Mercator scale of the zoom level (256 pixels
     * span 360 degrees at zoom 0). performClick() without a touch clicks the centre.
     */
    View newView(Context context) {
        final View view = new View(context);
        view.setBackgroundColor(0xFFE8EEF2);
        final float[] touch = new float[2];
        touch[0] = -1;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch[0] = event.getX();
                touch[1] = event.getY();
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double dx = touch[0] < 0 ? 0 : touch[0] - v.getWidth() / 2f;
                double dy = touch[0] < 0 ? 0 : touch[1] - v.getHeight() / 2f;
                touch[0] = -1;
                double degreesPerPixel = 360.0 / (256 * Math.pow(2, zoom));
                double latitude = Math.max(-90, Math.min(90, cameraTarget.latitude - dy * degreesPerPixel));
                click(new LatLng(latitude, cameraTarget.longitude + dx * degreesPerPixel));
            }
        });
        return view;
    }
}
