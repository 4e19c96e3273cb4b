/*
 * Runs the first step of a facility form: it collects name, email, person in charge, address and
 * phone. Submit checks the fields and either shows an error on one field or packs all five values
 * into a Bundle under the First1Activity keys. That Bundle becomes the arguments of a
 * Hospital2Fragment, which replaces this fragment in R.id.placeholder. If this fragment is given
 * arguments, the same keys are read back to prefill the fields. Cancel finishes the host activity.
 */
package com.example.developer.patientportal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Hospital1Fragment extends Fragment {
    Button btnSubmit,btnCancel;
    View rootView;
    EditText txtfname, txtemail,txtfincharge,txtaddress,txtphone;

    public Hospital1Fragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {/* Inflate the layout for this fragment */          rootView = inflater.inflate(R.layout.fragment_hospital1, container, false);
        btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The listener reads the EditText fields, which are assigned further down this method;
        // this works because a click can only arrive after onCreateView has returned.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!txtfname.getText().toString().isEmpty()&&
                        !txtfincharge.getText().toString().isEmpty()&&
                        !txtemail.getText().toString().isEmpty()&&
                        !txtaddress.getText().toString().isEmpty()&&
                        txtemail.getText().toString().contains(".")&&
                        txtemail.getText().toString().contains("@")){
                    Hospital2Fragment secondFragment = new Hospital2Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.example.developer.patientportal.First1Activity.fname",txtfname.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.email",txtemail.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.fincharge",txtfincharge.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.address",txtaddress.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.telephone",txtphone.getText().toString());
                    secondFragment.setArguments(bundle);
                    // replace() removes this fragment from the placeholder, so the entered values
                    // survive only through the Bundle.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, secondFragment).commit();

                }else{
                    // Only the first failing field gets an error and the focus, checked in this
                    // order: name empty, email empty, email format, person in charge, address.
                    if(txtfname.getText().toString().isEmpty()){
                        txtfname.setError("firstname is required!");
                        txtfname.requestFocus();
                    }else{
                        if(txtemail.getText().toString().isEmpty()){
                            txtemail.setError("email is required!");
                            txtemail.requestFocus();
                        }else{
                            if(txtemail.getText().toString().contains(".")==true&&
                                    txtemail.getText().toString().contains("@")==true){
                                if(txtfincharge.getText().toString().isEmpty()){
                                    txtfincharge.setError("facility incharge is required!");
                                    txtfincharge.requestFocus();
                                }else if(txtaddress.getText().toString().isEmpty()){
                                    txtaddress.setError("address is required!");
                                    txtaddress.requestFocus();
                                }else if(txtphone.getText().toString().isEmpty()){
                                    txtphone.setError("address is required!");
                                    txtphone.requestFocus();
                                }

                            }else{
                                txtemail.setError("invalid email address!");
                                txtemail.requestFocus();
                            }
                        }
                    }
                }


            }
        });
        txtfname = (EditText)rootView.findViewById(R.id.txtfname);
        txtfincharge = (EditText)rootView.findViewById(R.id.txtfincharge);
        txtemail = (EditText)rootView.findViewById(R.id.txtemail);
        txtaddress = (EditText)rootView.findViewById(R.id.txtaddress);
        txtphone = (EditText)rootView.findViewById(R.id.txtphone);


        // Reads the same five keys written on submit. A missing key gives null, which setText
        // shows as empty text.
        Bundle bundle = getArguments();
        if(bundle!=null){
            try {
                txtfname.setText(bundle.getString("com.example.developer.patientportal.First1Activity.fname"));
                txtemail.setText(bundle.getString("com.example.developer.patientportal.First1Activity.email"));
                txtfincharge.setText(bundle.getString("com.example.developer.patientportal.First1Activity.fincharge"));
                txtaddress.setText(bundle.getString("com.example.developer.patientportal.First1Activity.address"));
                txtphone.setText(bundle.getString("com.example.developer.patientportal.First1Activity.telephone"));
            }catch (Exception ex){
                Toast.makeText(getActivity(),ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        return rootView;
    }
}
