/*
 * Shows the cart rows loaded by CartActivity as RecyclerView cards and lets the user remove a row
 * or leave the screen. The holder styles its views with one asset font, and onBindViewHolder fills
 * product, pharmacy, cost, order date and time and status, loads or clears the image, and tags
 * both buttons with the row position while making the adapter their shared listener. onClick reads
 * the tag back for the remove button, asks for confirmation, checks connectivity and hands the
 * row's pid and a non-cancelable progress dialog to RemoveCart. The cancel button just finishes
 * the hosting activity.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements the click listener itself, so one handler serves every row's buttons and the position
 * travels in each button's tag.
 */
public class ProductCartAdapter extends RecyclerView.Adapter<ProductCartAdapter.ExampleViewHolder> implements View.OnClickListener
{
    /**
     * Backing list held by reference; binding and the remove lookup both index into it by
     * position.
     */
    ArrayList<CartActivity.GetProductCart> getProductCarts;
    Context mContext;
    double sum = 0;
    public ProductCartAdapter(ArrayList<CartActivity.GetProductCart> getProductCarts, Context context)
    {
        this.getProductCarts = getProductCarts;
        mContext = context;
    }
    public class ExampleViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView txtpname;
        public TextView txtpharmacyname;
        public TextView txtDate;
        public TextView txtCost;
        public TextView txtstatus;
        public Button btnRemove;
        public Button btnCancel;
        public ExampleViewHolder(View itemView)
        {
            super(itemView);
            // The font is created once per holder, so rebinding a recycled holder does not reload
            // it.
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            txtpname = (TextView) itemView.findViewById(R.id.txtpname);
            txtpharmacyname = (TextView) itemView.findViewById(R.id.txtpharmacyname);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtCost = (TextView) itemView.findViewById(R.id.txtCost);
            txtstatus = (TextView) itemView.findViewById(R.id.txtstatus);
            btnRemove = (Button) itemView.findViewById(R.id.btnRemove);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            //wrap the textviews with the types of the fonts
            txtpname.setTypeface(myFont);
            txtpharmacyname.setTypeface(myFont);
            txtCost.setTypeface(myFont);
            txtDate.setTypeface(myFont);
            txtCost.setTypeface(myFont);
            txtstatus.setTypeface(myFont);
            btnRemove.setTypeface(myFont);
            btnCancel.setTypeface(myFont);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Cancel ignores its tag and only finishes the activity; with a non-Activity context the
        // cast throws, the catch swallows it and nothing happens.
        if (view.getId() == R.id.btnCancel)
        {
            //close the activity
            try
            {
                ((Activity) mContext).finish();
            }
            catch (Exception e)
            {
                //error
            }
        }
        else if (view.getId() == R.id.btnRemove)
        {
            //get the item at the tagged position
            final CartActivity.GetProductCart cart = getProductCarts.get(Integer.parseInt(view.getTag().toString()));
            //instantiate the Alertdialog object
            AlertDialog.Builder   builder = new AlertDialog.Builder(mContext);
            //set the title
            builder.setTitle("Confirm Remove Cart").setMessage("do you want to remove to cart")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //action of YES
                            try
                            {
                                // The row was looked up from the button's tag before the dialog
                                // opened, e.g. tag 2 yields getProductCarts.get(2), and only its
                                // pid is sent; offline, a toast is shown and nothing is sent, and
                                // the dialog is dismissed in both cases.
                                if (isOnLine())
                                {
                                    //instantiate the progressdialog
                                    ProgressDialog progressDialog = new ProgressDialog(mContext);
                                    progressDialog.setMessage("please wait...");
                                    // Unlike the add-to-cart dialog this one cannot be cancelled
                                    // by the user, and nothing in this method dismisses it; it is
                                    // passed to RemoveCart together with the pid.
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    //object
                                    RemoveCart removeCart = new RemoveCart(cart.getPid(),
                                            mContext, progressDialog);
                                    //execute
                                    removeCart.execute();
                                }
                                else
                                {
                                    Toast.makeText(mContext, "no internet connection", Toast.LENGTH_SHORT).show();
                                }
                                //close the dialog when the YES Button is clicked.
                                dialogInterface.dismiss();
                            }
                            catch (Exception e)
                            {
                                //Error
                            }
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // NO only closes the confirmation; the list and the server are left untouched.
                    dialogInterface.dismiss();
                }
            });
            //show the AlertBox
            builder.show();
        }
    }
    //method to check if there is an internet connection.
    public boolean isOnLine()
    {
        // Same check as in the product list: true only when an active network exists and reports
        // connected, false when none is active.
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo !=null && networkInfo.isConnected());
    }
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //inflate the view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.showcart_list,parent, false);
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position)
    {
        // Any exception while binding is swallowed, so the holder keeps the fields set before the
        // failure.
        try
        {
            //get the recordItem object for use
            CartActivity.GetProductCart getProductCart = getProductCarts.get(position);
            //extract the values from the object
            holder.txtpname.setText(getProductCart.getProduct());
            holder.txtpharmacyname.setText(getProductCart.getPharmacyname());
            // Cost gets a literal suffix with no space, e.g. 1500 becomes 1500Tsh.
            holder.txtCost.setText(getProductCart.getCost() + "Tsh");
            // Order date and time are stored as separate fields and joined with one space for
            // display.
            holder.txtDate.setText(getProductCart.getOrderdate() + " " + getProductCart.getOrderTime());
            // The status text is shown exactly as stored, with no mapping or formatting.
            holder.txtstatus.setText(getProductCart.getOrderstatus());
            //validate that the image exist
            if (!getProductCart.getImage().equals("")) {
                //load the image in the card item
                Picasso.with(mContext).
                        load("https://portal.example/apppics/" + getProductCart.getImage()).
                        fit().
                        centerInside().
                        into(holder.imageView);
            } else {
                // With no image name, any pending Picasso load for this recycled view is cancelled
                // and the drawable cleared, so an earlier row's picture can neither arrive late
                // nor stay visible.
                Picasso.with(mContext).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            //apply the listener in the button
            holder.btnRemove.setTag(position);
            // Tags are refreshed on every bind so that, after recycling, a click resolves to the
            // row currently shown.
            holder.btnRemove.setOnClickListener(this);
            //BUTTON CANCEL IS ACTIVATED
            holder.btnCancel.setTag(position);
            holder.btnCancel.setOnClickListener(this);
        }
        catch (Exception e)
        {
            //error in binding the view
        }
    }
    @Override
    public int getItemCount()
    {
        // The count follows the backing list directly; removals appear only after the caller
        // reloads or notifies the adapter.
        return getProductCarts.size();
    }
}
