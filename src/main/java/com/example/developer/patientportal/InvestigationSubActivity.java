/*
 * Shows the subgroups of the investigation group saved in preferences as a list of names with
 * optional images. onCreate reads the group name, wires the three bottom layouts for back, cart
 * and user navigation, and starts TheTask behind a progress dialog when a network is connected.
 * TheTask posts the group name to the server and keeps the parsed JSON array in a field. On the
 * main thread it turns each row into a GetGroup, and SubGroupAdapter renders those.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestigationSubActivity  extends AppCompatActivity {
    LinearLayout layout1,layout2,layout3;
    TextView btninvname;
    LinearLayout linearLayout,placeholder;
    /**
     * Selected group name; onCreate replaces it with the SelGroup preference, which falls back to
     * Radiology.
     */
    String invgroup="";
    ImageView imageView11;
    Typeface typeface;
    Button btnctscan,btnxray,btnmri,btnback;
    ArrayList<GetGroup> groupList;
    ListView listView;
    ProgressDialog progressDialog;
    ArrayList<String>arrayDetals;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before the task starts, because TheTask sends this value as the groupname
        // parameter; the action bar title shows it too.
        invgroup=getSharedPreferences("AFYA+",MODE_PRIVATE).getString("SelGroup","Radiology");
        getSupportActionBar().setTitle(invgroup);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_investigation);
        layout1=(LinearLayout)findViewById(R.id.layout1);
        layout2=(LinearLayout)findViewById(R.id.layout2);
        layout3=(LinearLayout)findViewById(R.id.layout3);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // layout2 and layout3 finish this screen after starting the next one, so pressing back
        // from the cart or user screen skips over it.
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvestigationSubActivity.this,CartActivity.class));
                finish();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvestigationSubActivity.this,UserActivity.class));
                finish();
            }
        });
        // The task runs only with a connected network; offline, a toast is shown, the list stays
        // empty and no adapter is set.
        if (isOnLine()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            new TheTask(invgroup).execute();
        }else{
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Loads the subgroup rows for one group. doInBackground stores the parsed array in
     * jsonArrayList and onPostExecute reads that field; the returned string plays no part in
     * building the list.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        String groupname;
        int result;
        JSONArray jsonArrayList=null;
        TheTask(String groupname){
            this.groupname=groupname;
            result=0;
        }
        @Override
        protected String doInBackground(Void... params) {
            String str = null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getSubInvestigation.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // URL-encoding keeps spaces and symbols in the group name intact in the form body.
                String daTa = "groupname=" + URLEncoder.encode(groupname, "UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(daTa.getBytes());
                httpURLConnection.connect();
                result = httpURLConnection.getResponseCode();
                // Only a 200 response is read; any other status leaves jsonArrayList null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(isw);
                    String bufferedStrChunk;
                    // Each line must be a complete JSON array. Every line replaces jsonArrayList,
                    // so the last parsed line wins, and a line that is not valid JSON throws and
                    // ends reading.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str += bufferedStrChunk;
                    }
                    return str;
                }
            } catch (IOException e) {

            } catch (JSONException e) {

            }
            // Reached after a non-200 status or an IOException or JSONException. Only those two
            // types are caught here, so jsonArrayList may still be null.
            return str;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If jsonArrayList is null, the loop throws, the catch only dismisses the dialog, and
            // no adapter is attached.
            try {
                groupList = new ArrayList<GetGroup>();
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        // An empty pic value leaves myPath empty instead of building a URL to the
                        // bare image folder. Otherwise the file name is appended, e.g. pic a.png
                        // follows apppics/. A row missing pic or sub_group throws and is skipped.
                        String myPath="";
                        if(!JSObject.getString("pic").equals("")){
                            myPath = "https://patientportal.example/apppics/" + JSObject.getString("pic");
                        }
                        groupList.add(new InvestigationSubActivity.GetGroup(JSObject.getString("sub_group"),myPath));
                    } catch (JSONException e) {

                    }
                }
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InvestigationSubActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new SubGroupAdapter(groupList, InvestigationSubActivity.this);
                recyclerView.setAdapter(adapter);
                // Dismissed both here and in the catch, so the dialog closes either way.
                progressDialog.dismiss();
            }catch(Exception e){
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Returns true only for an active, connected network; a null NetworkInfo counts as offline,
     * and server reachability is not checked.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Posts the group name to the subgroup image endpoint and decodes the body as a Bitmap. It
     * returns null on a non-200 status, on any exception, or when the body is not an image. It
     * needs a background thread because it does network I/O.
     */
    private Bitmap getImage(String group) {

        Bitmap bitmap = null;

        try {
            URL url = new URL("https://patientportal.example/AppTask/getSubGroupImage.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");

            String daTa = "name=" + URLEncoder.encode(group, "UTF-8");

            httpURLConnection.setDoOutput(true);

            httpURLConnection.getOutputStream().write(daTa.getBytes());
            httpURLConnection.connect();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();

                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {

        }

        return bitmap;
    }
    /**
     * Pairs a subgroup name with its image URL, which is empty when the row had no picture. As a
     * non-static inner class, each instance holds a reference to the enclosing activity.
     */
    public class GetGroup{
        String group;
        String imagePath;
        public GetGroup(String group,String imagePath){
            this.group=group;
            this.imagePath=imagePath;
        }
        public String getGroup(){
            return group;
        }
        public String getImagePath(){ return imagePath;}
    }
}
