/*
 * Patient sign-in. The first non-empty check that fails marks its field; a form that passes both
 * hides the button, shows the progress bar and hands the credentials and those views to getClient.
 * The create-account link hides the form and shows RegisterFragment instead.
 */
package com.example.developer.patientportal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Patient sign-in: getClient posts the username and password and opens ControlHomeActivity.
 * "create account" shows RegisterFragment in R.id.placeholder.
 */
public class LoginActivity extends AppCompatActivity {
    EditText txtusername, txtpassword;
    Button btnLogin;
    ProgressBar progressBar;
    TextView txtCreateAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtusername = (EditText) findViewById(R.id.txtusername);
        txtpassword = (EditText) findViewById(R.id.txtpassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtCreateAccount = (TextView) findViewById(R.id.txtCreateAccount);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. A username of spaces passes, because nothing
                // trims it.
                if (txtusername.getText().toString().isEmpty()) {
                    txtusername.setError("username required!");
                    txtusername.requestFocus();
                } else if (txtpassword.getText().toString().isEmpty()) {
                    txtpassword.setError("password required!");
                    txtpassword.requestFocus();
                } else {
                    // Hiding the button stops a second submit while the task runs. The button and
                    // bar go to getClient along with the username field.
                    btnLogin.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    new getClient(LoginActivity.this, txtusername.getText().toString(), txtpassword.getText().toString(),
                            txtusername, btnLogin, progressBar).execute();
                }
            }
        });

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login form is hidden so the fragment has the screen. Nothing in this
                // activity shows it again.
                findViewById(R.id.linearLogin).setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, new RegisterFragment()).commit();
            }
        });
    }
}
