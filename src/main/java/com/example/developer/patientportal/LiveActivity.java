/*
 * Shows one chat thread between the signed-in user and a single doctor, stored in the local SQLite
 * table "chating". Typed text and camera thumbnails (as Base64 PNG) are inserted as "ME" rows and
 * also handed to sentMessage. getMessage reloads every row for doctorId into arrayDetals as
 * backtick-joined strings, and CustomAdapter splits those strings to draw each bubble. A Handler
 * reruns getMessage every 50 seconds from onCreate until onDestroy removes it. Long-pressing a
 * bubble stores its row string on btndelete, whose click deletes matching rows locally and calls
 * deleteMessage.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LiveActivity extends AppCompatActivity {

    Button  btnSend;
    ImageView imageView,imageMe,imageYou,imageViewMe,imageViewYou;
    ImageButton browseImage,voice,btnCall,btnVideoCall,btndelete;
    ImageView  btnback;
    TextView txtname,status;
    String doctorId,fullname;
    ListView listView;
    /**
     * Each entry is "message`date`time`status`picture`audio", built by getMessage from columns
     * 1–4, 7 and 8 of a chating row. It is replaced on every refresh and read by position in
     * CustomAdapter.
     */
    ArrayList<String> arrayDetals;
    /**
     * Shared handle that each database method reassigns from a new MySQLiteHelper, so it only
     * points at the most recently opened connection.
     */
    SQLiteDatabase db;
    EditText txtmessage;
    TextView txtmessageView,txtmessageViewme,txtdateme,txtdateyou;
    /**
     * These, like the other row views above, are overwritten by each CustomAdapter.getView call,
     * so they refer to the most recently inflated row, not to any particular message.
     */
    RelativeLayout panelme,panelyou;
    ImageView progressBarme;

    /**
     * Created during construction on the main thread, so the posted runnable runs on the UI thread
     * and may touch views directly.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Reloads the thread whenever the activity comes back to the front, for example after
            // the camera returns.
            getMessage();

        }catch (Exception ex){

            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable keeps re-posting itself every 50 seconds and keeps the
        // destroyed activity reachable.
        handler.removeCallbacks(runnable);
    }

    private void countDownStart() {

        runnable = new Runnable() {
            @Override
            public void run() {

                try {

                    // The next run is scheduled before getMessage is called, so an exception from
                    // getMessage still leaves the 50-second loop running.
                    handler.postDelayed(this, 50000);

                    getMessage();
                }catch (Exception e){
                  Toast.makeText(LiveActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        };

        // A zero delay still queues the first run, so it executes only after onCreate has returned
        // and doctorId has been read from the extras.
        handler.postDelayed(runnable, 0);
    }

    int count = 0;

    /**
     * CAMERA_CODE and VOICE_CODE are matched in onActivityResult, and PERM_CODE and VOICE_PERM in
     * onRequestPermissionsResult.
     */
    final int CAMERA_CODE=10;
    final int PERM_CODE = 11;
    final int VOICE_CODE=12;
    final int VOICE_PERM = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        final  Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
        setSupportActionBar(toolbar);

        // The back arrow, avatar, name and status views are looked up inside the toolbar layout,
        // not the content view.
        btnback =(ImageView ) toolbar.findViewById(R.id.btnback);
        imageView =(ImageView)toolbar.findViewById(R.id.imageView);
        txtname =(TextView)toolbar.findViewById(R.id.fullname);
        status =(TextView)toolbar.findViewById(R.id.status);

        btnSend =(Button)findViewById(R.id.btnSend);
        txtmessage = (EditText)findViewById(R.id.txtmessage);
        browseImage =(ImageButton)findViewById(R.id.browseImage);
        voice = (ImageButton)findViewById(R.id.voice);
        btnCall =(ImageButton)findViewById(R.id.btnCall);
        btnVideoCall =(ImageButton)findViewById(R.id.btnVideoCall);
        btndelete =(ImageButton)findViewById(R.id.btndelete);
        // The delete button stays hidden until a bubble is long-pressed.
        btndelete.setVisibility(View.GONE);


        browseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // API 23 and above go through the runtime check.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

                    if(checkSelfPermission(Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){

                        // When the user grants the permission, onRequestPermissionsResult starts
                        // the camera itself, so there is no need to tap again.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERM_CODE);
                    }else{

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // resolveActivity returns null when no installed app handles image
                        // capture; starting the intent anyway would throw
                        // ActivityNotFoundException.
                        if(cameraIntent.resolveActivity(getPackageManager())!=null){

                            startActivityForResult(cameraIntent,CAMERA_CODE);
                        }else{

                            Toast.makeText(getApplicationContext(),"Your Devices does not support camera",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if(cameraIntent.resolveActivity(getPackageManager())!=null){

                        startActivityForResult(cameraIntent,CAMERA_CODE);
                    }else{

                        Toast.makeText(getApplicationContext(),"Your Devices does not support camera",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

                    // Both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are needed; if either is
                    // missing, both are requested together under VOICE_PERM.
                    if(checkSelfPermission(Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED||checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){

                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, VOICE_PERM);
                    }else{

                        try{

                            // The name uses a four-digit year, month and day, an underscore, then
                            // hour, minute and second, so two taps in the same second produce the
                            // same file name.
                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            String mName = "AUD" + timeStamp + ".3gp";

                            // The same generated name is passed both to the AudioRecorder
                            // constructor and to playarcoding.
                            AudioRecorder ar = new AudioRecorder(LiveActivity.this, mName);

                            ar.playarcoding(mName);
                        }catch (IOException ex){

                            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{

                    try{

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String mName = "AUD" + timeStamp + ".3gp";

                        AudioRecorder ar = new AudioRecorder(LiveActivity.this, mName);

                        ar.playarcoding(mName);
                    }catch (IOException ex){

                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        listView =(ListView)findViewById(R.id.listView);
        listView.setFocusable(true);

        countDownStart();

        try{

            // At this point doctorId is still null, and String.valueOf turns it into the text
            // "null" for the query. The list for the real doctor is loaded by the posted runnable
            // and by onResume, which both run after onCreate returns.
            getMessage();

        }catch (Exception ex){

            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        btnback.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), ControlHomeActivity.class));
                // Finishing here keeps this chat screen off the back stack once the home screen
                // has been opened.
                finish();
            }
        });



        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){

            // The extra is split on backticks. Index 0 is the doctor id, and indexes 3 and 4 are
            // joined with a space as the name, so "7`a`b`Ann`Lee" gives id "7" and name "Ann Lee".
            // Fewer than five fields throws ArrayIndexOutOfBoundsException here.
            String[] arrayDetails = bundle.getString("com.example.programmer.ppotal.data").split("`");
            doctorId = arrayDetails[0];
            fullname = arrayDetails[3] +" "+ arrayDetails[4];

            txtname.setText(arrayDetails[3] +" "+ arrayDetails[4]);

            // This reflects the device's own connectivity when the screen is created, and it is
            // not updated afterwards.
            if(isOnLine()) {

                status.setText("Online");

            }else{

                status.setText("Offline");
            }
        }


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!txtmessage.getText().toString().equals("")) {

                    MySQLiteHelper helper = new MySQLiteHelper(LiveActivity.this);
                    db = helper.getWritableDatabase();
                    // Only the first tb_user row is used, and its column 1 supplies the user_id.
                    // If the table is empty the click does nothing.
                    Cursor cursor = db.rawQuery("select * from tb_user", null);
                    if (cursor.moveToNext()) {

                        // These date and time strings later identify the row when a message is
                        // deleted, so their formats must match what the delete query compares
                        // against.
                        String todaydate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                        String current_time = new SimpleDateFormat("HH:mm:ss").format(new Date());

                        ContentValues values = new ContentValues();
                        values.put("message", txtmessage.getText().toString());
                        values.put("message_date", todaydate);
                        values.put("message_time", current_time);
                        values.put("message_status", "ME");
                        values.put("user_id", cursor.getString(1));
                        values.put("employee_id", doctorId);
                        values.put("picture", "empty");
                        values.put("audio", "empty");

                        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any
                        // positive value means the row was stored.
                        long res = db.insert("chating", null, values);
                        if (res > 0) {
                            try {

                                if(isOnLine()){

                                    // sentMessage reads the text before it is cleared below, so
                                    // the clear must stay after this call.
                                    new sentMessage(LiveActivity.this,  cursor.getString(1), txtmessage.getText().toString(), todaydate, current_time, doctorId, "empty","text").execute();

                                }else{

                                    new sentMessage(LiveActivity.this,  cursor.getString(1), txtmessage.getText().toString(), todaydate, current_time, doctorId,"empty", "text").execute();
                                }

                                txtmessage.setText("");

                                // getMessage opens its own connection, closes it and rebuilds the
                                // adapter, so the new row appears immediately.
                                getMessage();

                            } catch (Exception ex) {

                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_SHORT).show();
                            db.close();
                        }
                    }
                }else{

                    txtmessage.setError("message required");
                    txtmessage.requestFocus();
                }
            }
        });


        //user profile
        try{

            // The cast fails when the toolbar image holds no BitmapDrawable; the resulting
            // exception is caught and shown as a toast instead of stopping onCreate.
            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            Rounder rounder = new Rounder();
            imageView.setImageBitmap(rounder.getRoundedShape(bitmap));

        }catch (Exception ex){

            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // Only the first result is checked. For VOICE_PERM that is RECORD_AUDIO, the first
        // permission requested. A denial falls through and nothing happens.
        if(requestCode == PERM_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if(cameraIntent.resolveActivity(getPackageManager())!=null){

                startActivityForResult(cameraIntent,CAMERA_CODE);
            }else{

                Toast.makeText(getApplicationContext(),"Your Devices does not support camera",Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == VOICE_PERM&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){

            try{

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String mName = "AUD" + timeStamp + ".3gp";

                AudioRecorder ar = new AudioRecorder(LiveActivity.this, mName);

                ar.playarcoding(mName);
            }catch (IOException ex){

                Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==CAMERA_CODE && resultCode == RESULT_OK){

            // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail Bitmap in the
            // "data" extra.
            Bitmap picture = (Bitmap)data.getExtras().get("data");

            MySQLiteHelper helper = new MySQLiteHelper(LiveActivity.this);
            db=helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_user",null);
            if (cursor.moveToNext()){

                String todaydate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                String current_time = new SimpleDateFormat("HH:mm:ss").format(new Date());

                ContentValues values = new ContentValues();
                values.put("message", "empty");
                values.put("message_date", todaydate);
                values.put("message_time", current_time);
                values.put("message_status", "ME");
                values.put("user_id",cursor.getString(1));
                values.put("employee_id", doctorId);
                // The picture column holds the Base64 PNG text, which getView decodes back into a
                // Bitmap.
                values.put("picture",convert(picture));
                values.put("audio","empty");

                long res = db.insert("chating", null, values);
                if(res>0){
                    try{

                        if(isOnLine()){

                            // The local row is kept whether or not the device is online; only the
                            // send is skipped when offline.
                            new sentMessage(LiveActivity.this, cursor.getString(1), txtmessage.getText().toString(), todaydate, current_time, doctorId, convert(picture),"image").execute();

                        }

                        txtmessage.setText("");

                        getMessage();

                    }catch (Exception ex){

                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else{

                    Toast.makeText(getApplicationContext(),"fail",Toast.LENGTH_SHORT).show();
                }
            }

            // Closed here after both the insert and the tb_user read, whether or not the insert
            // succeeded.
            db.close();
        }else if(requestCode==VOICE_CODE && resultCode == RESULT_OK){

            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");

            MySQLiteHelper helper = new MySQLiteHelper(LiveActivity.this);
            db=helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_user",null);
            if (cursor.moveToNext()){

                String todaydate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                String current_time = new SimpleDateFormat("HH:mm:ss").format(new Date());

                ContentValues values = new ContentValues();
                values.put("message", "empty");
                values.put("message_date", todaydate);
                values.put("message_time", current_time);
                values.put("message_status", "ME");
                values.put("user_id",cursor.getString(1));
                values.put("employee_id", doctorId);
                values.put("picture","empty");
                // The audio column receives the string form of the returned "data" extra. When
                // online, that same extra is encoded by convert and sent with the type "image".
                values.put("audio",extras.get("data").toString());

                long res = db.insert("chating", null, values);
                if(res>0){
                    try{

                        if(isOnLine()){

                            new sentMessage(LiveActivity.this, cursor.getString(1), txtmessage.getText().toString(), todaydate, current_time, doctorId, convert(imageBitmap),"image").execute();

                        }

                        txtmessage.setText("");

                        getMessage();

                    }catch (Exception ex){

                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else{

                    Toast.makeText(getApplicationContext(),"fail",Toast.LENGTH_SHORT).show();
                }
            }

            db.close();
        }
    }

    public static String convert(Bitmap bitmap)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap .compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        // DEFAULT flags insert line breaks, and getView decodes with the same DEFAULT flags.
        return Base64.encodeToString(outputStream .toByteArray(), Base64.DEFAULT);
    }

    private void getMessage(){

        MySQLiteHelper helper = new MySQLiteHelper(getApplicationContext());
        db=helper.getWritableDatabase();

        // The single empty string from Arrays.asList is removed by clear below, so the list always
        // starts empty.
        arrayDetals = new ArrayList<String>(Arrays.asList(""));
        // The third argument is the CancellationSignal overload of rawQuery. Without an ORDER BY,
        // rows appear in the order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM chating WHERE employee_id = ?",new String[]{String.valueOf(doctorId)},null);
        arrayDetals.clear();
        while (cursor.moveToNext()){

            // For a picture row, message and audio are both "empty", giving
            // "empty`date`time`ME`<base64>`empty".
            if(cursor.getString(1).equals("empty")&&cursor.getString(8).equals("empty")){

                arrayDetals.add("empty"+"`"+cursor.getString(2) +"`"+cursor.getString(3) +"`"+cursor.getString(4) +"`"+cursor.getString(7) +"`"+"empty");
            }else if(cursor.getString(1).equals("empty")&&cursor.getString(7).equals("empty")){

                // If message and picture are both "empty", column 8 goes into the sixth field and
                // the picture field becomes "empty".
                arrayDetals.add("empty"+"`"+cursor.getString(2) +"`"+cursor.getString(3) +"`"+cursor.getString(4) +"`"+"empty" +"`"+cursor.getString(8));
            }else{

                // Every other row keeps only its text, and both media fields are written as
                // "empty", even if the row also has a picture.
                arrayDetals.add(cursor.getString(1) +"`"+cursor.getString(2) +"`"+cursor.getString(3) +"`"+cursor.getString(4) +"`"+"empty" +"`"+"empty");
            }
        }
        cursor.close();
        db.close();
        // A new adapter is built on every refresh, so the ListView redraws from the freshly built
        // list.
        CustomAdapter customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);
    }


    /**
     * Returns true only when an active network exists and reports itself connected. A null
     * NetworkInfo, meaning no active network, gives false.
     */
    public boolean isOnLine() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayDetals.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0 for every position, so callers can only
            // use the position to identify a row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so views are never
            // recycled.
            convertView = getLayoutInflater().inflate(R.layout.messageview,null);

            try{

                imageView =(ImageView)convertView.findViewById(R.id.imageView);
                txtmessageView =(TextView)convertView.findViewById(R.id.txtmessageView);
                txtmessageViewme =(TextView)convertView.findViewById(R.id.txtmessageViewme);

                txtdateme =(TextView)convertView.findViewById(R.id.txtdateme);
                txtdateyou =(TextView)convertView.findViewById(R.id.txtdateyou);
                progressBarme =(ImageView)convertView.findViewById(R.id.progressBarme);

                imageMe =(ImageView)convertView.findViewById(R.id.imageMe);
                imageYou =(ImageView)convertView.findViewById(R.id.imageYou);
                imageViewMe =(ImageView)convertView.findViewById(R.id.imageViewme);
                imageView =(ImageView)convertView.findViewById(R.id.imageView);

                panelme =(RelativeLayout)convertView.findViewById(R.id.panelme);
                panelyou =(RelativeLayout)convertView.findViewById(R.id.panelyou);

                // After splitting: 0 is the text, 1 the date, 2 the time, 3 "ME" or "YOU", 4 the
                // picture and 5 the audio.
                String[] fields = arrayDetals.get(position).split("`");

                // The position tag lets the long-click handlers find this row's string in
                // arrayDetals.
                panelme.setTag(position);
                panelyou.setTag(position);

                if(fields[3].toString().equals("YOU")){

                    try{

                        // Text is shown when there is text and no picture. When only a picture
                        // exists, the Base64 is decoded into the image view. If both are "empty",
                        // neither branch runs.
                        if(!fields[0].equals("empty")&&fields[4].equals("empty")){

                            txtmessageView.setText(fields[0]);
                            txtmessageView.setVisibility(View.VISIBLE);
                            imageYou.setVisibility(View.GONE);
                        }else if(fields[0].equals("empty")&&!fields[4].equals("empty")){

                            txtmessageView.setVisibility(View.GONE);
                            imageYou.setVisibility(View.VISIBLE);

                            byte[] b = Base64.decode(fields[4], Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                            imageYou.setImageBitmap(bitmap);

                        }

                        txtdateyou.setText(fields[1] +" "+fields[2]);
                        panelyou.setVisibility(View.VISIBLE);
                        panelme.setVisibility(View.GONE);

                        panelyou.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                // These reset the panels held in the activity fields, which belong
                                // to the most recently built row, before this view is highlighted.
                                panelme.setBackgroundColor(Color.WHITE);
                                panelyou.setBackgroundColor(Color.WHITE);

                                v.setBackgroundResource(R.drawable.hovertext);

                                btndelete.setVisibility(View.VISIBLE);
                                String positionTag= v.getTag().toString();
                                // The whole row string is stored on the button so that the delete
                                // click can take the date and time from it.
                                btndelete.setTag(arrayDetals.get(Integer.parseInt(positionTag)));

                                // Returning false leaves the long press unconsumed.
                                return false;
                            }
                        });
                    }catch (Exception ex){

                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }else if(fields[3].toString().equals("ME")){

                    try {

                        if(!fields[0].equals("empty")&&fields[4].equals("empty")){

                            txtmessageViewme.setText(fields[0]);
                            txtmessageViewme.setVisibility(View.VISIBLE);
                            imageMe.setVisibility(View.GONE);
                        }else if(fields[0].equals("empty")&&!fields[4].equals("empty")){

                            txtmessageViewme.setVisibility(View.GONE);
                            imageMe.setVisibility(View.VISIBLE);
                            imageMe.setMaxHeight(200);

                            byte[] b = Base64.decode(fields[4], Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                            imageMe.setImageBitmap(bitmap);
                        }

                        txtdateme.setText(fields[1] +" "+fields[2]);
                        panelyou.setVisibility(View.GONE);
                        panelme.setVisibility(View.VISIBLE);

                        panelme.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                panelme.setBackgroundColor(Color.WHITE);
                                panelyou.setBackgroundColor(Color.WHITE);

                                v.setBackgroundResource(R.drawable.hovertext);

                                btndelete.setVisibility(View.VISIBLE);
                                String positionTag= v.getTag().toString();
                                btndelete.setTag(arrayDetals.get(Integer.parseInt(positionTag)));

                                return false;
                            }
                        });
                    }catch (Exception ex){

                        Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                // The listener is set again for every row built, and each copy reads the row from
                // the button's tag, so they all behave the same way.
                btndelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{

                            // Index 1 is the date and index 2 the time, matching the columns the
                            // delete query compares.
                            String[] row = v.getTag().toString().split("`");

                            MySQLiteHelper helper = new MySQLiteHelper(getApplicationContext());
                            db=helper.getWritableDatabase();
                            // Every chating row of this chat with this date and second is removed, so
                            // two messages stored in the same second are deleted together.
                            db.execSQL("delete from chating where message_date = ? AND message_time = ? AND employee_id = ?", new Object[]{row[1], row[2], doctorId});

                            Cursor cursor = db.rawQuery("select * from tb_user",null);
                            if (cursor.moveToNext()) {

                                // The remote delete is sent with the first tb_user row's id and
                                // the same date and time used locally.
                                new deleteMessage(getApplicationContext(), cursor.getString(1), row[1], row[2]).execute();
                            }

                            db.close();

                            btndelete.setVisibility(View.GONE);
                            // Hides the button and reloads, so the deleted rows disappear and no
                            // row string stays selected.
                            getMessage();

                        }catch (Exception ex){

                            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }catch (Exception ex){

                // String.valueOf keeps the log call working when the exception has no message.
                Log.e("pp",String.valueOf(ex.getMessage()));
            }
            return convertView;
        }

    }

    /**
     * Produces a 125×125 round crop. The ARGB_8888 bitmap starts transparent, so everything
     * outside the circle stays transparent.
     */
    public class Rounder
    {
        public Bitmap getRoundedShape(Bitmap sourceBitmap) {
            int targetWidth = 125;
            int targetHeihgt = 125;
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeihgt,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            // The centre is (124/2, 124/2) = (62, 62) and the radius is min(125, 125)/2 = 62.5.
            path.addCircle(((float) targetWidth - 1) / 2,
                    ((float) targetHeihgt - 1) / 2,
                    (Math.min(((float) targetWidth),
                            ((float) targetHeihgt)) / 2),
                    Path.Direction.CCW);

            canvas.clipPath(path);
            // The whole source is stretched into the 125×125 square before clipping, so a
            // non-square source is distorted, not cropped.
            canvas.drawBitmap(sourceBitmap,
                    new Rect(0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight()),
                    new Rect(0, 0, targetWidth, targetHeihgt), null);
            return targetBitmap;
        }
    }
}
