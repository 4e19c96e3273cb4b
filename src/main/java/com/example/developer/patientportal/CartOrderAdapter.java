/*
 * Binds a list of ShowCart.GetProductCart items to showcart_list rows in a RecyclerView. Each bind
 * fills the row's text, starts a getPharmacyProductImage task for that row's ImageView, disables
 * the Remove button and routes Cancel clicks to the adapter's own onClick, which finishes the
 * hosting activity.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CartOrderAdapter extends RecyclerView.Adapter<CartOrderAdapter.ExampleViewHolder> implements View.OnClickListener{
    /**
     * The caller's list is kept by reference, so getItemCount reflects its current size.
     */
    ArrayList<ShowCart.GetProductCart> getProductCarts;
    Context mContext;

    public CartOrderAdapter(ArrayList<ShowCart.GetProductCart> getProductCarts, Context mContext) {
        this.getProductCarts = getProductCarts;
        this.mContext = mContext;
    }
    /**
     * Every Cancel click finishes the context activity whatever row was tapped; if the context is
     * not an Activity the cast fails and the exception is ignored.
     */
    @Override
    public void onClick(View view) {
        try{
            ((Activity)mContext).finish();
        }catch (Exception e){

        }

    }
    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView  txtpname,txtpharmacyname,txtDate,txtCost,txtstatus;
        public Button btnRemove,btnCancel;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // The typeface is loaded from assets once per view holder, not once per adapter.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");
            imageView=(ImageView)itemView.findViewById(R.id.imageView);
            txtpname=(TextView)itemView.findViewById(R.id.txtpname);
            txtpharmacyname=(TextView)itemView.findViewById(R.id.txtpharmacyname);
            txtDate=(TextView)itemView.findViewById(R.id.txtDate);
            txtCost=(TextView)itemView.findViewById(R.id.txtCost);
            txtstatus=(TextView)itemView.findViewById(R.id.txtstatus);
            btnRemove=(Button) itemView.findViewById(R.id.btnRemove);
            btnCancel=(Button) itemView.findViewById(R.id.btnCancel);

            //set typeface
            txtpname.setTypeface(typeface);
            txtpharmacyname.setTypeface(typeface);
            txtCost.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtCost.setTypeface(typeface);
            txtstatus.setTypeface(typeface);
            btnRemove.setTypeface(typeface);
            btnCancel.setTypeface(typeface);
        }
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcart_list, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        // Any exception while binding is ignored, which leaves the row partly filled.
        try {
            ShowCart.GetProductCart productCart =  getProductCarts.get(position);
            holder.txtpname.setText(productCart.getProduct());
            holder.txtpharmacyname.setText(productCart.getPharmacyname());
            // A cost of 1500.0 shows as "1500.0Tsh".
            holder.txtCost.setText(productCart.getCost() + "Tsh");
            holder.txtDate.setText(productCart.getOrderdate()+" "+productCart.getOrderTime());
            holder.txtstatus.setText(productCart.getOrderstatus());
            // A new image task starts on every bind, using the product id and this row's
            // ImageView.
            new getPharmacyProductImage(mContext,productCart.getPid(),holder.imageView).execute();
            holder.btnRemove.setTag(position);
            // Remove is always disabled and gets no listener, so its tag is not read here.
            holder.btnRemove.setEnabled(false);

            // The position tag is set, but onClick does not read it.
            holder.btnCancel.setTag(position);
            holder.btnCancel.setOnClickListener(this);
            // Not recyclable, so each row keeps its own holder and the image task never writes
            // into a view that was reused for another position.
            holder.setIsRecyclable(false);

        }catch (Exception e){

        }
    }


    @Override
    public int getItemCount() {
        return getProductCarts.size();
    }
}
