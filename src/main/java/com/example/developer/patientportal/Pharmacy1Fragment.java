/*
 * Runs the first page of a form of five text fields. On Submit it checks them and hands their
 * values on in a Bundle to Pharmacy2Fragment, which replaces this fragment in R.id.placeholder.
 * The same Bundle keys are read back when the fragment is created with arguments, so the fields
 * come prefilled. Cancel closes the whole host activity instead of going back a page.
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

public class Pharmacy1Fragment extends Fragment {
    View rootView;
    Button btnCancel, btnSubmit;

    EditText txtfname, txtfincharge, txtemail, txtaddress, txtphone;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pharmacy1, container, false);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!txtfname.getText().toString().isEmpty()
                        &&!txtfincharge.getText().toString().isEmpty()
                        &&!txtemail.getText().toString().isEmpty()
                        &&!txtaddress.getText().toString().isEmpty()
                        && txtemail.getText().toString().contains(".") && txtemail.getText().toString().contains("@")
                        ) {

                    Pharmacy2Fragment nextFrag = new Pharmacy2Fragment();
                    Bundle bundle = new Bundle();
                    // These keys must match the ones read back below when the fragment gets
                    // arguments, or prefilling finds nothing.
                    bundle.putString("com.example.developer.patientportal.First1Activity.fname", txtfname.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.email", txtemail.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.fincharge", txtfincharge.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.address", txtaddress.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.telephone", txtphone.getText().toString());
                    nextFrag.setArguments(bundle);

                    // replace removes this fragment from the placeholder, and this transaction
                    // adds no back stack entry.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.placeholder, nextFrag)
                            .commit();

                }else{
                    // Only the first failing check gets an error message and focus. The checks run
                    // in this order: name, email present, email format, in-charge, address.
                    if(txtfname.getText().toString().isEmpty()){
                        txtfname.setError("firstname is required!");
                        txtfname.requestFocus();
                    }else if(txtemail.getText().toString().isEmpty()){
                        txtemail.setError("email is required!");
                        txtemail.requestFocus();
                    }else if(!txtemail.getText().toString().contains(".") || !txtemail.getText().toString().contains("@")){
                        txtemail.setError("invalid email address!");
                        txtemail.requestFocus();
                    }else if(txtfincharge.getText().toString().isEmpty()){
                        txtfincharge.setError("facility incharge is required!");
                        txtfincharge.requestFocus();
                    }else if(txtaddress.getText().toString().isEmpty()){
                        txtaddress.setError("address is required!");
                        txtaddress.requestFocus();
                    }else if(txtphone.getText().toString().isEmpty()){
                        txtphone.setError("address is required!");
                        txtphone.requestFocus();
                    }
                }
            }
        });

        // The EditTexts are looked up after the listeners are set. That works because the
        // listeners read them only when clicked, and that happens after onCreateView has returned.
        txtfname = (EditText) rootView.findViewById(R.id.txtfname);
        txtfincharge = (EditText) rootView.findViewById(R.id.txtfincharge);
        txtemail = (EditText) rootView.findViewById(R.id.txtemail);
        txtaddress = (EditText) rootView.findViewById(R.id.txtaddress);
        txtphone = (EditText) rootView.findViewById(R.id.txtphone);

        // Arguments are present only when a Bundle was set on the fragment before it was shown;
        // otherwise the fields keep their layout contents.
        Bundle bundle  = getArguments();
        if(bundle!=null){
            try {
                txtfname.setText(bundle.getString("com.example.developer.patientportal.First1Activity.fname"));
                txtemail.setText(bundle.getString("com.example.developer.patientportal.First1Activity.email"));
                txtfincharge.setText(bundle.getString("com.example.developer.patientportal.First1Activity.fincharge"));
                txtaddress.setText(bundle.getString("com.example.developer.patientportal.First1Activity.address"));
                txtphone.setText(bundle.getString("com.example.developer.patientportal.First1Activity.telephone"));
            }catch (Exception ex){
                // A failure while filling the fields is shown as a long toast, and the view is
                // still returned.
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        return rootView;
    }

}
