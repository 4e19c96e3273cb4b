/*
 * Downloads the pharmacy product catalogue on a background thread and copies into the local
 * pharmacyproduct table each product whose barcode is not stored yet. doInBackground posts a fixed
 * form body, reads the reply as a JSON array and inserts rows through a database from
 * MySQLiteHelper. onPostExecute then reopens the database on the UI thread and steps through the
 * stored rows. Any exception is logged and ends the import, and rows inserted before it stay in
 * the table.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getPharmacyProduct extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getPharmacyProduct.php";
    int result;
    int COUNT = 0;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    Context context;
    SQLiteDatabase db;
    static final int PER = 10;
    String fullname,patientId,Result;
    static final int PER2 = 20;

    Bitmap image;
    public getPharmacyProduct(Context context){
        super();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // patientID carries the literal text null, so every run sends the same body and no
            // patient value reaches the server.
            String postParameters = "patientID=" +"null";
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            // getResponseCode sends the request and waits for the status. Any status other than
            // 200 skips the whole import and leaves the table untouched.
            result = httpURLConnection.getResponseCode();

            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db =  mySQLiteHelper.getWritableDatabase();

                InputStream inputStream = httpURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();
                // Each line is parsed as a complete JSON array and replaces the previous one, so
                // only the last line's array is used. An empty reply keeps the empty array created
                // above, so the loop below runs zero times.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }

                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Barcode is the match key, so a product is inserted only when no row has its
                    // barcode, and existing rows are never updated. For example, if the reply
                    // lists barcode 123 twice, the first copy is inserted and the second finds
                    // that row and is skipped.
                    Cursor cursor = db.rawQuery("select * from pharmacyproduct where barcode = ?",new String[]{jsonObject.getString("Barcode")});
                    if(!cursor.moveToNext()) {

                        // getString throws when a key is absent, which ends the loop through the
                        // catch below. Values are stored as text, so a numeric Price such as 12.5
                        // is kept as "12.5".
                        ContentValues _cvs = new ContentValues();
                        _cvs.put("barcode", jsonObject.getString("Barcode"));
                        _cvs.put("product_name",jsonObject.getString("ProductName"));
                        _cvs.put("generic_name",jsonObject.getString("GenericName"));
                        _cvs.put("strength",jsonObject.getString("Strengths"));
                        _cvs.put("strgroup",jsonObject.getString("strGroup"));
                        _cvs.put("basic_unit",jsonObject.getString("BasicUnit"));
                        _cvs.put("strtype",jsonObject.getString("strtype"));
                        _cvs.put("medtype",jsonObject.getString("medtype"));
                        _cvs.put("price",jsonObject.getString("Price"));
                        _cvs.put("pharmacyname",jsonObject.getString("pharmacyname"));
                        db.insert("pharmacyproduct",null,_cvs);
                   }
                    cursor.close();
                }
                db.close();
            }
        }catch (Exception e){
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after the background work ends. It opens its own database from a
        // new helper instead of relying on the db field from doInBackground.
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        db =  mySQLiteHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from pharmacyproduct",null);
        while (cursor.moveToNext()){
        }
        cursor.close();
        db.close();
    }

}
