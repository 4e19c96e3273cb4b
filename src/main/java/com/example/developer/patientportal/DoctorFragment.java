/*
 * Shows a grid of speciality cards fetched from the server. On a tap, it saves the chosen
 * speciality and opens DoctorStatusActivity. onCreateView inflates the layout, shows a
 * non-cancelable progress dialog and starts TheTask. The task's background step POSTs to
 * getDoctorQualify.php and parses the reply into jsonArrayList. onPostExecute then runs on the
 * main thread, adds one card per array element in rows inside linearContiner, and dismisses the
 * dialog; the fragment and the task share the dialog, typeface and container fields.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorFragment extends Fragment {
    LinearLayout linearContiner;
    View rootView;
    Typeface typeface;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_doctor, container, false);
        linearContiner = (LinearLayout) rootView.findViewById(R.id.linearContiner);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),  "Montserrat-Bold.ttf");

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("please wait...");
        progressDialog.setCancelable(false);
        // The dialog is shown before the task starts and is dismissed only in onPostExecute, on
        // both its normal and failing paths, so the screen stays blocked until the request ends.
        progressDialog.show();
        new TheTask().execute();

        return rootView;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; null network
     * info gives false.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    class TheTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the HTTP status code of the request; it stays 0 if the connection fails before a
         * code is read.
         */
        int result = 0;
        /**
         * Written on the background thread and read in onPostExecute. It stays null when the
         * status isn't 200 or reading fails before the first parse succeeds.
         */
        JSONArray jsonArrayList;
        @Override
        protected String doInBackground(Void... voids) {
            String response= null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getDoctorQualify.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                // The form body sends the hospname key with an empty value.
                String postData = "hospname=";
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(postData.getBytes());

                httpURLConnection.connect();
                result = httpURLConnection.getResponseCode();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Each line is parsed as a whole JSON array and replaces jsonArrayList, so
                    // with several lines the last parsed one is used. A line that isn't a JSON
                    // array ends the loop through the catch.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = response + bufferedStrChunk;
                    }
                }
            } catch (IOException | JSONException e) {

            }

            // onPostExecute does not read this string; the cards are built from jsonArrayList.
            return response;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                int lineCount = 0;
                int count = 0;
                // The font is loaded again here from the activity's assets; a null activity throws
                // and falls to the outer catch.
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Bold.ttf");
                int numCount = 0;

                // Cards are laid out three per horizontal row
                LinearLayout mLinearLayout = null;
                // If jsonArrayList is null, length() throws, and the outer catch only dismisses
                // the dialog, leaving the container empty.
                for (count = 0; count < jsonArrayList.length(); count++) {
                    try {
                        // numCount cycles 0, 1, 2, 0. Element 0 makes a new row and sets it to 1,
                        // element 1 raises it to 2, element 2 resets it to 0, and element 3 then
                        // starts the next row.
                        if (numCount == 0) {
                            mLinearLayout = null;
                            mLinearLayout = new LinearLayout(getActivity());
                            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            mLinearLayout.setLayoutParams(params);
                            mLinearLayout.setPadding(0, 4, 0, 0);
                            mLinearLayout.setGravity(Gravity.CENTER);
                            // The row number serves as both the view id and the insertion index,
                            // so rows enter linearContiner at positions 0, 1, 2 and so on.
                            int id = lineCount;
                            mLinearLayout.setId(id);
                            linearContiner.addView(mLinearLayout, id);
                            numCount += 1;
                            lineCount += 1;
                        } else if (numCount == 2) {
                            numCount = 0;
                        } else {
                            numCount += 1;
                        }


                        // A JSONException here or in getString skips this card. numCount has
                        // already moved on, so that row ends up one card short.
                        JSONObject JSObject = jsonArrayList.getJSONObject(count);
                        // Inflated without a parent; the card is attached to the current row only
                        // at the end of this iteration.
                        final View layout2 = LayoutInflater.from(getActivity()).inflate(R.layout.group_list, null, false);
                        CardView card1 = (CardView) layout2.findViewById(R.id.card1);
                        TextView txt1 = (TextView) layout2.findViewById(R.id.txt1);
                        txt1.setTypeface(typeface);
                        ImageView imageView2 = (ImageView) layout2.findViewById(R.id.imageView2);

                        String path = "https://patientportal.example/apppics/" + JSObject.getString("pic");
                        txt1.setText(JSObject.getString("speciality"));

                        // The speciality is kept on the card as its tag, so the click handler
                        // reads it back from whichever card was tapped.
                        card1.setTag(JSObject.getString("speciality"));
                        card1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), DoctorStatusActivity.class);
                                startActivity(intent);
                                // The speciality is saved under "afya+.DoctorStatus" with commit,
                                // which writes synchronously, right after startActivity is called.
                                SharedPreferences prefs = getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("afya+.DoctorStatus",view.getTag().toString());
                                editor.commit();
                            }
                        });
                        Picasso.with(getActivity()).load(path).fit().centerInside().into(imageView2);
                        // mLinearLayout is always set here, because element 0 arrives with
                        // numCount at 0 and creates the first row.
                        mLinearLayout.addView(layout2);
                    } catch (JSONException e) {
                    }
                }

                // Dismissed once every element has been tried, whether or not its card was added.
                progressDialog.dismiss();
            } catch(Exception e){
                // Any other failure, such as a null array or a detached fragment making
                // getActivity() return null, still dismisses the dialog.
                progressDialog.dismiss();
            }
        }
    }
}
