/*
 * Lists investigation groups fetched from the server. onCreate wires three layouts as navigation:
 * closing this screen, opening the cart, and opening the user screen. When a connection is
 * available, it shows a progress dialog and runs TheTask. TheTask posts a request, parses the
 * reply into a JSONArray in the background, then on the main thread builds GetGroup entries
 * holding a group name and an image address and gives them to GroupAdapter. The shared
 * progressDialog is created before the task runs and is dismissed by it on success or failure.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestigationActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    SQLiteDatabase db;

    ListView listView;
    /**
     * Rebuilt from scratch in each onPostExecute and handed to GroupAdapter.
     */
    ArrayList<GetGroup> groupList;
    ArrayList<String> arrayDetals;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Group Investigation");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_investigation);

        layout1 =   findViewById(R.id.layout1);
        layout2 =   findViewById(R.id.layout2);
        layout3 =   findViewById(R.id.layout3);

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The screen finishes after starting the cart, so it is not left on the back stack
               // and going back from the cart skips it.
               startActivity(new Intent(InvestigationActivity.this, CartActivity.class));
               finish();
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same pattern as the cart button: the user screen replaces this one on the back
               // stack.
               startActivity(new Intent(InvestigationActivity.this, UserActivity.class));
               finish();
            }
        });



       // When offline, neither the dialog nor the task is created, so no list appears.
       if (isOnLine()) {

           progressDialog = new ProgressDialog(this);
           progressDialog.setMessage("please wait...");
           progressDialog.setCancelable(true);
           progressDialog.show();

           new TheTask().execute();
       }
       else
       {
           Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
       }

    }

    /**
     * Returns true only for an active, connected network; a null active network counts as offline.
     */
    public boolean isOnLine(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Posts name=<strname> and decodes the response body as an image. It returns null on a non-200
     * status, on any exception, or when BitmapFactory cannot decode the body. It performs network
     * I/O on the calling thread, so it must run off the main thread, where Android would throw
     * NetworkOnMainThreadException.
     */
    private Bitmap getImage(String strname) {
        HttpURLConnection urlConnection;
        String link = "https://portal.example/AppTask/getGroupImage.php";
        Bitmap bitmap=null;
        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();

            //sending POST Request
            urlConnection.setRequestMethod("POST");

            //creating data to post
            String data = "name=" + strname;

            //sending data to server
            urlConnection.setDoOutput(true);
            urlConnection.getOutputStream().write(data.getBytes());


            // The earlier write to the output stream already opened the connection, so this call
            // changes nothing.
            urlConnection.connect();

            //get http code status
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();

          bitmap = BitmapFactory.decodeStream(in);

                 }
        }
        catch (Exception er)
        {

        }
        return bitmap;
    }

    /**
     * bitmap is null for every entry built in onPostExecute. imageFile is either a full image
     * address or an empty string when the server gave no picture.
     */
    public class GetGroup
    {
        String group;
        Bitmap bitmap;
        String imageFile;
        public GetGroup(String group,Bitmap bitmap,String imageFile)
        {
            this.group=group;
            this.bitmap=bitmap;
            this.imageFile=imageFile;
        }

        public String getGroup() {
            return group;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getImageFile()
        {
            return imageFile;
        }
    }

    /**
     * Fetches the group list on a background thread; doInBackground leaves the parsed array in
     * jsonArrayList for onPostExecute.
     */
    class TheTask extends AsyncTask<Void,Void,String> {

        String messageStatus="";
        int result=0;
        JSONArray jsonArrayList;
        @Override
        protected String doInBackground(Void... params) {

            String str=null;
            //connection
            try {
                URL url = new URL("https://portal.example/AppTask/getGroup.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();

                //sending POST Request
                httpURLConnection.setRequestMethod("POST");

                //creating data to post
                String strData="group=";

                //sending data to server
                httpURLConnection.setDoOutput(true);
                // The body sends the group key with no value.
                httpURLConnection.getOutputStream().write(strData.getBytes());

                httpURLConnection.connect();

                result = httpURLConnection.getResponseCode();
                //get http code status
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                    InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream(),"UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    //read from inputstream line by line

                    String strlines;
                    // Each line replaces jsonArrayList, so the reply must be a single-line JSON
                    // array; only the last line's array is used.
                    while((strlines = bufferedReader.readLine()) != null){
                        jsonArrayList = new JSONArray(strlines);
                        str = str + strlines;
                    }

                }
            }
            catch (IOException e) {
            }
            //json
            catch (JSONException e2) {
            }
            // IOException and JSONException are swallowed. After a failed request, jsonArrayList
            // stays null and onPostExecute's loop throws into its catch.
            return  str;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                groupList = new ArrayList<>();

                // With jsonArrayList null, this throws and the outer catch dismisses the dialog
                // without any message.
                for(int n=0; n<jsonArrayList.length(); n++)
                {

                    try {
                        JSONObject item = jsonArrayList.getJSONObject(n);
                        String strfile = "";
                        // An empty pic leaves strfile empty; otherwise the name is appended to the
                        // image folder address, so "a.png" becomes that address followed by
                        // "a.png".
                        if(!item.getString("pic").toString().equals("")) {
                            strfile= "https://portal.example/apppics/"+item.getString("pic").toString();
                        }
                        // The bitmap is passed as null; only the name and image address are filled
                        // here.
                        groupList.add(new GetGroup(item.getString("group_name"),null,strfile));

                    }
                    catch (JSONException e)
                    {
                    }
                }

                // With no groups, the RecyclerView gets no adapter or layout manager at all, so
                // the screen stays blank.
                if(groupList.size()>0) {
                    RecyclerView recyclerView = findViewById(R.id.recyclerView);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InvestigationActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.Adapter adapter = new GroupAdapter(groupList, InvestigationActivity.this);
                    recyclerView.setAdapter(adapter);
                }
                progressDialog.dismiss();

            }
            catch(Exception ex)
            {
                progressDialog.dismiss();
            }
        }
    }
}
