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
 * Second step of the doctor registration: takes the username and password and posts them with the
 * fields Doctor1Fragment handed over. Back returns to Doctor1Fragment with the same bundle.
 * Hospital2Fragment and Pharmacy2Fragment are the same step for their roles.
 */
public class Doctor2Fragment extends Fragment {
    public Doctor2Fragment() {
    }

    View rootView;
    Button btnBack, btnSubmit;
    EditText txtusername, txtpassword;
    ProgressDialog progressDialog;

    /** The role registered here: it names the progress title and the save endpoint. */
    String role() {
        return "Doctor";
    }

    /** The registration's first step, which Back returns to. */
    Fragment firstStep() {
        return new Doctor1Fragment();
    }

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
                Fragment firstFrag = firstStep();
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
                    progressDialog.setTitle(role() + " Registration");
                    progressDialog.setMessage("please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new saveAccount(getActivity(), "https://portal.example/AppTask/save" + role() + ".php", getArguments(),
                            txtusername.getText().toString(), txtpassword.getText().toString(), txtusername, progressDialog).execute();
                }
            }
        });
        return rootView;
    }
}
