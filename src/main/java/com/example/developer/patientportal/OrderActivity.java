/*
 * Lists the orders stored in the local productorder table, newest first by dateadded, and can show
 * any one of them as a QR code. getOrder reads the first five columns of each row into arrayDetals
 * as one backtick-joined string. CustomAdapter splits those strings again to fill each row's
 * price, date, time and status. Tapping a row's image finds that row through the position kept in
 * the image's tag, reads the user name from tb_user and encodes the order fields into a QR image
 * shown in a dialog.
 */
package com.example.developer.patientportal;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class OrderActivity extends AppCompatActivity {
    ListView listView;
    SQLiteDatabase db;
    /**
     * One entry per order row, holding columns 0 to 4 joined by a backtick; the adapter's count
     * and every click handler read from this list.
     */
    ArrayList<String> arrayDetals;
    ImageView imageView;
    Button btnViewCart,btncancel;
    /**
     * These widget fields are reassigned on each getView call, so after layout they point at the
     * most recently built row; the click handlers work through the clicked view instead.
     */
    TextView txtdate,txtstime,txtdisplaykipimo,txtorderprice,txtcost,txtstatus;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("My Order");
        setContentView(R.layout.activity_order);

        listView=(ListView)findViewById(R.id.listView);

        // Runs after setContentView because getOrder sets an adapter on listView, which must
        // already be found.
        getOrder();


    }

    private void getOrder() {
        MySQLiteHelper dbHelper=new MySQLiteHelper(getApplicationContext());
        db=dbHelper.getWritableDatabase();

        arrayDetals = new ArrayList<String>(Arrays.asList(""));

        Cursor cursor = db.rawQuery("SELECT * FROM productorder ORDER BY dateadded DESC",  null, null);
        // Clearing drops the single empty placeholder created on the line above, so an empty table
        // gives a count of zero rather than one blank row.
        arrayDetals.clear();
        while (cursor.moveToNext()){
            // The backtick is the field separator, so getView recovers each column by its index in
            // the split result.
            arrayDetals.add(cursor.getString(0)+"`"+cursor.getString(1)+"`"
                    +cursor.getString(2)+"`"+cursor.getString(3)+"`"+cursor.getString(4));
        }
        db.close();

        CustomAdapter customAdapter=new CustomAdapter();
        listView.setAdapter(customAdapter);
    }

    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {return arrayDetals.size();}
        @Override
        public Object getItem(int position) {return null;}
        @Override
        public long getItemId(int position) {return 0;}
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; convertView is never reused.
            View myView = getLayoutInflater().inflate(R.layout.customorder,null);
            imageView=(ImageView)myView.findViewById(R.id.imageView);
            // The tag holds the list position so the image's click handler can find its row in
            // arrayDetals later.
            imageView.setTag(position);
            txtorderprice=(TextView)myView.findViewById(R.id.txtorderprice);
            txtdate=(TextView)myView.findViewById(R.id.txtdate);
            txtstime=(TextView)myView.findViewById(R.id.txtstime);
            txtstatus=(TextView)myView.findViewById(R.id.txtstatus);


            // A limit of -1 keeps trailing empty fields, so a row with an empty status still
            // splits into five elements.
            String[] Cutarray=arrayDetals.get(position).split("`", -1);
            NumberFormat format=NumberFormat.getCurrencyInstance();


            // Commas are removed before parsing, then the value is formatted as currency and the
            // dollar sign removed: "1,250" gives 1250.0, then "$1,250.00" in a US locale, then
            // "1,250.00".
            txtorderprice.setText("Total Cost: "+format.format(Double.parseDouble(Cutarray[1].replace(",","")))
                    .replace("$",""));
            txtdate.setText("Date Created: "+Cutarray[2]);
            txtstime.setText("Time Created: "+Cutarray[3]);
            txtstatus.setText("Status: "+Cutarray[4]);
            btnViewCart=(Button)myView.findViewById(R.id.btnViewCart);
            btncancel=(Button)myView.findViewById(R.id.btncancel);
            btnViewCart.setTag(Cutarray[0]);
            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the whole activity, not just this row.
                    finish();
                }
            });


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog =new Dialog(OrderActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customqr);


                            String index=v.getTag().toString();
                            String[] value=arrayDetals.get(Integer.parseInt(index)).split("`", -1);

                            MySQLiteHelper dbHelper=new MySQLiteHelper(getApplicationContext());
                            db=dbHelper.getWritableDatabase();

                            String userName="";
                            Cursor cursor = db.rawQuery("select * from tb_user", null);
                            // Only the first tb_user row is read; with no rows the name stays
                            // empty and the QR text has two spaces in a row.
                            if (cursor.moveToNext()){userName=cursor.getString(1);}

                            MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
                            try {
                                // The QR text is id, user name, price, date, time and status
                                // separated by single spaces, drawn at 200 by 200 pixels.
                                BitMatrix bitMatrix=multiFormatWriter.encode(value[0]+" "+userName+" "+
                                        value[1]+" "+ value[2]+" "+value[3]+" "+value[4],BarcodeFormat.QR_CODE,200,200);
                                BarcodeEncoder barcodeEncoder=new BarcodeEncoder();
                                Bitmap bitmap=barcodeEncoder.createBitmap(bitMatrix);
                                ImageView qrImg= (ImageView)dialog.findViewById(R.id.imageView);

                                qrImg.setImageBitmap(bitmap);

                                qrImg.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        // Tapping the QR image closes the dialog.
                                        dialog.dismiss();
                                    }
                                });
                            }catch (WriterException e){
                                // When encoding fails the dialog is still shown below, just
                                // without a QR image.
                                e.printStackTrace();
                            }

                    //now we can display the dialog
                    dialog.show();


                }
            });

            return myView;
        }
    }
}
