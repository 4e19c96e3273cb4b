/*
 * Feeds a RecyclerView with one row per appointment history entry, each showing the doctor's name,
 * qualification, address, status and booking date. onCreateViewHolder inflates app_view, and the
 * holder looks up its six views once and sets the Montserrat font on the five text views.
 * onBindViewHolder copies the entry's fields into those views and starts a getDoctorImage for the
 * row's image view, keyed by the doctor's phone. Rows here have no click handling.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DoctorAppAdapter extends RecyclerView.Adapter<DoctorAppAdapter.ExampleViewHolder> {

    ArrayList<BookHistoryctivity.GetAppHistory> getAppHistories;
    Context mContext;


    public DoctorAppAdapter(ArrayList<BookHistoryctivity.GetAppHistory> getAppHistories, Context mContext) {
        this.getAppHistories=getAppHistories;
        this.mContext=mContext;
    }

    /**
     * The holder resolves its views once, at creation, so binding only sets text and never calls
     * findViewById.
     */
    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtname;
        public TextView txtqualification;
        public TextView txtDate;
        public ImageView imageView;
        public TextView txtAddress;
        public TextView txtStatus;

        public LinearLayout linear;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // A Typeface is created from assets for every holder rather than shared across
            // holders.
            Typeface typeface  = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");

            imageView=(ImageView)itemView.findViewById(R.id.imageView);
            txtname = (TextView) itemView.findViewById(R.id.txtname);
            txtqualification=(TextView) itemView.findViewById(R.id.txtqualification);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);

            txtname.setTypeface(typeface);
            txtqualification.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtAddress.setTypeface(typeface);
            txtStatus.setTypeface(typeface);

        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_view, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {

        // Exceptions during binding are swallowed, so a failing field leaves the rest of that row
        // unset.
        try{
            BookHistoryctivity.GetAppHistory getAppHistory;
            // The position indexes straight into the list held by reference, so the list must not
            // shrink between getItemCount and binding.
            getAppHistory = getAppHistories.get(position);

            holder.txtname.setText(getAppHistory.getFullname());
            holder.txtqualification.setText(getAppHistory.getQualification());
            holder.txtAddress.setText(getAppHistory.getAddress());
            holder.txtStatus.setText(getAppHistory.getStatus());
            holder.txtDate.setText(getAppHistory.getDatebook());

            // A new getDoctorImage is built and executed on every bind, including when a recycled
            // holder is rebound. It receives the context, the doctor's phone and this row's image
            // view.
            new getDoctorImage(mContext,getAppHistory.getDocphone(),holder.imageView).execute();

        }catch (Exception e){

        }
    }
    @Override
    public int getItemCount() {
        // Size of the same list that onBindViewHolder reads, so the two stay in step.
        return getAppHistories.size();
    }
}
