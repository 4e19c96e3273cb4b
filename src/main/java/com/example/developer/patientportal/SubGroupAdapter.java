/*
 * Binds a list of InvestigationSubActivity.GetGroup entries to RecyclerView rows built from the
 * custombutton layout, showing each entry's group name and an image loaded with Picasso.
 * onBindViewHolder tags each row's LinearLayout with its position and registers the adapter itself
 * as the click listener. onClick reads that tag back to find the entry, opens
 * InvestigationShowSubActivity and saves the group name under "SelSubGroup" in the "AFYA+"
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

public class SubGroupAdapter extends RecyclerView.Adapter<SubGroupAdapter.ExampleViewHolder>  implements View.OnClickListener {

    /**
     * Held by reference from the constructor, so every position used by binding, clicks and
     * getItemCount indexes into the caller's list.
     */
    ArrayList<InvestigationSubActivity.GetGroup> getGroups;
    Context mContext;


    public SubGroupAdapter(ArrayList<InvestigationSubActivity.GetGroup> groups, Context context) {
        getGroups = groups;
        mContext  = context;
    }

    @Override
    public void onClick(View v) {
        // The tag is the decimal position written in onBindViewHolder, so a tag of "3" selects
        // getGroups.get(3).
        InvestigationSubActivity.GetGroup getGroup = getGroups.get(Integer.parseInt(v.getTag().toString()));
        Intent intent = new Intent(mContext, InvestigationShowSubActivity.class);
        mContext.startActivity(intent);
        // commit writes synchronously and returns whether the write succeeded, which is ignored
        // here.
        SharedPreferences Pref = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Pref.edit();
        editor.putString("SelSubGroup", getGroup.getGroup());
        editor.commit();
    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtGroupname;
        public ImageView imageView;
        public LinearLayout linear;

        public ExampleViewHolder(View itemView) {

            super(itemView);
            // The font is loaded once per holder when it is created, not on every bind, so
            // recycled rows keep it.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");
            imageView = (ImageView)itemView.findViewById(R.id.imageView11);
            txtGroupname = (TextView) itemView.findViewById(R.id.btninvname);
            // This container, not the whole item view, receives the position tag and the click
            // listener.
            linear = (LinearLayout)itemView.findViewById(R.id.linearLayoutPharmacy);
            txtGroupname.setTypeface(typeface);

        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custombutton, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        final InvestigationSubActivity.GetGroup getGroup = getGroups.get(position);
        holder.txtGroupname.setText(getGroup.getGroup());
        // getImagePath() must not be null. An empty path cancels any load still pending for the
        // recycled holder and clears its image.
        if (!getGroup.getImagePath().equals("")) {
            Picasso.with(mContext).load(getGroup.getImagePath())
                    .fit().centerInside()
                    .into(holder.imageView);
        } else {
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }

        // Concatenation turns the int into the string tag that onClick parses, e.g. 5 becomes "5".
        // It is reset on every bind so a recycled holder always points at its current item.
        holder.linear.setTag("" + position);
        holder.linear.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return getGroups.size();
    }


}
