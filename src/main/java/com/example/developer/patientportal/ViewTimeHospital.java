/*
 * Lists one hospital's working days and offers a way into SetTimeHospital. onCreateView inflates
 * the layout, wires the Add button, and takes the centre name from column 1 of the first tb_user
 * row. It then starts TheTask with that name. TheTask posts the name, parses a reply line as a
 * JSON array, and on the main thread fills linearDays with one inflated row per element's "wday".
 * With no tb_user row, no request is made and the list keeps its layout content.
 */
package com.example.developer.patientportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The signed-in hospital's working days as patients get them from getHWHour.php (centername =
 * column 1 of the first tb_user row), one per row, and the way into SetTimeHospital.
 */
public class ViewTimeHospital extends Fragment {
    View rootView;
    /**
     * TheTask fills this container after the reply arrives, so it must be set before the task
     * starts.
     */
    LinearLayout linearDays;
    Button btnAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_time_hospital, container, false);
        linearDays = (LinearLayout) rootView.findViewById(R.id.linearDays);
        btnAdd = (Button) rootView.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The replace is not added to the back stack, so Back does not return to this
                // list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, new SetTimeHospital()).commit();
            }
        });

        SQLiteDatabase db = new MySQLiteHelper(getActivity()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_user", null);
        if (cursor.moveToNext()) {
            // TheTask is an inner class, so it reaches this fragment's linearDays and
            // getActivity().
            new TheTask(cursor.getString(1)).execute();
        }
        db.close();
        return rootView;
    }

    class TheTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null until a reply line parses; onPostExecute treats null as nothing to show.
         */
        JSONArray jsonArrayList = null;
        String response = "", centername;

        public TheTask(String centername) {
            this.centername = centername;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://patient-portal.example/AppTask/getHWHour.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // String.valueOf turns a null centre name into the text "null", so encode never
                // receives null.
                String post = "centername=" + URLEncoder.encode(String.valueOf(centername), "UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                    String bufferedStrChunk;
                    // Every line is parsed and the last one that parses wins. A line that is not a
                    // JSON array throws, which ends reading but keeps any array parsed before it.
                    // For example, the single line [{"wday":"Monday"}] yields one row reading
                    // Monday.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = bufferedStrChunk;
                    }
                }
            } catch (Exception ex) {
                // The returned string is not used for display; onPostExecute works only from
                // jsonArrayList.
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // getActivity() is null once the fragment is detached, and inflating rows needs its
            // context, so a late reply is dropped.
            if (jsonArrayList == null || getActivity() == null) {
                return;
            }
            // Clearing first keeps a repeated load from doubling the rows.
            linearDays.removeAllViews();
            for (int count = 0; count < jsonArrayList.length(); count++) {
                try {
                    View row = LayoutInflater.from(getActivity()).inflate(R.layout.time_hospital_item, linearDays, false);
                    TextView txtDay = (TextView) row.findViewById(R.id.txtDay);
                    // An element that is not an object, or that lacks "wday", throws here; only
                    // that row is skipped and the loop goes on.
                    txtDay.setText(jsonArrayList.getJSONObject(count).getString("wday"));
                    linearDays.addView(row);
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
