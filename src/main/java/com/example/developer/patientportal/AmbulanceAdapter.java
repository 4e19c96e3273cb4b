/*
 * A RecyclerView adapter paired with a static holder that only passes the item view to the base
 * holder. getItemCount returns 0, so a RecyclerView using it shows no rows.
 */
package com.example.developer.patientportal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AmbulanceAdapter extends RecyclerView.Adapter<AmbulanceAdapter.AmbulanceHolder> {
    @Override
    public AmbulanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(AmbulanceHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class AmbulanceHolder extends RecyclerView.ViewHolder {
        public AmbulanceHolder(View itemView) {
            super(itemView);
        }
    }

}
