/*
 * Lets a signed-in account change its password from a form with the current, new and confirmed
 * password fields. The fragment arguments supply the account id and a "which" value that picks the
 * button background and is sent to the server. A tap on Update checks connectivity, then runs
 * checkit, then asks for confirmation. After confirmation it shows a progress dialog and runs
 * TheTask, which posts the form in the background and sends the last response line to
 * onPostExecute. onPostExecute closes the dialog and maps "changed", "not-exist" or anything else
 * to a toast.
 */
package com.example.developer.patientportal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class PharmacyChangePassword extends Fragment {

    View rootView;
    EditText txtcurrentpassword,txtnewpassword,txtconfirmpassword;
    ImageButton btngeo;
    Button btnUpdate;
    /**
     * Created in the confirm handler just before TheTask starts, and dismissed by onPostExecute,
     * so the task must never be launched from anywhere else.
     */
    ProgressDialog progressDialog;

    /**
     * Both values are read from the arguments in onCreateView and posted unchanged as the id and
     * which form fields.
     */
    String whichtag="";
    String id ="";
    public PharmacyChangePassword(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password,container,false);
        try{
            txtcurrentpassword = (EditText) rootView.findViewById(R.id.txtcurrentpassword);
            txtnewpassword = (EditText) rootView.findViewById(R.id.txtnewpassword);
            txtconfirmpassword =(EditText)rootView.findViewById(R.id.txtconfirmpassword);
            btnUpdate = (Button)rootView.findViewById(R.id.btnUpdate);

            id = getArguments().getString("com.example.developer.patientportal.tagid");
            whichtag = getArguments().getString("com.example.developer.patientportal.which");


            // Only "Doctor" and "Hospital" change the background, and other values keep the
            // layout's default. equals is called on whichtag, so it must be non-null, or the
            // surrounding catch skips attaching the click listener.
            if(whichtag.equals("Doctor")){
                btnUpdate.setBackgroundResource(R.drawable.backclinic);
            }else if(whichtag.equals("Hospital")){
                btnUpdate.setBackgroundResource(R.drawable.backclinic3);
            }


            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check runs first, so field errors appear only while a connection
                    // exists; checkit flags at most one field per tap.
                    if (isOnLine() && checkit()==true) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(true);
                        builder.setTitle("Confirm Updated");
                        builder.setMessage("Do you want to change password?");
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setTitle("change password");
                                progressDialog.setMessage("please wait...");
                                // Not cancelable, so the form stays blocked until onPostExecute
                                // dismisses it.
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                // The texts are read when Confirm is pressed, so edits made while
                                // the dialog is open are sent; the confirmation is not sent
                                // because checkit already required it to equal the new password.
                                new TheTask(id,whichtag,txtcurrentpassword.getText().toString(),txtnewpassword.getText().toString()).execute();

                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }catch(Exception e){}



        return rootView;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which sets an error on that
     * field and focuses it. First all three fields must be filled, then each field is checked
     * field by field for the characters ', * and `, and last the new and confirmed passwords must
     * match. For example, current "a*b", new "" and confirm "x" flags only the empty new password.
     * It returns true only when every check passes.
     */
    boolean checkit(){

        boolean success =false;

        if(txtcurrentpassword.getText().toString().isEmpty()){
            txtcurrentpassword.setError("input required!");
            txtcurrentpassword.requestFocus();

        }else if(txtnewpassword.getText().toString().isEmpty()){
            txtnewpassword.setError("input required!");
            txtnewpassword.requestFocus();

        }else if(txtconfirmpassword.getText().toString().isEmpty()){
            txtconfirmpassword.setError("input required!");
            txtconfirmpassword.requestFocus();

        }else if(txtcurrentpassword.getText().toString().contains("'")){
            txtcurrentpassword.setError("invalid character ' ");
            txtcurrentpassword.requestFocus();

        }else if(txtcurrentpassword.getText().toString().contains("*")){
            txtcurrentpassword.setError("invalid character * ");
            txtcurrentpassword.requestFocus();

        }else if(txtcurrentpassword.getText().toString().contains("`")){
            txtcurrentpassword.setError("invalid character ` ");
            txtcurrentpassword.requestFocus();

        }else if(txtnewpassword.getText().toString().contains("'")){
            txtnewpassword.setError("invalid character ' ");
            txtnewpassword.requestFocus();

        }else if(txtnewpassword.getText().toString().contains("*")){
            txtnewpassword.setError("invalid character * ");
            txtnewpassword.requestFocus();

        }else if(txtnewpassword.getText().toString().contains("`")){
            txtnewpassword.setError("invalid character ` ");
            txtnewpassword.requestFocus();

        }else if(txtconfirmpassword.getText().toString().contains("'")){
            txtconfirmpassword.setError("invalid character ' ");
            txtconfirmpassword.requestFocus();

        }else if(txtconfirmpassword.getText().toString().contains("*")){
            txtconfirmpassword.setError("invalid character * ");
            txtconfirmpassword.requestFocus();

        }else if(txtconfirmpassword.getText().toString().contains("`")){
            txtconfirmpassword.setError("invalid character ` ");
            txtconfirmpassword.requestFocus();

        }else if(!txtnewpassword.getText().toString().equals(txtconfirmpassword.getText().toString())){
            txtconfirmpassword.setError("password not match");
            txtconfirmpassword.requestFocus();
        }else{
            success = true;
        }
     return success;
    }

    /**
     * Receives the four values in its constructor, posts them off the main thread and returns a
     * single status line for onPostExecute to interpret.
     */
    class TheTask extends AsyncTask<Void,Void,String>{
        String id,which,cpassword,password;
        JSONArray jsonArrayList= null;
        /**
         * Starts empty, so a non-200 reply or an early failure yields "", which onPostExecute
         * reports as a generic failure.
         */
        String result="";
        public TheTask(String id,String which,String cpassword ,String password){
            this.id = id;
            this.which = which;
            this.cpassword = cpassword;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                URL url = new URL("https://portal.example/AppTask/changePassword.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Each value is URL-encoded into a form body; String.valueOf turns a null value
                // into the text "null" instead of throwing.
                String data = "id="+URLEncoder.encode(String.valueOf(id),"UTF-8")
                        +"&which="+URLEncoder.encode(String.valueOf(which),"UTF-8")
                        +"&cpassword="+URLEncoder.encode(String.valueOf(cpassword),"UTF-8")
                        +"&password="+URLEncoder.encode(String.valueOf(password),"UTF-8");
                // doOutput must be set before getOutputStream, which otherwise throws because the
                // connection would not allow a request body.
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream =  httpURLConnection.getOutputStream();
                outputStream.write(data.getBytes());
                httpURLConnection.connect();

                // Only a 200 reply is read; any other code returns the empty result.
                int serverResonseCode = httpURLConnection.getResponseCode();
                if(serverResonseCode == HttpURLConnection.HTTP_OK){
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(),"UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    // keep only the last line of the response
                    String bufferStr = "";
                    // Because earlier lines are overwritten, output printed before the status
                    // word, such as notices followed by "changed", still compares correctly.
                    while ((bufferStr = bufferedReader.readLine())!=null){
                        result = bufferStr;
                    }
                }

            }catch (Exception e){
                // On any exception the task still returns normally with whatever was read so far,
                // so onPostExecute always runs and dismisses the dialog.
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // "changed" clears all three fields for a new attempt; "not-exist" means the server
            // rejected the current password; every other value, including "", shows the generic
            // failure.
            if (s.equals("changed")){
                Toast.makeText(getActivity(),"password updated",Toast.LENGTH_LONG).show();
                txtnewpassword.setText("");
                txtconfirmpassword.setText("");
                txtcurrentpassword.setText("");
            }else if(s.equals("not-exist")){

                Toast.makeText(getActivity(),"current password not exist",Toast.LENGTH_LONG).show();
            }else{
              Toast.makeText(getActivity(),"password could not be change",Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Reports true only when an active network exists and is connected; a null network info means
     * offline.
     */
    public boolean isOnLine() {

        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
