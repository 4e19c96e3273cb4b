/*
 * Logs a patient in by posting the username and password to the server and, on a 200 reply,
 * storing each returned user record in the local tb_user table. doInBackground sets result and
 * message, which onPostExecute reads on the UI thread. On success it opens ControlHomeActivity and
 * finishes the current activity; otherwise it shows an error on the input field and swaps the
 * progress bar back for the button. The context must be an Activity because it is cast to call
 * finish(), and the three views must be an EditText, a Button and a ProgressBar, in that order.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class getClient extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL="https://portal.example/AppTask/loginPatient.php";
    int result;
    int COUNT=0;
    Context context;
    static final int PER=10;
    /**
     * message starts as fail, so a reply whose array is empty inserts nothing and ends as a failed
     * login.
     */
    String username,password,message="fail";
    static final int PER2=20;
    BufferedReader bufferedReader;
    Bitmap image;
    SQLiteDatabase db;
    InputStreamReader inputStreamReader;
    View view,view2,view3;
    public getClient(Context context,String username,String password,View editTxt,View btn,View pb){

        this.context=context;
        this.username=username;
        this.password=password;
        this.view=editTxt;
        this.view2=btn;
        this.view3=pb;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {

                URL url = new URL(SERVER_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // Both values are URL-encoded as UTF-8, so characters such as & or = stay inside
                // their field. String.valueOf turns a null into the text null.
                String data = "username=" + URLEncoder.encode(String.valueOf(username), "UTF-8")+"&password="+URLEncoder.encode(String.valueOf(password), "UTF-8");
                conn.setDoOutput(true);
                conn.getOutputStream().write(data.getBytes());
                conn.connect();

                result = conn.getResponseCode();
                if (result == HttpURLConnection.HTTP_OK) {

                    MySQLiteHelper dbc=new MySQLiteHelper(context);
                    db=dbc.getWritableDatabase();

                    InputStreamReader inputStreamReader =
                            new InputStreamReader(conn.getInputStream(), "UTF-8");
                    bufferedReader =
                            new BufferedReader(inputStreamReader);
                    JSONArray jsonArray = new JSONArray();
                    String bufferedStrChunk = null;

                    // the last line of the response holds the array
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArray = new JSONArray(bufferedStrChunk);
                    }
                    int cc=0;
                    while(cc<jsonArray.length()) {

                        JSONObject jsonObject =  jsonArray.getJSONObject(cc);

                            ContentValues cv = new ContentValues();
                            cv.put("name",jsonObject.getString("fullname"));
                            cv.put("phone_number",jsonObject.getString("phone"));
                            cv.put("username",jsonObject.getString("username"));
                            // The local table keeps only what sendPassword.hash makes from the
                            // server's password value, not that value itself.
                            cv.put("password",sendPassword.hash(jsonObject.getString("password"), null));
                            // Every row added here is marked as a Patient account.
                            cv.put("status", "Patient");
                            cv.put("address",jsonObject.getString("address"));

                            // db.insert returns the new row id, or -1 on failure. message reflects
                            // only the last record: with two records where the second insert
                            // fails, it ends as fail even though the first row was stored.
                            long n = db.insert("tb_user", null, cv);
                            if (n > 0) {
                                message = "success";
                            } else {
                                message = "fail";
                            }

                        cc++;



                    }

                    db.close();
                    return null;
                }


        }catch(Exception e){
            // An exception's message becomes the error text shown on the field; a null message
            // becomes the text null.
            message=String.valueOf(e.getMessage());
            Log.e("TAG",message);
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Both checks are needed, because a 200 reply that stored no record still has to count as
        // a failed login.
        if(result==HttpURLConnection.HTTP_OK&&message.equals("success")){
            Intent intent = new Intent(context, ControlHomeActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();

        } else {
            EditText editTxt=(EditText)view;
            // A 200 reply with message fail shows incorrect username or password, while a
            // connection exception shows its own message instead.
            editTxt.setError(result==HttpURLConnection.HTTP_OK?"incorrect username or password":message);
            editTxt.requestFocus();

            Button b=(Button)view2;
            ProgressBar pBar=(ProgressBar)view3;
            // Brings the button back and hides the progress bar so the user can try again.
            b.setVisibility(View.VISIBLE);
            pBar.setVisibility(View.GONE);
        }


    }

}
