/*
 * Shows one doctor's profile, looked up by phone and status: name, address, qualification,
 * distance from the user, photo, work date and a map marker. It also lets the user book the
 * doctor, get directions or start a video call. onCreate wires the views and buttons and, when
 * online, starts TheTask. TheTask's onPostExecute fills the views, starts TimeLog for the work
 * date and requests the map. onMapReady then reads the coordinates and address that TheTask stored
 * in fields. Booking asks for confirmation, lets the user pick a day and reads the user row from
 * tb_user. It hands all of this to setApp with a progress dialog.
 */
package com.example.developer.patientportal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment can call back once TheTask has set the
 * doctor's coordinates.
 */
public class doctor_detail extends AppCompatActivity implements OnMapReadyCallback {
    TextView txtdoctor, txtservices, txtKilometer, txtTime, txtaddress, txt1, txt2, txt3;
    SQLiteDatabase db;
    ProgressDialog progressDialog;
    /**
     * Specialty read from preferences and used only as the action bar title.
     */
    String status;

    private static final String TAG = "AFYA+";
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private String mLatitudeTextView;
    private String mLongitudeTextView;
    private Location mLocation;
    private LocationManager mLocationManager;
    /**
     * The doctor's position from the server; until TheTask sets it, the map and distance use 0,0.
     */
    private double latitude = 0.00, longitude = 0.00;
    ImageView imageView4;
    private String address;
    LinearLayout layout1, layout2, layout3;
    ImageView pichome, piccart, picuser;
    ArrayList<String> arrayList;

    /**
     * The user's own position from preferences; it is sent with the booking and used as the
     * directions start.
     */
    double lati = 0.0, longi = 0.0;
    /**
     * The doctor's phone from the intent extras; it is the lookup key for setApp and DateActivity.
     */
    String phone = "";
    Typeface typeface;
    /**
     * Chosen appointment day in yyyy-M-d form, for example 2024-3-7 with no zero padding.
     */
    String Seldate = "";
    /**
     * Day the booking is made, in dd-MM-yyyy form, sent alongside the chosen day.
     */
    String current_date = "";
    Button btnChange;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        SharedPreferences prefs = getSharedPreferences("AFYA+", MODE_PRIVATE);
        // Falls back to "General Surgeon" when no status has been saved.
        status = prefs.getString("afya+.DoctorStatus", "General Surgeon");
        getSupportActionBar().setTitle(status);

        setContentView(R.layout.doctor_detail);
        txtdoctor = (TextView) findViewById(R.id.txtdoctor);
        txtservices = (TextView) findViewById(R.id.txtservices);
        txtKilometer = (TextView) findViewById(R.id.txtKilometer);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtaddress = (TextView) findViewById(R.id.txtaddress);

        TextView textView24 = (TextView) findViewById(R.id.textView24);
        TextView textView12 = (TextView) findViewById(R.id.textView12);
        TextView textView25 = (TextView) findViewById(R.id.textView25);
        Button btnBook = (Button) findViewById(R.id.btnBook);

        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");
        txtdoctor.setTypeface(typeface);
        txtservices.setTypeface(typeface);
        txtKilometer.setTypeface(typeface);
        txtTime.setTypeface(typeface);
        txtaddress.setTypeface(typeface);
        btnBook.setTypeface(typeface2);

