/*
 * Logs a doctor in against a remote endpoint on a background thread, copies the doctor and shift
 * rows it returns into local SQLite, and then updates the login screen on the UI thread.
 * doInBackground posts the form-encoded credentials and reads the reply line by line. It keeps the
 * outcome in message: one of two error lines, "login" once a JSON array line is read, or empty
 * when nothing usable came back. Each array row becomes a doctor row and a timelog row, and either
 * insert is skipped when a matching row already exists. onPostExecute branches on message to show
 * a field error, a disabled-account toast, or a network hint. When rows were stored, it instead
 * starts a getMyApp task for every stored doctor and opens DoctorHomeActivity.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes no parameters, reports no progress and returns no result, so the only outcome passed from
 * the worker thread to onPostExecute is the message field.
 */
public class loginDoctor extends AsyncTask<Void, Void, Void> {


    static final int PER = 10;
    static final int PER2 = 20;
    View view;
    View view2;
    View view3;
    View view4;
    Context context;
    SQLiteDatabase db;
    String username;
    String password;
    /**
     * Read once in doInBackground; it is public and not final, so a caller may replace it before
     * execute().
     */
    public String SERVER_URL = "https://patient-server.example/hospital/php/patient/loginDoctor.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    /**
     * HTTP status of the reply; it stays 0 when the request fails before any response arrives.
     */
    int result;
    /**
     * Starts empty, and onPostExecute shows the network hint for any value it does not recognise
     * as an outcome.
     */
    String message = "";
    int COUNT = 0;

