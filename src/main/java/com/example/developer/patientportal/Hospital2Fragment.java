package com.example.developer.patientportal;

import android.support.v4.app.Fragment;

/**
 * Second step of the hospital registration: Doctor2Fragment's form, posted for a hospital. Back returns to
 * Hospital1Fragment with the same bundle.
 */
public class Hospital2Fragment extends Doctor2Fragment {

    @Override
    String role() {
        return "Hospital";
    }

    @Override
    Fragment firstStep() {
        return new Hospital1Fragment();
    }
}
