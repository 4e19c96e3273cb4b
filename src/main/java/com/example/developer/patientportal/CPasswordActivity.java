/*
 * Checks that a new password and its confirmation match, then reads the first row of the local
 * tb_user table and, when online, starts a sendPassword task with the new password, the value at
 * column index 2 of that row and a progress dialog. The button handler runs checkEmpty first, then
 * opens the database and queries it, and closes the cursor and database once the task has been
 * started.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CPasswordActivity extends AppCompatActivity {
    Button btncPassword;
    EditText txtcpassword, txtpassword;
    /**
     * Opened afresh on each valid click and closed again at the end of that click.
     */
    SQLiteDatabase db;
    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Change Password");
        setContentView(R.layout.cpassworc_activity);
        btncPassword = (Button) findViewById(R.id.btncPassword);
        txtcpassword = (EditText) findViewById(R.id.txtcpassword);
        txtpassword = (EditText) findViewById(R.id.txtpassword);
        btncPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing below runs unless both fields are filled in and hold the same text.
                if (checkEmpty() == true) {
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(CPasswordActivity.this);
                    db = mySQLiteHelper.getReadableDatabase();

                    String sql = "SELECT * FROM tb_user";
                    Cursor cursor = db.rawQuery(sql, null);

                    // Only the first row is read; with no row the click ends silently, with no
                    // network check and no message.
                    if (cursor.moveToNext()) {
                        String phone = cursor.getString(2).toString();
                        if (!isOnLine()) {
                            Toast.makeText(getApplicationContext(), "check network connection", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is not cancelable and is handed to the task; nothing in
                            // this class dismisses it.
                            ProgressDialog progressDialog=new ProgressDialog(CPasswordActivity.this);
                            progressDialog.setMessage("please wait...");
                            progressDialog.setTitle("update password");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new sendPassword(getApplicationContext(),txtpassword.getText().toString(), phone,progressDialog).execute();
                        }

                    }
                    // Closing here is fine because phone was already copied into a String before
                    // the task was created.
                    cursor.close();
                    db.close();
                }
            }
        });

    }

    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network the info is null, so the result is false.
     */
    public boolean isOnLine() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Returns true only when both fields are non-empty and equal; otherwise it sets an error on
     * the first field that fails, checking the confirmation field first, and moves focus there.
     */
    private boolean checkEmpty() {
        boolean result = false;
        if (txtcpassword.getText().toString().isEmpty()) {
            txtcpassword.setError("required!");
            txtcpassword.requestFocus();

        } else if (txtpassword.getText().toString().isEmpty()) {
            txtpassword.setError("required!");
            txtpassword.requestFocus();
        } else if (!txtpassword.getText().toString().isEmpty() && !txtcpassword.getText().toString().isEmpty()) {
            String password = txtpassword.getText().toString();
            String cpassword = txtcpassword.getText().toString();
            // Exact, case-sensitive comparison: "Pass1" against "pass1" fails and flags the
            // confirmation field.
            if (password.equals(cpassword)) {
                result = true;
            } else {
                txtcpassword.setError("password not match!!");
                txtcpassword.requestFocus();
            }
        } else {
            result = true;
        }
        return result;
    }

}
