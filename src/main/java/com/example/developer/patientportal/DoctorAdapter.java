/*
 * Feeds a RecyclerView with one row per GetDoctors entry, showing the name, the getDoctostatus
 * text, a photo and the distance from a location saved in the "AFYA+" preferences.
 * onCreateViewHolder inflates doctor_list, and the holder caches its views and sets the Montserrat
 * font on them. onBindViewHolder fills the views and tags the row's mygallery layout with its
 * position. A tap on that layout calls back into onClick, which turns the tag into a list index
 * and opens doctor_detail.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The adapter is itself the click listener for every row, so one instance serves all rows and
 * tells them apart by the view tag.
 */
public class DoctorAdapter extends RecyclerView.Adapter<DoctorAdapter.ExampleViewHolder> implements View.OnClickListener{

    /**
     * The constructor stores the caller's list by reference, and getItemCount and both index
     * lookups read it directly.
     */
    ArrayList<GetDoctors> getDoctors;
    Context mContext;

    public DoctorAdapter(ArrayList<GetDoctors> getDoctors,Context mContext) {
        this.getDoctors=getDoctors;
        this.mContext=mContext;

    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtdoctor;
        public TextView txtKilometer;
        public TextView txtservices;
        public TextView textView24;
        public ImageView imageView;

        public LinearLayout linear;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // A Typeface is loaded from assets for each holder created, and the same font goes on
            // all four text views.
            Typeface typeface  = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");

            imageView=(ImageView)itemView.findViewById(R.id.imageView);
            txtdoctor = (TextView) itemView.findViewById(R.id.txtdoctor);
            txtKilometer = (TextView) itemView.findViewById(R.id.txtKilometer);
            txtservices=(TextView) itemView.findViewById(R.id.txtqualification);
            textView24=(TextView) itemView.findViewById(R.id.textView24);
            linear = (LinearLayout) itemView.findViewById(R.id.mygallery);

            txtdoctor.setTypeface(typeface);
            txtKilometer.setTypeface(typeface);
            txtservices.setTypeface(typeface);
            textView24.setTypeface(typeface);

        }
    }

    @Override
    public void onClick(View view) {

        GetDoctors doctor;
        // The tag holds the position as a string, set in onBindViewHolder, so it is parsed back to
        // an index; get throws if the list has shrunk below that index since binding.
        doctor = getDoctors.get(Integer.parseInt(view.getTag().toString()));
        Intent intent = new Intent(mContext,doctor_detail.class);
        intent.putExtra("phone",doctor.getPhoneNumber());
        intent.putExtra("status",doctor.getStatus());
        mContext.startActivity(intent);
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_list, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {

        // Any exception during binding is swallowed, so the row keeps whatever had already been
        // set before the failing step.
        try{
            GetDoctors doctor;
            doctor = getDoctors.get(position);

            SharedPreferences prefs = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            // Coordinates are stored as strings. When they are missing, the "0.0" default makes
            // the distance measured from latitude 0, longitude 0.
            float lati = Float.parseFloat(prefs.getString("lati","0.0"));
            float longi = Float.parseFloat(prefs.getString("longi","0.0"));

            // distanceBetween writes the distance in metres to results[0], and bearings after it;
            // only the first slot is read.
            float[] results = new float[10];
            Location.distanceBetween(lati, longi, doctor.getLatitude(), doctor.getLongitude(), results);

            // Metres are divided by 1000 and shown with one decimal in the default locale. For
            // example, 2345 m gives 2.345, shown as "2.3km".
            holder.txtKilometer.setText(String.format("%.1f",(results[0] / 1000))+"km");

            holder.txtservices.setText(doctor.getDoctostatus());
            holder.txtdoctor.setText(doctor.getDoctorname());

            // With an empty image name no load starts, and the image view keeps its layout
            // default.
            if(!doctor.getImage().equals("")){
                Picasso.with(mContext).load("https://patientportal.example/apppics/"+doctor.getImage()).fit().centerInside().into(holder.imageView);
            }
            Log.e("Tag","https://patientportal.example/apppics/"+doctor.getImage());

            // The position is stored as a string tag so onClick can map the tapped layout back to
            // its list entry.
            holder.linear.setTag(position+"");
            holder.linear.setOnClickListener(this);
            // The holder is marked not recyclable, so its view is not reused to show another
            // position.
            holder.setIsRecyclable(false);
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // The count always comes from the shared list, so it must match the list onBindViewHolder
        // indexes into.
        return getDoctors.size();
    }
}
