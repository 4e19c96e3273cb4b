/*
 * Posts the company name and reads the whole body of a 200 reply into memory. A non-empty body is
 * written as the picture blob of every ambulance row whose center_name equals that name. The task
 * returns nothing and has no callback, so other code sees the image only by reading the table
 * afterwards. Errors are logged and otherwise ignored.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ambulance company's picture by name and stores the image bytes in the local
 * ambulance table's picture blob, which ShowCompanyFragment decodes.
 */
public class getAmbulanceImage extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL = "https://portal.example/AppTask/getAmbulanceImage.php";
    /**
     * Holds the HTTP status code of the last request; nothing outside doInBackground reads it
     * here.
     */
    int result;
    Context context;
    String centername;

    public getAmbulanceImage(Context context, String centername) {
        this.context = context;
        this.centername = centername;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String post = "name=" + centername;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read() returns -1 at end of stream and may fill less than 4096 bytes, so only
                // the first n bytes of each chunk are copied.
                while ((n = in.read(buffer)) != -1) {
                    stream.write(buffer, 0, n);
                }
                // An empty body leaves any stored picture untouched rather than blanking it.
                if (stream.size() > 0) {
                    SQLiteDatabase db = new MySQLiteHelper(context).getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("picture", stream.toByteArray());
                    // When no row has that center_name, the update changes nothing and the bytes
                    // are dropped.
                    db.update("ambulance", cv, "center_name = ?", new String[]{centername});
                    db.close();
                }
            }
        } catch (Exception e) {
            // String.valueOf keeps a null exception message from reaching the log call; it is
            // logged as "null".
            Log.e("TAG", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
