/*
 * Shows a list of pharmacies in a RecyclerView, one row per GetPharmacy, with name, owner,
 * address, distance from the user and an optional picture. The adapter is also the click listener
 * for both buttons in each row, and it finds the row from the position stored in the button's tag.
 * The chooser button saves the pharmacy's id and name to the "AFYA+" preferences and opens
 * SearchProductActivity. The map button builds a directions link from the user's saved coordinates
 * to the pharmacy and opens it only if some installed activity can handle it.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PharmacyAdapter extends RecyclerView.Adapter<PharmacyAdapter.ExampleViewHolder> implements View.OnClickListener {
    /**
     * The constructor stores the caller's list reference, not a copy; the row tags hold positions
     * in this list, so it must match what is bound.
     */
    ArrayList<GetPharmacy> getPharmacies;
    Context mContext;

    public PharmacyAdapter(ArrayList<GetPharmacy> ph,Context c){
        this.getPharmacies = ph;
        this.mContext = c;

    }

    @Override
    public void onClick(View v) {
        // The tag is the bound position as text, so "3" selects the fourth pharmacy; any clicked
        // view other than the chooser is treated as the map button.
        GetPharmacy pharmacy = getPharmacies.get(Integer.parseInt(v.getTag().toString()));
        if (v.getId() == R.id.btnchooser) {
            try {

                Intent desintent = new Intent(mContext,SearchProductActivity.class);
                mContext.startActivity(desintent);

                //remember the chosen pharmacy id and name
                SharedPreferences sp = mContext.getSharedPreferences("AFYA+",mContext.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("com.example.developer.patientportal.phid",pharmacy.getPharmacyId());
                editor.putString("com.example.developer.patientportal.phname",pharmacy.getPharmacy());
                editor.commit();

            }catch (Exception e){

            }

        }else{
            SharedPreferences sp = mContext.getSharedPreferences("AFYA+",mContext.MODE_PRIVATE);
            // Coordinates are stored as strings; when a key is missing the default "0.0" puts the
            // route start at latitude and longitude zero.
            float lati = Float.parseFloat(sp.getString("lati","0.0"));
            float longi = Float.parseFloat(sp.getString("longi","0.0"));
            // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates; saddr is the
            // user labelled "My Place" and daddr is the pharmacy labelled with its address.
            String uri = String.format(Locale.ENGLISH,"http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)" ,lati, longi,"My Place", pharmacy.getLatitude(), pharmacy.getLongitude(),pharmacy.getAddress());
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // Because the intent is limited to one package it may match nothing, so it is started
            // only when at least one activity resolves; otherwise the tap does nothing.
            intent.setPackage("com.google.android.apps.maps");
            List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(intent, 0);
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                mContext.startActivity(intent);
            }
        }

    }

    //Provide a reference to the view for each data item
    //Complex data items may need more than one view per item, and
    //you provide access to all the views for a data item in a view holder
    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView,btnmap;
        public TextView txthospitalname,txtowername,txtaddress,txtKilometer;
        public Button btnchooser;

        public ExampleViewHolder(View itemView) {
            super(itemView);

            // The font is loaded from assets for every holder and applied to the four texts and
            // the chooser button, but not to the image views.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            txthospitalname = (TextView) itemView.findViewById(R.id.txthospitalname);
            txtowername = (TextView) itemView.findViewById(R.id.txtowername);
            txtaddress= (TextView) itemView.findViewById(R.id.txtaddress);
            txtKilometer =(TextView) itemView.findViewById(R.id.txtKilometer);
            btnchooser = (Button) itemView.findViewById(R.id.btnchooser);
            btnmap = (ImageView) itemView.findViewById(R.id.btnmap);


            txthospitalname.setTypeface(typeface);
            txtowername.setTypeface(typeface);
            txtaddress.setTypeface(typeface);
            txtKilometer.setTypeface(typeface);
            btnchooser.setTypeface(typeface);
        }
    }


    //create new view
    //the layout manager that the RecyclerView will use also calls onCreateViewHolder
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.custompharmacy,parent,false);
        ExampleViewHolder evh = new ExampleViewHolder(v);

        return evh;
    }

    //replace the contents of the view in view holder
    @Override
    public void onBindViewHolder(ExampleViewHolder holder, final int position) {
        try {
            GetPharmacy pharmacy = getPharmacies.get(position);

            holder.txthospitalname.setText(pharmacy.getPharmacy());
            holder.txtowername.setText(pharmacy.getOwnername());
            holder.txtaddress.setText(pharmacy.getAddress());

            SharedPreferences sp = mContext.getSharedPreferences("AFYA+",mContext.MODE_PRIVATE);
            float lati = Float.parseFloat(sp.getString("lati","0.0"));
            float longi = Float.parseFloat(sp.getString("longi","0.0"));

            float[] dis = new float[10];
            // distanceBetween writes metres into dis[0]; dividing by 1000 and keeping one decimal
            // turns 2345 m into "2.3km".
            Location.distanceBetween(lati,longi,pharmacy.getLatitude(),pharmacy.getLongitude(),dis);
            holder.txtKilometer.setText(String.format("%.1f",(dis[0]/1000))+"km");


            //load the image
            if (!pharmacy.getFile().equals("")) {
                // The image is requested by file name and scaled to fit inside the view without
                // cropping; rows with an empty file name skip the request.
                Picasso.with(mContext).load("https://portal.example/apppics/" + pharmacy.getFile()).fit().centerInside().into(holder.imageView);
            }

            // Both controls get the position as tag and this adapter as listener, which is what
            // lets onClick map a tap back to getPharmacies.
            holder.btnchooser.setTag(""+position);
            holder.btnchooser.setOnClickListener(this);

            holder.btnmap.setTag(""+position);
            holder.btnmap.setOnClickListener(this);


            holder.isRecyclable();

        }catch (Exception e){}
    }

    //the size of data set invoked by layout manager
    @Override
    public int getItemCount() {

        return getPharmacies.size();
    }

    }
