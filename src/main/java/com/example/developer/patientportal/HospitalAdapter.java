/*
 * Binds GetHospital entries into hospital_list rows for a RecyclerView, showing each one's name,
 * picture and distance from the "lati"/"longi" preferences. Each bind also starts a getBima task
 * that gets the row's gallery and txtOption views. The adapter is the click listener for every
 * row: onBindViewHolder tags each row's clickable layout with its position, and onClick reads that
 * tag back to open ShowHospitalActivity for that entry. It keeps a reference to the caller's list,
 * so changes the caller makes show up on the next bind.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.ExampleViewHolder> implements View.OnClickListener{

    ArrayList<GetHospital> hospitalList;
    Context mContext;
    RequestQueue rQueue = null;
    boolean check;
    /**
     * The context is used to load assets, read preferences, start activities and run the getBima
     * tasks.
     */
    public HospitalAdapter(ArrayList<GetHospital> hospitalList,Context context) {
        this.hospitalList = hospitalList;
        this.mContext = context;
    }

    @Override
    public void onClick(View view) {
        // The tag is the position string set in onBindViewHolder, e.g. "3" selects the entry at
        // index 3. The hospital id goes out under the "hospname" extra.
        GetHospital hospital = hospitalList.get(Integer.parseInt(view.getTag().toString()));
        Intent intent = new Intent(mContext, ShowHospitalActivity.class);
        intent.putExtra("hospname", hospital.getHospid());
        intent.putExtra("telephone", hospital.getTelephone());
        mContext.startActivity(intent);
    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linear;
        public ImageView imageView;
        public TextView txtCentername,txtKilometer,txtOption;
        public final LinearLayout gallery;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // Each holder loads the font from assets when it is created.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");
            imageView =  itemView.findViewById(R.id.imageView);
            txtCentername =  itemView.findViewById(R.id.txthosp);
            txtKilometer  =  itemView.findViewById(R.id.txtKilometer);
            txtOption = itemView.findViewById(R.id.txtOption);
            gallery = itemView.findViewById(R.id.gallery);
            // The payment label starts hidden in each new holder.
            txtOption.setVisibility(View.GONE);
            linear =  itemView.findViewById(R.id.mygallery);
            txtCentername.setTypeface(typeface);
            txtKilometer.setTypeface(typeface);

        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated against the parent for its layout params, with attachToRoot false, because the
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_list, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, final int position) {
        try{

                    final GetHospital currentItem = hospitalList.get(position);

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                    // Missing keys default to "0.0", so the distance is then measured from
                    // latitude 0, longitude 0.
                    float myLatitude = Float.parseFloat(sharedPreferences.getString("lati","0.0"));
                    float myLongitude = Float.parseFloat(sharedPreferences.getString("longi","0.0"));
                    float[] results = new float[10];
                    float hospitalLatitude = currentItem.getLatitude();
                    float hospitalLongitude = currentItem.getLongitude();
                    Location.distanceBetween(myLatitude, myLongitude,
                            hospitalLatitude, hospitalLongitude, results);

                    // Metres shown as kilometres to one decimal, e.g. 12345 m becomes "12.3km".
                    holder.txtKilometer.setText(String.format("%.1f", results[0] / 1000)+"km");
                    holder.txtCentername.setText(currentItem.getHospname());

                    // An empty path, or one containing "null", skips Picasso, and the row keeps
                    // the image from its layout.
                    if (!currentItem.getImagePath().equals("") && !currentItem.getImagePath().contains("null")) {
                        Picasso.with(mContext)
                                .load(currentItem.getImagePath())
                                .fit()
                                .centerInside()
                                .into(holder.imageView);
                    }
                    // A new getBima task starts on every bind and gets this holder's gallery and
                    // payment label.
                    new getBima(currentItem.getHospid(),holder.gallery, holder.txtOption,mContext).execute();

                    // The position is stored as a string so the shared onClick can find the entry.
                    holder.linear.setTag(""+position);
                    holder.linear.setOnClickListener(this);
                    // A holder that is not recycled is never bound to another position, so views
                    // filled later by getBima stay with this hospital's row.
                    holder.setIsRecyclable(false);



        }catch(Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // This is the current size of the shared list. The caller must tell the adapter when the
        // list changes, or the RecyclerView keeps its old count.
        return hospitalList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private void getBimaList(final String id, final LinearLayout linearLayout,final TextView textView){
        String registerURL = "https://hospital-api.example/AppTask/getBima.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    try {
                        rQueue.getCache().clear();
                       getInfor(response,linearLayout,textView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hosp_id",id);

                return params;
            }
        };
        rQueue = Volley.newRequestQueue(mContext);
        rQueue.add(stringRequest);
    }
    private void getInfor(String response,LinearLayout linearLayout,TextView textView){
        try {
            JSONObject root = new JSONObject(response);
            boolean status = false;
            if(!response.equals("")) {
                status = true;
                JSONArray dataArray = root.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject dataobj = dataArray.getJSONObject(i);
                    String imagePath = "https://hospital-api.example/apppics/" + dataobj.getString("pic").toString();

                    ImageView  imageView = new ImageView(mContext);
                    imageView.setMaxWidth(100);
                    imageView.setMaxHeight(100);
                    Picasso.with(mContext)
                            .load(imagePath)
                            .fit()
                            .centerInside()
                            .into(imageView);

                    android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(80, 80);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    linearLayout.addView(imageView);
                }

            }
            if (status == false) {
                textView.setText("CASH");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
