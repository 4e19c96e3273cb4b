/*
 * Shows a seven-row day picker and hands the chosen day to a time-setting screen. onCreateView
 * inflates the layout, looks up each day row and registers the fragment itself as the click
 * listener of all seven rows, so a single onClick serves them all. A click packs the clicked row's
 * tag into a Bundle and swaps a new SetTime fragment into the activity's placeholder container.
 * isOnLine reports whether the device has a connected active network.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Schedule extends Fragment implements  View.OnClickListener{
    public Schedule() {
    }
    View rootView;
    LinearLayout linearMonday,linearTuesday,linearWenesday,linearThusday,linearFriday,linearSatuday,linearSunday;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView  =  inflater.inflate(R.layout.days, container, false);
        linearMonday = (LinearLayout) rootView.findViewById(R.id.linearMonday);
        linearTuesday = (LinearLayout) rootView.findViewById(R.id.linearTuesday);
        linearWenesday = (LinearLayout) rootView.findViewById(R.id.linearWenesday);
        linearThusday = (LinearLayout) rootView.findViewById(R.id.linearThusday);
        linearFriday = (LinearLayout) rootView.findViewById(R.id.linearFriday);
        linearSatuday = (LinearLayout) rootView.findViewById(R.id.linearSatuday);
        linearSunday = (LinearLayout) rootView.findViewById(R.id.linearSunday);

        // With one listener on all seven rows, onClick tells the rows apart only by their view
        // tag.
        linearMonday.setOnClickListener(this);
        linearTuesday.setOnClickListener(this);
        linearWenesday.setOnClickListener(this);
        linearThusday.setOnClickListener(this);
        linearFriday.setOnClickListener(this);
        linearSatuday.setOnClickListener(this);
        linearSunday.setOnClickListener(this);
        return rootView;
    }
    /**
     * The fragment must be attached, because the ConnectivityManager is reached through
     * getActivity().
     */
    public boolean isOnLine(){
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        SetTime setTime = new SetTime();
        Bundle bundle = new Bundle();
        // Every day row needs a tag; a null tag makes toString() throw here.
        bundle.putString("com.example.developer.patientportal.tag", view.getTag().toString());
        setTime.setArguments(bundle);
        // replace drops the fragment currently in R.id.placeholder, and no back-stack entry is
        // added, so Back does not return to this list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, setTime).commit();
    }
}
