/*
 * Binds a list of product records from SearchProductActivity into RecyclerView cards and handles
 * the two buttons on each card. onCreateViewHolder inflates product_list, and the holder styles
 * its views with one asset font. onBindViewHolder fills the texts, loads a remote picture when an
 * image name is present, and tags both buttons with the row position while registering the adapter
 * itself as their listener. onClick reads that tag back to find the product, asks for
 * confirmation, checks connectivity, reads a value from the local tb_user table and hands the
 * product, a timestamp, a status string and that value to sendProductCart. The view-cart button
 * instead opens CartActivity and finishes the current activity.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own View.OnClickListener, so every card's buttons share one handler; the clicked
 * button's tag, not the holder, tells which product was pressed.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ExampleViewHolder> implements View.OnClickListener
{
    /**
     * Backing list held by reference; getItemCount and the click lookup both index into it, so a
     * tag beyond its size makes get throw.
     */
    ArrayList<SearchProductActivity.GetProduct> getProducts;
    /**
     * Used for fonts, Picasso, dialogs, system services and starting activities; the view-cart
     * path also casts it to Activity.
     */
    Context mContext;
    //constructor for the adapter class
    public ProductAdapter(ArrayList<SearchProductActivity.GetProduct> getProducts, Context context)
    {
        this.getProducts = getProducts;
        mContext = context;
    }
    public class ExampleViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public TextView txtProduct;
        public TextView txtPharmacy;
        public TextView txtCost;
        public Button btnCart;
        public Button btnViewCart;
        public ExampleViewHolder(View itemView)
        {
            super(itemView);
            // The font is loaded once per holder rather than per bind, so binding a recycled
            // holder to a new position does not reload it.
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(),"Montserrat-Regular.ttf");
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            txtProduct = (TextView) itemView.findViewById(R.id.txtProduct);
            txtPharmacy = (TextView) itemView.findViewById(R.id.txtPharmacy);
            txtCost = (TextView) itemView.findViewById(R.id.txtCost);
            btnCart = (Button) itemView.findViewById(R.id.btnCart);
            btnViewCart = (Button) itemView.findViewById(R.id.btnViewCart);
            //Apply the Typeface to the Views
            txtProduct.setTypeface(myFont);
            txtPharmacy.setTypeface(myFont);
            txtCost.setTypeface(myFont);
            btnCart.setTypeface(myFont);
            btnViewCart.setTypeface(myFont);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Both buttons route here and the view id picks the action; for the cart button the tag
        // holds the bound position as an Integer, and toString plus parseInt turn it back into an
        // index, e.g. tag 3 selects getProducts.get(3) before the dialog opens.
        if (view.getId() == R.id.btnViewCart)
        {
            //view activity to view for status and delete cart
            try {
                Intent intent = new Intent(mContext, CartActivity.class);
                // startActivity runs before the cast and finish, so CartActivity is launched even
                // if the context is not an Activity; in that case the ClassCastException is
                // swallowed and this screen stays open.
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } catch (Exception e) {
                //error
            }
        }

        else if (view.getId() == R.id.btnCart)
        {
            //do the cart action
            final SearchProductActivity.GetProduct getProductItem = getProducts.get(Integer.parseInt(view.getTag().toString()));
            //Instantiate builder variable
            AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
            //set title
            builder.setTitle("Confirm Add Cart").setMessage("do you want to add to cart")
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                //action of YES
                    try
                    {
                        // Connectivity is checked only after the user confirms; when offline a
                        // toast is shown and nothing is read or sent, and the dialog is dismissed
                        // either way unless an exception is thrown first, which the catch
                        // swallows.
                        if(isOnLine())
                        {
                            //obtain the phone number
                            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(mContext);
                            // SELECT * returns every tb_user row but only the first is consulted,
                            // and the cursor moves at most once.
                            SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
                            //sql statement
                            String sqlstm = "SELECT * FROM tb_user";
                            Cursor cursor = database.rawQuery(sqlstm,null);
                            // Defaults to an empty string, so an empty tb_user table still lets
                            // the request go out with an empty value in that slot.
                            String phone = "";
                            //take the phone from the first user row
                            if (cursor.moveToNext())
                            {
                                // Index 2 is the third column of SELECT *, so the value depends on
                                // tb_user's column order rather than a column name.
                                phone = cursor.getString(2);
                            }
                            //close database
                            database.close();
                            // Date and time come from two separate Date instances, formatted as
                            // day-month-year with dashes and 24-hour time, both in the device's
                            // default time zone.
                            String current_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                            String current_time = new SimpleDateFormat("HH:mm:ss").format(new Date());
                            //progressdialog
                            ProgressDialog progressDialog = new ProgressDialog(mContext);
                            progressDialog.setMessage("please wait...");
                            // This dialog can be cancelled by the user; it is handed to
                            // sendProductCart and nothing in this method dismisses it.
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            //object of the send product into shopping cart
                            sendProductCart sendProductCart = new sendProductCart(mContext,getProductItem.getProduct(),
                                    ""+getProductItem.getCost(),current_date,current_time,"NOT PAID",
                                    getProductItem.getPharmacyname(),phone,progressDialog );
                            //EXECUTE the objects
                            sendProductCart.execute();
                        }
                        else
                        {
                            Toast.makeText(mContext,"no internet connection",Toast.LENGTH_SHORT).show();
                        }
                        //close the dialog
                        dialogInterface.dismiss();
                    }
                    catch (Exception e)
                    {
                        //error
                    }
                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                // NO only closes the dialog; no list, database or network state changes.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //action NO
                    dialogInterface.dismiss();
                }
            });
            //SHOW DIALOG
        builder.show();
        }
    }
    //method to check if there is an internet connection.
    public boolean isOnLine()
    {
        // Returns true only when an active network exists and reports connected; a null active
        // network gives false.
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo !=null && networkInfo.isConnected());
    }
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //inflate the view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list,parent, false);
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position)
    {
        // Any exception during binding is swallowed, leaving the holder with whatever fields were
        // set before the failure.
        try
        {
             //getRecorditemObject for uSe in the holders
            SearchProductActivity.GetProduct getProduct = getProducts.get(position);
            //then extract the values from the object
            holder.txtProduct.setText(getProduct.getProduct());
            holder.txtPharmacy.setText(getProduct.getPharmacyname());
            // The cost is concatenated with a literal suffix and no space, e.g. cost 5000 shows as
            // 5000Tsh; a non-empty image name is then appended to the server's picture path and
            // loaded by Picasso, scaled to fit inside the view.
            holder.txtCost.setText(getProduct.getCost() + "Tsh");
            //validate that the image exist
            if (!getProduct.getImage().equals("")) {
                //load the image in the card item
                Picasso.with(mContext).
                        load("https://portal.example/apppics/" + getProduct.getImage()).
                        fit().
                        centerInside().
                        into(holder.imageView);
            }
            //apply the listeners to the buttons
            //SEND PRODUCT TO CART
            holder.btnCart.setTag(position);
            // Tags are rewritten on every bind, so a recycled holder's buttons point at their
            // current row rather than the one they showed before.
            holder.btnCart.setOnClickListener(this);
            //BUTTON VIEW CART
            holder.btnViewCart.setTag(position);
            holder.btnViewCart.setOnClickListener(this);
            holder.isRecyclable();
        }
        catch (Exception e)
        {
            //error in binding the view
        }
    }
    @Override
    public int getItemCount()
    {
        // The count follows the backing list directly; changes to that list appear only after the
        // caller notifies the adapter.
        return getProducts.size();
    }
}
