/*
 * Patient home screen. Fifteen tiles share one click handler. Each tile either swaps a fragment
 * into R.id.placeholder and hides the tile scroll, or starts another activity and leaves the tiles
 * in place. onCreate reads the patient id from the first tb_user row and starts thirteen
 * background tasks, four of which receive that id. Back removes the shown fragment and brings the
 * tiles back.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The patient's home: one tile per screen, fragments shown in R.id.placeholder, and the sync
 * tasks that fill the local tables those screens read.
 */
public class ControlHomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_home);
        // Every id here must exist in the layout: findViewById returning null would throw inside
        // the loop.
        int[] tiles = {R.id.btnDoctors, R.id.btnMyPlace, R.id.btnHospitals, R.id.btnPharmacies, R.id.btnLocalPharmacies,
                R.id.btnProductOrders, R.id.btnInvestigations, R.id.btnLocalInvestigations, R.id.btnAmbulance,
                R.id.btnAmbulanceOrders, R.id.btnChat, R.id.btnDiagnosis, R.id.btnLabResults, R.id.btnAccount, R.id.btnCart};
        for (int tile : tiles) {
            findViewById(tile).setOnClickListener(this);
        }
        // The tasks start each time the activity is created, not only on first launch.
        startSyncs();
    }

    /** Starts the sync tasks for the signed-in patient (tb_user column 1). */
    void startSyncs() {
        // Stays empty when tb_user has no rows, and the four patient tasks then get "".
        String patientId = "";
        SQLiteDatabase db = new MySQLiteHelper(this).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM tb_user", null);
        if (c.moveToFirst()) {
            // Index 1 of SELECT *, so this depends on tb_user's column order.
            patientId = c.getString(1);
        }
        // Cursor and database are closed before any task starts. The tasks only get the id string.
        c.close();
        db.close();
        new getAmbulance(this).execute();
        new getDictrict(this).execute();
        new getSubGroupInvetigation(this).execute();
        new getBuilding(this).execute();
        // getResult, getInjection, getMedication and getDiagnosis are the only tasks given the
        // patient id.
        new getResult(this, patientId).execute();
        new getInjection(this, patientId).execute();
        new getMedication(this, patientId).execute();
        new getDiagnosis(this, patientId).execute();
        new getEmployee(this).execute();
        new getRegion(this).execute();
        new getFAid(this).execute();
        new getDoctor(this).execute();
        new getPharmacyProduct(this).execute();
    }

    void show(Fragment fragment) {
        // Hiding the tile scroll lets the fragment take the screen; onBackPressed makes it visible
        // again.
        findViewById(R.id.scrollTiles).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
    }

    /** Back from a tile's screen returns to the tiles. */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.placeholder);
        // With no fragment shown, back keeps its default behaviour.
        if (shown == null) {
            super.onBackPressed();
            return;
        }
        // The fragment is removed directly because show never adds its transaction to the back
        // stack.
        getSupportFragmentManager().beginTransaction().remove(shown).commit();
        findViewById(R.id.scrollTiles).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Fragment tiles go through show. The rest open a separate activity, and their back
        // returns here with the tiles still visible.
        if (id == R.id.btnDoctors) {
            show(new DoctorFragment());
        } else if (id == R.id.btnMyPlace) {
            startActivity(new Intent(this, MyPlaceActivity.class));
        } else if (id == R.id.btnHospitals) {
            startActivity(new Intent(this, HospitalActivity.class));
        } else if (id == R.id.btnPharmacies) {
            startActivity(new Intent(this, PharmacyActivity.class));
        } else if (id == R.id.btnLocalPharmacies) {
            show(new PharmFragment());
        } else if (id == R.id.btnProductOrders) {
            startActivity(new Intent(this, OrderActivity.class));
        } else if (id == R.id.btnInvestigations) {
            startActivity(new Intent(this, InvestigationActivity.class));
        } else if (id == R.id.btnLocalInvestigations) {
            show(new ListVipimoFragment());
        } else if (id == R.id.btnAmbulance) {
            show(new ShowCompanyFragment());
        } else if (id == R.id.btnAmbulanceOrders) {
            show(new AmbulanceOrderedFragment());
        } else if (id == R.id.btnChat) {
            // Only the chat tile passes an extra: a status of "ACTIVE".
            startActivity(new Intent(this, SearchDoctorActivity.class)
                    .putExtra("com.example.developer.patientportal.status", "ACTIVE"));
        } else if (id == R.id.btnDiagnosis) {
            show(new DiagnosisReport());
        } else if (id == R.id.btnLabResults) {
            show(new LabReport());
        } else if (id == R.id.btnAccount) {
            startActivity(new Intent(this, UserActivity.class));
        } else if (id == R.id.btnCart) {
            startActivity(new Intent(this, CartActivity.class));
        }
    }
}
