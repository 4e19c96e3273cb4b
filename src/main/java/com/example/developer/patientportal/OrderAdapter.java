/*
 * Binds OrderHistory.GetOrder entries to RecyclerView rows and opens ShowCart for a tapped row.
 * Each bound row's LinearLayout gets its list position as a string tag and this adapter as its
 * click listener. onClick turns that tag back into an index into the same list and passes the
 * order's id as the orderid extra. The list is kept as the reference given to the constructor.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ExampleViewHolder> implements View.OnClickListener {

    ArrayList<OrderHistory.GetOrder> getOrders;
    Context mContext;

    public OrderAdapter(ArrayList<OrderHistory.GetOrder> getOrders, Context mContext) {
        this.getOrders = getOrders;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View view) {
        try {
            // The tag set in onBindViewHolder is parsed back into the list index; a bad tag, an
            // index out of range or a failed activity start is reported in the toast below.
            OrderHistory.GetOrder order = getOrders.get(Integer.parseInt(view.getTag().toString()));
            Intent intent = new Intent(mContext, ShowCart.class);
            intent.putExtra("orderid",order.getOrder_id());
            mContext.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOrderNumber, txtTime, txtDate, txtamount;
        public ImageView imageView;
        public LinearLayout linear;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // The font is loaded from assets once per created holder, that is once per inflated
            // row view.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");

            imageView = (ImageView) itemView.findViewById(R.id.imageView4);
            txtOrderNumber = (TextView) itemView.findViewById(R.id.txtOrderNumber);
            txtamount = (TextView) itemView.findViewById(R.id.txtamount);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            linear = (LinearLayout) itemView.findViewById(R.id.linearLayoutPharmacy);

            txtOrderNumber.setTypeface(typeface);
            txtamount.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtTime.setTypeface(typeface);
        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes layout params from the RecyclerView without attaching
        // the view, which the RecyclerView does itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {

        try {
            OrderHistory.GetOrder getOrder = getOrders.get(position);

            // The displayed number is the list position plus one, so the first row reads "Order
            // No: 1" whatever the order's own id is.
            holder.txtOrderNumber.setText("Order No: " + (position + 1));
            holder.txtamount.setText("" + getOrder.getAmount());
            holder.txtDate.setText(getOrder.getOrder_date());
            holder.txtTime.setText(getOrder.getOrder_time());

            // Storing the position as the tag lets one shared listener serve every row.
            holder.linear.setTag("" + position);
            holder.linear.setOnClickListener(this);

        } catch (Exception ex) {

        }

    }

    @Override
    public int getItemCount() {
        return getOrders.size();
    }
}
