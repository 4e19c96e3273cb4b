package com.example.developer.patientportal;

import android.support.v4.app.Fragment;

/**
 * Second step of the pharmacy registration: Doctor2Fragment's form, posted for a pharmacy. Back returns to
 * Pharmacy1Fragment with the same bundle.
 */
public class Pharmacy2Fragment extends Doctor2Fragment {

    @Override
    String role() {
        return "Pharmacy";
    }

    @Override
    Fragment firstStep() {
        return new Pharmacy1Fragment();
    }
}
