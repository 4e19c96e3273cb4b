/*
 * Syncs employee records from a server into the local employeerecords and consultation tables, and
 * offers a helper that fetches an uploaded image file through the system DownloadManager. If the
 * connection table has a row, the constructor replaces the built-in endpoint with the URL stored
 * there, so it has finished before doInBackground reads SERVER_URL. doInBackground posts a fixed
 * request, parses the JSON array reply and inserts only employees not yet stored. onPostExecute
 * warns the user when the response was not HTTP 200.
 */
package com.example.developer.patientportal;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class getEmployee extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL = "https://patient-portal.example/AppTask/employee.php";
    String Result;
    int result;
    Context context;
    Bitmap image;
    String fullname;
    String patientId;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
  int COUNT=0;
    SQLiteDatabase db;
    static final int PER = 10;
    static final int PER2 = 20;
    public getEmployee(Context context) {
       this.context = context;
       patientId = patientId;

        //Call Sqlite Connection
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        db = mySQLiteHelper.getWritableDatabase();
        // The third argument of this rawQuery overload is a cancellation signal. Column index 1 of
        // the first connection row becomes the endpoint; with no rows, the default URL stays.
        Cursor cursor = db.rawQuery("select * from connection",null,null);

        if (cursor.moveToNext())
        {
            SERVER_URL= cursor.getString(1);
        }
        db.close();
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
            String post = "patientID="+null;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if(result == HttpURLConnection.HTTP_OK){

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db = mySQLiteHelper.getWritableDatabase();
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                 bufferedReader = new BufferedReader(inputStreamReader);
                 JSONArray jsonArrayList = new JSONArray();
                String bufferedStrChunk;
                // Each line replaces the previous array, so only the last line's JSON array
                // survives this loop.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArrayList = new JSONArray(bufferedStrChunk);
                }
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject json_data = jsonArrayList.getJSONObject(i);

                    // An employee is looked up by employee_id alone. Existing rows are left
                    // untouched, so changes on the server to name, status or salary are not
                    // copied.
                    Cursor c = db.rawQuery("select * from employeerecords where employee_id = ?", new String[]{json_data.getString("EmployeeID")});
                if (!c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("employee_id",json_data.getString("EmployeeID"));
                    cv.put("fullname",json_data.getString("FullName"));
                    cv.put("username",json_data.getString("Username"));
                    cv.put("status",json_data.getString("Status"));
                    cv.put("picture",json_data.getString("Picture"));
                    cv.put("salary",json_data.getString("Salary"));
                    db.insert("employeerecords", null, cv);
                    // Each employee inserted here also gets one consultation row carrying its Fee.
                    // An employee already present gets no new row.
                    db.execSQL("insert into consultation (employee_id, cost) values (?, ?)", new Object[]{json_data.getString("EmployeeID"), json_data.getString("Fee")});
                }

                }

                db.close();

            }
        } catch (Exception e) {
          // Errors are only logged. result keeps whatever code was set, so a failure after a 200
          // reply shows no toast.
          Log.e("TAG",String.valueOf(e.getMessage()));
        }
        return null;
    }


    public void downloadFile(String fileName) {
        //Here is url where our file is stored on server
        String DownloadUrl = context.getString(R.string.chat_server) + "/hospital/upload/"+fileName;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadUrl));
        request.setDescription("Sample image file"); //appears the same in notification while downloading
        request.setTitle(fileName); //appears in the notification

        //File will be saved in file://storage/emulated/0/Android/data/YourProjcetPackageName/files/folder_name/
        //if Dir not found then this directory will create at the given path automatically
        request.setVisibleInDownloadsUi(false);
        // On API 11 and later, the file is made visible to the media scanner and no download
        // notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }

        // The file is saved in the app's external files directory under /Afya/Image/ with the
        // given name. enqueue returns at once, and the system service performs the download.
        request.setDestinationInExternalFilesDir(context, "/Afya/Image/", fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Objects.requireNonNull(manager).enqueue(request);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // result is 0 when the request threw before any response, so a network failure shows code
        // 0 in the toast.
        if(result != HttpURLConnection.HTTP_OK){
            Toast.makeText(context,"connection problem!! check internet connection!!"+result,Toast.LENGTH_LONG).show();

      }
    }

}
