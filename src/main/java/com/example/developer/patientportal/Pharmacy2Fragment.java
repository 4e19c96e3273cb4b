package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Second step of the pharmacy registration: takes the username and password and posts them with the
 * fields Pharmacy1Fragment handed over. Back returns to Pharmacy1Fragment with the same bundle.
 */
public class Pharmacy2Fragment extends Fragment {
    public Pharmacy2Fragment() {
    }

    View rootView;
    Button btnBack, btnSubmit;
    EditText txtusername, txtpassword;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account2, container, false);
        txtusername = (EditText) rootView.findViewById(R.id.txtusername);
        txtpassword = (EditText) rootView.findViewById(R.id.txtpassword);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pharmacy1Fragment firstFrag = new Pharmacy1Fragment();
                firstFrag.setArguments(getArguments());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.placeholder, firstFrag)
                        .commit();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtusername.getText().toString().trim().isEmpty()) {
                    txtusername.setError("username required!");
                    txtusername.requestFocus();
                } else if (txtpassword.getText().toString().trim().length() < 5) {
                    txtpassword.setError("password require at list 5 digit");
                    txtpassword.requestFocus();
                } else {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Pharmacy Registration");
                    progressDialog.setMessage("please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new saveAccount(getActivity(), "https://portal.example/AppTask/savePharmacy.php", getArguments(),
                            txtusername.getText().toString(), txtpassword.getText().toString(), txtusername, progressDialog).execute();
                }
            }
        });
        return rootView;
    }
}
