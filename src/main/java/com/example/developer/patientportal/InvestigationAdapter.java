/*
 * Shows one row per GetInvestigation: provider name, address, investigation, cost, and the
 * straight-line distance from the location saved in shared preferences. Each row's order button
 * and map icon are tagged with the row position and handled by the adapter's single onClick, which
 * tells them apart by view id. The order button opens Payment3Activity with the provider,
 * investigation and cost. The map icon asks the Google Maps app for directions from the saved
 * location to the provider.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvestigationAdapter extends RecyclerView.Adapter<InvestigationAdapter.ExampleViewHolder> implements View.OnClickListener {

    ArrayList<GetInvestigation> getInvestigations;
    Context mContext;

    public InvestigationAdapter(ArrayList<GetInvestigation> getInvestigations, Context mContext)
    {
        this.getInvestigations = getInvestigations;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View view) {

        // The tag is the bind-time position as a string, set in onBindViewHolder and parsed back
        // here to find the item.
        int intPosition = Integer.parseInt(view.getTag().toString());
        GetInvestigation getInvestigation =  getInvestigations.get(intPosition);
        // Any view other than btnorder takes the else branch; btnmap is the only other view given
        // this listener.
        if(view.getId()==R.id.btnorder){
            // Any failure starting the payment screen is swallowed and nothing is shown.
            try {
                Intent intent = new Intent(mContext, Payment3Activity.class);

                intent.putExtra("Hospitalname", getInvestigation.getHospname());
                intent.putExtra("kipimo", getInvestigation.getInvestigation());
                // Commas are stripped, so "12,000" is passed on as "12000".
                intent.putExtra("cost", getInvestigation.getCost().replace(",",""));

                mContext.startActivity(intent);
            }
            catch (Exception er)
            {

            }
        }
        else
        {
            SharedPreferences preferences = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            // get the saved current location
            float latitudefrom =  Float.parseFloat(preferences.getString("lati","0.0"));
            float longitudefrom =  Float.parseFloat(preferences.getString("longi","0.0"));

            // Locale.ENGLISH keeps dots as decimal separators, so 6.8 is not written as 6,8 under
            // locales that use commas and the map address stays parseable.
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", latitudefrom, longitudefrom, "My Place", getInvestigation.getLatitude(), getInvestigation.getLongitude(), getInvestigation.getAddress());
            Intent intent =new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // Verify it resolves
            intent.setPackage("com.google.android.apps.maps");
            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            boolean isIntentSafe = activities.size() > 0;

            // Start an activity if it's safe
            if (isIntentSafe) {
                mContext.startActivity(intent);
            }
        }

    }


    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linear;
        public ImageView imageView;
        public TextView txthospitalname;
        public TextView txtaddress;
        public TextView txtinvname;
        public TextView txtKilometer;
        public TextView txtcost;
        public Button btnorder;
        public ImageView btnmap;

        public ExampleViewHolder(View itemView) {
            super(itemView);

            // Loaded once per holder; mContext is set by the adapter constructor before any holder
            // is created.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");

            imageView = itemView.findViewById(R.id.imageView);

            txthospitalname = itemView.findViewById(R.id.txthospitalname);
            txtaddress = itemView.findViewById(R.id.txtaddress);
            txtinvname = itemView.findViewById(R.id.txtinvname);
            txtKilometer = itemView.findViewById(R.id.txtKilometer);

            txtcost = itemView.findViewById(R.id.txtcost);
            btnorder = itemView.findViewById(R.id.btnorder);
            btnmap = itemView.findViewById(R.id.btnmap);



            txthospitalname.setTypeface(typeface);
            txtaddress.setTypeface(typeface);
            txtinvname.setTypeface(typeface);
            txtKilometer.setTypeface(typeface);
            txtcost.setTypeface(typeface);

            btnorder.setTypeface(typeface);

        }
    }

    @Override
    public InvestigationAdapter.ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custominvdetail, parent, false);
        InvestigationAdapter.ExampleViewHolder evh = new InvestigationAdapter.ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(final InvestigationAdapter.ExampleViewHolder holder, int position) {

        GetInvestigation getInvestigation =  getInvestigations.get(position);
        // The saved location is read again on every bind, so an updated location shows as rows are
        // rebound.
        SharedPreferences preferences = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
        // get the saved current location
        float latitudefrom =  Float.parseFloat(preferences.getString("lati","0.0"));
        float longitudefrom =  Float.parseFloat(preferences.getString("longi","0.0"));

        float[] results =new float[10];
        // distanceBetween writes metres to results[0] and bearings to later slots; only index 0 is
        // used. For example, 2345 m becomes 2.345 km and is shown as "2.3km".
        Location.distanceBetween(latitudefrom,longitudefrom,getInvestigation.getLatitude(),getInvestigation.getLongitude(),results);
        float  distancemeter = results[0];
        float  distancekilo = distancemeter / 1000;
        // String.format without a locale uses the device default, so the decimal separator may be
        // a comma here.
        holder.txtKilometer.setText(String.format("%.1f",distancekilo) + "km");

        holder.txthospitalname.setText(getInvestigation.getHospname());
        holder.txtaddress.setText(getInvestigation.getAddress());
        holder.txtinvname.setText(getInvestigation.getInvestigation());
        holder.txtcost.setText(getInvestigation.getCost()+"Tsh");


        // Both clickable views get the same position tag; onClick uses the view id, not the tag,
        // to pick the action.
        holder.btnorder.setTag(position + "");
        holder.btnorder.setOnClickListener(this);

        holder.btnmap.setTag(position + "");
        holder.btnmap.setOnClickListener(this);

        // Nothing is loaded for an empty file name. Otherwise Picasso scales the image to fit the
        // ImageView and centres it without cropping.
        if (!getInvestigation.getFile().equals("")) {
            Picasso.with(mContext).load("https://portal.example/apppics/"+getInvestigation.getFile()).fit().centerInside().into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {

        return getInvestigations.size();
    }
}
