/*
 * Collects a doctor's first name, last name, qualification, address, phone and gender as the first
 * step of a form, then hands them to Doctor2Fragment. onCreateView inflates the layout and wires
 * click listeners for cancel, submit and two checkboxes that act as one gender choice kept in the
 * gender field. It then refills the inputs from any arguments Bundle. Submit checks the required
 * fields, copies every value under fixed keys into a new Bundle and swaps the next fragment into
 * the placeholder container. The same keys are read back when this fragment is created with
 * arguments.
 */
package com.example.developer.patientportal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class Doctor1Fragment extends Fragment {
    public Doctor1Fragment() {
    }

    View rootView;

    Button btnSubmit, btnCancel;

    EditText  txtfname,txtlname,txtqualification,txtaddress,txtphone;

    CheckBox checkBoxMale, checkBoxFemale;

    /**
     * Holds the current gender choice and starts as "Male" before any checkbox is clicked. An
     * empty string means neither box is checked, which blocks submit.
     */
    String gender = "Male";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doctor1, container, false);

        btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);

        //event handler for cancel button
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ends the hosting activity, so nothing entered here is passed on.
                getActivity().finish();
            }
        });
        //event handler for submit button
        btnSubmit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener reads EditText fields that are only bound further down in
                // onCreateView; this works because a click cannot arrive before onCreateView
                // returns. Phone is not part of this check, so an empty phone still passes and is
                // sent as an empty string.
                if(!txtfname.getText().toString().isEmpty() && !txtlname.getText().toString().isEmpty() &&  !txtqualification.getText().toString().isEmpty() && !txtaddress.getText().toString().isEmpty() && !gender.isEmpty())
                {
                    Doctor2Fragment nextFrag = new Doctor2Fragment();
                    //pass the data to next fragment
                    Bundle bundle = new Bundle();
                    // These key strings must match the ones read back in the restore block at the
                    // end of onCreateView, so both places have to change together.
                    bundle.putString("com.example.developer.patientportal.First1Activity.fname", txtfname.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.lname",txtlname.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.qualification",txtqualification.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.address",txtaddress.getText().toString());
                    bundle.putString("com.example.developer.patientportal.First1Activity.gender",gender);
                    bundle.putString("com.example.developer.patientportal.First1Activity.telephone", txtphone.getText().toString());
                    nextFrag.setArguments(bundle);

                    // Replaces whatever sits in R.id.placeholder with the next fragment without
                    // adding to the back stack.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.placeholder, nextFrag)
                            .commit();
                }
                else if(txtfname.getText().toString().isEmpty()) {
                    // Only the first failing field in this order gets an error and focus; for
                    // example, with both names empty, only the first name is flagged.
                    txtfname.setError("firstname is required!");
                    txtfname.requestFocus();
                }
                else if(txtlname.getText().toString().isEmpty()) {
                    txtlname.setError("lastname is required!");
                    txtlname.requestFocus();
                }
                else if(txtqualification.getText().toString().isEmpty()) {
                    txtqualification.setError("qualification is required!");
                    txtqualification.requestFocus();
                }
                else if(txtaddress.getText().toString().isEmpty()) {
                    txtaddress.setError("address is required!");
                    txtaddress.requestFocus();
                }
                else if(gender.isEmpty()) {
                    // CheckBox inherits setError from TextView, so the male box carries the error
                    // when no gender is chosen.
                    checkBoxMale.setError("gender is required!");
                    checkBoxMale.requestFocus();
                }
                else if(txtphone.getText().toString().isEmpty()) {
                    txtphone.setError("address is required!");
                    txtphone.requestFocus();
                }
            }
        });

        //bind the input views
        txtfname = (EditText) rootView.findViewById(R.id.txtfname);
        txtlname = (EditText) rootView.findViewById(R.id.txtlname);
        txtqualification = (EditText) rootView.findViewById(R.id.txtqualification);
        txtaddress = (EditText) rootView.findViewById(R.id.txtaddress);
        txtphone = (EditText) rootView.findViewById(R.id.txtphone);

        checkBoxMale = (CheckBox) rootView.findViewById(R.id.checkBoxMale);
        checkBoxFemale = (CheckBox) rootView.findViewById(R.id.checkBoxFemale);

        checkBoxMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBoxMale.isChecked()){
                    // Unchecking the other box makes the pair behave like radio buttons.
                    // Unchecking the clicked box itself falls to the else branch and leaves gender
                    // empty.
                    checkBoxFemale.setChecked(false);
                    gender = "Male";
                }
                else{
                    gender = "";
                }
            }
        });

        checkBoxFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBoxFemale.isChecked()){
                    checkBoxMale.setChecked(false);
                    gender = "Female";
                }
                else{
                    gender = "";
                }
            }
        });

        //assign the bundle obtained from previous fragment
        Bundle bundle = this.getArguments();
        // Restores the inputs from the arguments, using the same keys that submit writes.
        if (bundle != null) {
            try{
                txtfname.setText(bundle.getString("com.example.developer.patientportal.First1Activity.fname"));
                txtlname.setText(bundle.getString("com.example.developer.patientportal.First1Activity.lname"));
                txtqualification.setText(bundle.getString("com.example.developer.patientportal.First1Activity.qualification"));
                txtaddress.setText(bundle.getString("com.example.developer.patientportal.First1Activity.address"));
                txtphone.setText(bundle.getString("com.example.developer.patientportal.First1Activity.telephone"));
                // If the gender key is absent, getString returns null, so equals throws and the
                // catch shows the message as a toast; text set above keeps its values. A value
                // other than "Male" or "Female" leaves both checkboxes and the default gender
                // unchanged.
                if(bundle.getString("com.example.developer.patientportal.First1Activity.gender").equals("Male")){
                    checkBoxMale.setChecked(true);
                    checkBoxFemale.setChecked(false);
                    gender = bundle.getString("com.example.developer.patientportal.First1Activity.gender");
                }
                else if(bundle.getString("com.example.developer.patientportal.First1Activity.gender").equals("Female")){
                    checkBoxMale.setChecked(false);
                    checkBoxFemale.setChecked(true);
                    gender = bundle.getString("com.example.developer.patientportal.First1Activity.gender");
                }
            }catch(Exception ex){
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return rootView;
    }
}
