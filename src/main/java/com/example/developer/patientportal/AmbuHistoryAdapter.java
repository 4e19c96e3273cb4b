/*
 * Binds ambulance history records into rows built from the ambulance_listhistory layout. Each
 * holder finds five text views and gives them a font loaded from the app's assets.
 * onBindViewHolder copies one record's fields into them. The holder reads the adapter's context,
 * which the constructor sets before any holder is created.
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

public class AmbuHistoryAdapter extends RecyclerView.Adapter<AmbuHistoryAdapter.ExampleViewHolder> {

    /**
     * Kept by reference as passed in. getItemCount and onBindViewHolder read this same list.
     */
    ArrayList<AmbulanceHistory.GetAmbulanceHistory> getAmbulanceHistories;
    Context mContext;

    /**
     * An inner, non-static class, so the constructor can reach the adapter's mContext to open the
     * asset font.
     */
    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView txtDate,txtTo,txtFrom,txtCost,txtCentername;
        public LinearLayout linear;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // Loaded again for every holder the RecyclerView creates. The font file must be
            // present in assets, or the call throws.
            Typeface tfRegular = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");
            txtCentername=(TextView)itemView.findViewById(R.id.txtCentername);
            txtFrom=(TextView)itemView.findViewById(R.id.txtFrom);
            txtTo=(TextView)itemView.findViewById(R.id.txtTo);
            txtCost=(TextView)itemView.findViewById(R.id.txtCost);
            txtDate=(TextView)itemView.findViewById(R.id.txtDate);
            txtCentername.setTypeface(tfRegular);
            txtFrom.setTypeface(tfRegular);
            txtDate.setTypeface(tfRegular);
            txtTo.setTypeface(tfRegular);
            txtCost.setTypeface(tfRegular);





        }
    }
    public AmbuHistoryAdapter(ArrayList<AmbulanceHistory.GetAmbulanceHistory> getAmbulanceHistories, Context mContext) {
        this.getAmbulanceHistories = getAmbulanceHistories;
        this.mContext=mContext;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ambulance_listhistory, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, final int position) {

        // Any exception while binding is caught and ignored. The row then keeps whatever text the
        // holder already showed.
        try {
            final AmbulanceHistory.GetAmbulanceHistory getAmbulanceHistory = getAmbulanceHistories.get(position);
            holder.txtCentername.setText(getAmbulanceHistory.getCentername());
            holder.txtFrom.setText(getAmbulanceHistory.getFrom());
            holder.txtTo.setText(getAmbulanceHistory.getTo());
            // The double cost is joined directly to the currency text, so 15000 is shown as
            // "15000.0Tsh".
            holder.txtCost.setText(getAmbulanceHistory.getCost()+"Tsh");
            holder.txtDate.setText(getAmbulanceHistory.getPaydate());
        }catch (Exception ex){

        }

    }

    @Override
    public int getItemCount() {
        return getAmbulanceHistories.size();
    }

}
