/*
 * Shows each investigation group as a row with its name and optional image, and handles row taps.
 * The adapter itself is the click listener for every row. onBindViewHolder stores the row position
 * as a string tag on the row's layout, and onClick parses that tag back to find the group. A tap
 * starts InvestigationSubActivity and saves the group name under "SelGroup" in the "AFYA+"
 * preferences.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ExampleViewHolder> implements View.OnClickListener{
    /**
     * Used for asset loading in the view holder, for Picasso, for starting the activity and for
     * the preferences.
     */
    Context mContext;
    ArrayList<InvestigationActivity.GetGroup> getGroups;

    public GroupAdapter(ArrayList<InvestigationActivity.GetGroup> Groups, Context context) {
        this.getGroups = Groups;
        this.mContext = context;
    }

    @Override
    public void onClick(View view) {
        // The tag was set in onBindViewHolder as the position plus "", so a tap on row 3 reads "3"
        // and gets getGroups.get(3).
        InvestigationActivity.GetGroup group = getGroups.get(Integer.parseInt(view.getTag().toString()));
        Intent intent = new Intent(mContext, InvestigationSubActivity.class);
        mContext.startActivity(intent);
        // commit() writes the preference synchronously before onClick returns.
        SharedPreferences sharedPref = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SelGroup",group.getGroup());
        editor.commit();
    }

    /**
     * As a non-static inner class, the holder can read the adapter's mContext for the font asset.
     */
    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView txtGroupname;
        public LinearLayout linear;


        public ExampleViewHolder(View itemView) {
            super(itemView);
            // The font is loaded from assets each time a holder is created, not each time a row is
            // bound.
            Typeface typeface  = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");
            imageView = (ImageView)itemView.findViewById(R.id.imageView4);
            txtGroupname = (TextView)itemView.findViewById(R.id.txtGroupname);
            linear = (LinearLayout)itemView.findViewById(R.id.mygallery);
            txtGroupname.setTypeface(typeface);

        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_group, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        InvestigationActivity.GetGroup getGroup = getGroups.get(position);
        holder.txtGroupname.setText(getGroup.getGroup());
        // Picasso is called only for a non-empty image path. Otherwise any load still pending for the
        // recycled holder is cancelled and its image cleared.
        if(getGroup.getImageFile().equals("")!=true){
            Picasso.with(mContext).load(getGroup.getImageFile()).fit().centerInside().into(holder.imageView);
        }else{
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        // The tag is reset on every bind so that a recycled row reports its current position, not
        // the one it was first bound to.
        holder.linear.setTag(position+"");
        holder.linear.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return getGroups.size();
    }

}
