/*
 * Binds the GetInvHistory list built by InvHistoryActivity to rows inflated from view_invorder.
 * Each holder looks up its views and applies the bundled font once, when it is created.
 * onBindViewHolder then fills the texts for one position, tags the row container with that
 * position, and registers the adapter as its click listener.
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

public class InvHistoryAdapter extends RecyclerView.Adapter<InvHistoryAdapter.ExampleViewHolder> implements View.OnClickListener {

    /**
     * Stored as passed in, not copied; getItemCount and onBindViewHolder both read this list
     * directly.
     */
    ArrayList<InvHistoryActivity.GetInvHistory> getInvHistories;
    Context mContext;

    public InvHistoryAdapter(ArrayList<InvHistoryActivity.GetInvHistory>getInvHistories, Context mContext)
    {
        this.getInvHistories = getInvHistories;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View view) {
    }


    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout linear;
        public ImageView imageView;
        public TextView txtKipimo;
        public TextView txtamount;
        public TextView txtCenter;
        public TextView txtStatus;

        public TextView txtDate;


        /**
         * Runs only from onCreateViewHolder; each view looked up here must exist in view_invorder,
         * or a null view would make a setTypeface call throw.
         */
        public ExampleViewHolder(View itemView) {
            super(itemView);

            // Loaded from the app's assets for each new holder; mContext is already set by the
            // adapter constructor when this runs.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");

            imageView = itemView.findViewById(R.id.imageView4);

            txtKipimo = itemView.findViewById(R.id.txtKipimo);
            txtamount = itemView.findViewById(R.id.txtamount);
            txtCenter = itemView.findViewById(R.id.txtCenter);
            txtStatus = itemView.findViewById(R.id.txtStatus);

            txtDate = itemView.findViewById(R.id.txtDate);
            linear = itemView.findViewById(R.id.linearLayoutPharmacy);

            txtKipimo.setTypeface(typeface);
            txtamount.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtCenter.setTypeface(typeface);
            txtStatus.setTypeface(typeface);

        }
    }

    @Override
    public InvHistoryAdapter.ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_invorder, parent, false);
        InvHistoryAdapter.ExampleViewHolder evh = new InvHistoryAdapter.ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(final InvHistoryAdapter.ExampleViewHolder holder, int position) {


        // Any exception while binding is swallowed. Texts set before the failure stay, and later
        // ones keep whatever the recycled holder showed before.
        try {
            InvHistoryActivity.GetInvHistory getInvHistory = getInvHistories.get(position);

            holder.txtKipimo.setText(getInvHistory.getKipimo());
            // The amount is a double, so concatenation prints 2500 as "2500.0Tsh".
            holder.txtamount.setText(getInvHistory.getAmount()+"Tsh");
            holder.txtDate.setText(getInvHistory.getPaydate());
            holder.txtCenter.setText(getInvHistory.getCentername());
            holder.txtStatus.setText(getInvHistory.getPaystatus());
            // The position is stored as a string tag so a click on the row can be traced back to
            // its list entry.
            holder.linear.setTag(position + "");
            holder.linear.setOnClickListener(this);
        }
        catch (Exception er)
        {

        }

    }

    @Override
    public int getItemCount() {

        return getInvHistories.size();
    }
}
