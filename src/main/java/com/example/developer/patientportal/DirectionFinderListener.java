/*
 * Callback for route lookups, told when one starts and given the resulting Route list.
 */
package com.example.developer.patientportal;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();
    void onDirectionFinderSuccess(List<Route> route);
}
