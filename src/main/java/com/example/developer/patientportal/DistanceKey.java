package com.example.developer.patientportal;

import java.util.Map;

/**
 * The lists sort places nearest first through a map keyed by distance in km. A place at exactly the
 * distance of another one gets the next float up, so both are kept; rows of one name share a key.
 */
class DistanceKey {

    static void put(Map<Float, String> byDistance, float km, String name) {
        while (byDistance.containsKey(km) && !byDistance.get(km).equals(name)) {
            km = Math.nextUp(km);
        }
        byDistance.put(km, name);
    }
}