    /**
     * onPostExecute casts the views in this order: view to EditText (username field), view2 to
     * Button, view3 to ProgressBar and view4 to TextView, so a view of another type makes those
     * casts throw.
     */
    public loginDoctor(Context context, String username, String password, View view, View view2, View view3, View view4) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.view = view;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;


    }



    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... strings) {
        try {

            URL url = new URL(SERVER_URL);

            HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("POST");


            // Both values are URL-encoded so that an '&' or '=' inside a password cannot split the
            // fields; for example "a&b" is sent as "a%26b".
            String data = "username=" + URLEncoder.encode(username, "UTF-8") + "&" + "password=" + URLEncoder.encode(password, "UTF-8");


            httpURLConnection.setDoOutput(true);
            // getOutputStream() opens the connection itself, so the connect() call after it has no
            // further effect.
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            // Any status other than 200 skips the body entirely, leaving message empty, so the
            // user sees the network hint.
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;
                // Empty by default, so the caching loop below does nothing when the reply holds
                // only an error line or no lines at all.
                JSONArray jsonArray = new JSONArray();

                // the server answers either with an error line or with a JSON array of doctor rows
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    // An error line ends reading before any JSON is parsed, so nothing is cached
                    // for a refused login.
                    if (bufferedStrChunk.equals("incorrect username or password")) {
                        message = bufferedStrChunk;
                        break;
                    }
                    else if (bufferedStrChunk.equals("IN-ACTIVE")) {
                        message = bufferedStrChunk;
                        break;
                    }

                    else {
                        // message is set before parsing, so a line that is not a valid array
                        // throws while message is "login", and the catch block then clears it. If
                        // several array lines arrive, only the last one is kept.
                        message = "login";
                        jsonArray = new JSONArray(bufferedStrChunk);
                    }
                }

                for (int i = 0; i < jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A fresh helper and writable database are opened for each table on each row,
                    // and each is closed again right after its insert.
                    MySQLiteHelper sq = new MySQLiteHelper(context);
                    db = sq.getWritableDatabase();
                    // A doctor counts as already stored when first name, last name and phone all
                    // match; an existing row is kept as it is and is not updated from the reply.
                    Cursor c = db.rawQuery("select * from doctor where fname = ? AND lname=? AND phone_number=?",
                            new String[]{jsonObject.getString("firstname"), jsonObject.getString("lastname"),
                                    jsonObject.getString("phone")});
                    if (!c.moveToNext()){
                    ContentValues cv = new ContentValues();
                    cv.put("fname", jsonObject.getString("firstname"));
                    cv.put("lname", jsonObject.getString("lastname"));
                    cv.put("gender", jsonObject.getString("gender"));
                    cv.put("address", jsonObject.getString("address"));
                    cv.put("phone_number", jsonObject.getString("phone"));
                    cv.put("email", jsonObject.getString("email"));
                    cv.put("lati", jsonObject.getString("latitude"));
                    cv.put("long", jsonObject.getString("longitude"));
                    cv.put("status", jsonObject.getString("status"));
                    cv.put("use_status", jsonObject.getString("use_status"));
                    cv.put("username", jsonObject.getString("username"));
                    // Only a salted hash of the returned password is stored, with a new random
                    // salt, in the "salt:digest" form that sendPassword.hash produces.
                    cv.put("password", sendPassword.hash(jsonObject.getString("password"), null));
                    db.insert("doctor", null, cv );}
                    db.close();

                    MySQLiteHelper sq1 = new MySQLiteHelper(context);
                    db=sq1.getWritableDatabase();
                    // A shift is identified by workday, start time, end time and phone. A doctor
                    // who appears in several rows with different shifts therefore gets one doctor
                    // row and one timelog row per shift.
                    Cursor cursor = db.rawQuery("select * from timelog where workday = ? AND starttime=? AND endtime=? AND phone_number=?",
                            new String[]{jsonObject.getString("workdate"), jsonObject.getString("starttime"),
                                    jsonObject.getString("endtime"), jsonObject.getString("phone")});
                    if (!cursor.moveToNext()){
                        ContentValues cv = new ContentValues();
                        cv.put("workday", jsonObject.getString("workdate"));
                        cv.put("starttime", jsonObject.getString("starttime"));
                        cv.put("endtime", jsonObject.getString("endtime"));
                        cv.put("centername", jsonObject.getString("place"));
                        cv.put("phone_number", jsonObject.getString("phone"));
                        db.insert("timelog",null,cv);
                    }
                    db.close();

                }

                db.close();



                return null;

            }
        } catch (Exception e) {
            // an error line keeps its message; a failure while reading or storing the rows is no login
            if (message.equals("login")) {
                message = "";
            }
            // String.valueOf turns a missing exception message into the text "null" before
            // logging.
            Log.e("TAG", String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        // These casts rely on the view order given to the constructor.
        EditText txtusername = (EditText) view;
        TextView tv = (TextView) view4;
        ProgressBar progressBar = (ProgressBar) view3;
        Button savebtn = (Button) view2;


        // Server rejected the credentials: the error is shown on the username field and the form
        // is made usable again.
        if (message.equals("incorrect username or password")) {

            txtusername.setError(message);

            txtusername.requestFocus();
            savebtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }else if (message.equals("IN-ACTIVE")) {

            // The server reported the account as inactive, so no local data was written.
            Toast.makeText(context, "Your is account is disable! please contact system vendor for help!!", Toast.LENGTH_SHORT).show();

            savebtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }

        else if(!message.equals("")) {

            // Reaching this point means message is "login": an array line was parsed and every row
            // was stored without an exception.
            MySQLiteHelper sq = new MySQLiteHelper(context);
            db = sq.getWritableDatabase();
            Cursor doctorCursor = db.rawQuery("SELECT * FROM doctor", null);

            while (doctorCursor.moveToNext()) {

            }
            db.close();

            MySQLiteHelper  sq1 = new MySQLiteHelper(context);
            db = sq1.getWritableDatabase();
            // Walks every doctor stored on the device, not only the one who just logged in.
            Cursor cursor = db.rawQuery("SELECT * FROM doctor", null);

            while (cursor.moveToNext()) {

                // Passes column index 5 of the doctor table, so changing that table's column order
                // changes what getMyApp receives. The tasks run on their own and are not awaited
                // before the next screen opens.
                new getMyApp(context,cursor.getString(5).toString() ).execute();

            }
            savebtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            Intent intent = new Intent(context, DoctorHomeActivity.class);
            context.startActivity(intent);
        }

        else {
            // Covers a non-200 reply, an exception before any error line, and a failure while
            // parsing or storing the rows.
            tv.setText("check network connection");
            savebtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }



    }


}