        textView24.setTypeface(typeface);
        textView12.setTypeface(typeface);
        textView25.setTypeface(typeface);
        imageView4 = (ImageView) findViewById(R.id.imageView4);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        pichome = (ImageView) findViewById(R.id.pichome);
        piccart = (ImageView) findViewById(R.id.piccart);
        picuser = (ImageView) findViewById(R.id.picuser);
        // Home just finishes, returning to the previous screen; cart and user finish after
        // starting theirs, so Back does not come here.
        pichome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        piccart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(doctor_detail.this, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        picuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(doctor_detail.this, UserActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, so going offline after the screen loaded
                // still blocks booking.
                if (isOnLine()) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(doctor_detail.this);
                    dialog.setTitle("Confirm Booking")
                            .setMessage("Dou really want to procced booking for Dr " + txtdoctor.getText().toString())
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // The confirmation dialog is closed before the date-picker
                                    // dialog opens, so the two never overlap.
                                    paramDialogInterface.dismiss();
                                                    final Dialog dialog = new Dialog(doctor_detail.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.select_date);

                                                    CalendarView calendarView = (CalendarView) dialog.findViewById(R.id.calendarView2);

                                                    String myFormat = "dd-MM-yyyy";
                                                    // Uses the device's default locale for current_date.
                                                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                                                    // Set each time the picker opens, so it records when
                                                    // the booking was started, not when the screen
                                                    // loaded.
                                                    current_date = sdf.format(new Date());
                                                    // the calendar opens on today, which stands until another day is picked
                                                    Seldate = new SimpleDateFormat("yyyy-M-d").format(new Date(calendarView.getDate()));

                                                    calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                                                        @Override
                                                        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                                                            // month is zero-based
                                                            Seldate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                                                        }
                                                    });

                                                    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                                                    Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
                                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    btnSend.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The picker closes before the checks, so a failure
                                                            // below cannot reopen it.
                                                            dialog.dismiss();
                                                            if (!Seldate.equals("")) {
                                                                try {
                                                                    // This local dialog, not the progressDialog field,
                                                                    // is the one handed to setApp.
                                                                    ProgressDialog progressDialog = new ProgressDialog(doctor_detail.this);
                                                                    progressDialog.setTitle("order doctor");
                                                                    progressDialog.setMessage("please wait...");
                                                                    progressDialog.setCancelable(true);
                                                                    progressDialog.show();
                                                                    MySQLiteHelper openHelper = new MySQLiteHelper(getApplicationContext());
                                                                    db = openHelper.getWritableDatabase();
                                                                    Cursor c;
                                                                    String query = "SELECT * FROM tb_user";
                                                                    // The signed-in user is taken from the local tb_user
                                                                    // table, not from the intent.
                                                                    c = db.rawQuery(query, null);
                                                                    // Only the first row is used; with an empty table no
                                                                    // booking is sent and the progress dialog stays
                                                                    // until the user cancels it.
                                                                    if (c.moveToNext()) {
                                                                        // Columns 1 and 2 of that row are passed through
                                                                        // unchanged, together with the doctor's name and
                                                                        // phone, both dates, the user's coordinates and the
                                                                        // "PENDING" status.
                                                                        new setApp(getApplicationContext(), txtdoctor.getText().toString(), phone,
                                                                                c.getString(1).toString(), c.getString(2).toString(), current_date, String.valueOf(lati), String.valueOf(longi),
                                                                                "PENDING", progressDialog,Seldate).execute();
                                                                    }
                                                                    // The database is closed right after building the
                                                                    // task; setApp gets copies of the values, not the
                                                                    // cursor.
                                                                    db.close();
                                                                } catch (Exception e) {

                                                                }
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), "select date please", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });

                                                    dialog.show();


                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            paramDialogInterface.dismiss();
                        }
                    });
                    dialog.show();

                } else {
                    Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A separate way to book: DateActivity gets the doctor's name, an empty reason and the
        // doctor's phone as pid.
        findViewById(R.id.btnBookTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(doctor_detail.this, DateActivity.class)
                        .putExtra("com.example.developer.patientportal.DateActivity.doctor", txtdoctor.getText().toString())
                        .putExtra("com.example.developer.patientportal.DateActivity.reason", "")
                        .putExtra("com.example.developer.patientportal.DateActivity.pid", phone));
            }
        });

        // Offline, no request is made, the progressDialog field stays null and the views keep
        // their layout text.
        if (isOnLine()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();

            Bundle bundle = getIntent().getExtras();
            // The extras bundle must exist, since getString is called on it directly.
            phone = bundle.getString("phone");
            // The "status" extra goes to the server; the status field above only titles the action
            // bar.
            TheTask task = new TheTask(bundle.getString("phone"), bundle.getString("status"));
            task.execute();
        } else {
            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the doctor record; onPostExecute ignores the returned string and reads jsonArrayList
     * instead.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList;
        String phone, status;

        String messageStatus = "";
        /**
         * HTTP code of the reply, or 0 if the connection failed first.
         */
        int result = 0;

        TheTask(String phone, String status) {
            this.phone = phone;
            this.status = status;
        }

        protected String doInBackground(Void... params) {
            String str = null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getDoctor.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post = "phone=" + phone + "&status=" + status;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();

                result = httpURLConnection.getResponseCode();
                // A second getResponseCode call returns the code already read, without a new
                // request.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // Each line must be a whole JSON array, and a later line replaces the
                        // earlier one; a bad line throws and ends reading.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str = str + bufferedStrChunk;
                    }
                }
            } catch (IOException | JSONException e) {
            }
            // On failure jsonArrayList stays null, or keeps the last line that parsed.
            return str;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null jsonArrayList throws here and reaches the outer catch, which closes the
                // spinner and shows "doctor could not be loaded".
                for (int i = 0; i < jsonArrayList.length(); i++) {

                    try {

                        // Declared final so the video-call listener can read the record when
                        // clicked later.
                        final JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        // Every element overwrites the same views, so with several records the
                        // last one is shown.
                        txtdoctor.setText(JSObject.getString("firstname").toString() + " " + JSObject.getString("lastname").toString());
                        txtaddress.setText(JSObject.getString("address").toString());
                        // parseDouble throws NumberFormatException, not JSONException, so a bad
                        // coordinate skips the inner catch and triggers the load-failure toast.
                        latitude = Double.parseDouble(JSObject.getString("latitude"));
                        longitude = Double.parseDouble(JSObject.getString("longitude"));
                        txtservices.setText(JSObject.getString("qualification"));

                        address = JSObject.getString("address").toString();

                        SharedPreferences prefs = getSharedPreferences("AFYA+", MODE_PRIVATE);
                        // The user's position is stored as strings under "lati" and "longi";
                        // without them it counts as 0,0.
                        lati = Double.parseDouble(prefs.getString("lati", "0.0"));
                        longi = Double.parseDouble(prefs.getString("longi", "0.0"));

                        float[] results = new float[10];
                        // distanceBetween writes metres into results[0]; for example 2345 m
                        // becomes "2.3km", with the decimal mark of the default locale.
                        Location.distanceBetween(lati, longi, latitude, longitude, results);
                        txtKilometer.setText(String.format("%.1f", results[0] / 1000) + "km");


                        // An empty pic value keeps the layout's image; otherwise the file name is
                        // appended to the picture base URL.
                        if (!JSObject.getString("pic").equals("")) {
                            Picasso.with(getApplicationContext()).load("https://patientportal.example/apppics/" + JSObject.getString("pic")).fit().centerInside().into(imageView4);
                        }
                        // The work date is fetched by the doctor's id and fills txtTime on its own
                        // schedule.
                        doctor_detail.TimeLog task = new doctor_detail.TimeLog(JSObject.getString("id").toString());
                        task.execute();

                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        // Requested only now, so onMapReady sees the coordinates and address set
                        // just above.
                        mapFragment.getMapAsync(doctor_detail.this);
                        ImageView getDirection = (ImageView) findViewById(R.id.getDirection);
                        getDirection.setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Locale.ENGLISH keeps the decimal point in the
                                        // coordinates whatever the device language.
                                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", lati, longi, "My Place", latitude, longitude, txtaddress.getText());
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse(uri));
                                        // Limited to the Google Maps app; if it is not installed,
                                        // the query finds nothing and the tap does nothing.
                                        intent.setPackage("com.google.android.apps.maps");
                                        PackageManager packageManager = getPackageManager();
                                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                        boolean isIntentSafe = activities.size() > 0;
                                        if (isIntentSafe) {
                                            startActivity(intent);
                                        }
                                    }
                                }
                        );
                        ImageView startVedio = (ImageView) findViewById(R.id.startVedio);
                        startVedio.setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The phone is read again at click time; a missing key
                                            // prints a stack trace and starts no call, and an
                                            // empty value does nothing.
                                            if (!JSObject.getString("phone").isEmpty()) {
                                                Intent CallIntent = new Intent(doctor_detail.this, VedioActivity.class);
                                                CallIntent.putExtra("phone", JSObject.getString("phone"));
                                                startActivity(CallIntent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        );
                    } catch (JSONException e) {

                    }
                }
                // Closed only after the loop; with an empty array no views change and no listeners
                // are set.
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "doctor could not be loaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the doctor's work date by id and shows it in txtTime; it passes its result through
     * jsonArrayList, not the return value.
     */
    class TimeLog extends AsyncTask<Void, Void, String> {
        String id;
        JSONArray jsonArrayList;
        String str = null;

        TimeLog(String id) {
            this.id = id;
        }

        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://patientportal.example/AppTask/getTimelog.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post = "id=" + id;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // As in TheTask, each line must be a full JSON array and the last one
                        // wins.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str = str + bufferedStrChunk;
                    }
                }


            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null after a failed or non-200 request, leaving txtTime as it was.
            if (jsonArrayList == null) {
                return;
            }
            for (int i = 0; i < jsonArrayList.length(); i++) {
                try {
                    JSONObject JSObject = jsonArrayList.getJSONObject(i);
                    // Each element overwrites the text, so the last workdate in the array is
                    // shown.
                    txtTime.setText(JSObject.getString("workdate"));
                } catch (JSONException e) {

                }
            }

        }

    }

    /**
     * True only when an active network exists and reports connected; it does not test that the
     * server is reachable.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Uses the fields TheTask set before requesting the map, so the marker sits at the
        // doctor's address.
        LatLng doctorLocation = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions().position(doctorLocation).title(address);
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mMap.addMarker(options);
        // Jumps straight to city-level zoom around the doctor, with no animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(doctorLocation, 10.2f));

    }
}
