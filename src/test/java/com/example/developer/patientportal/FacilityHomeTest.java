/*
 * Drives the hospital and pharmacy home screens under Robolectric through profile edits, the
 * used-phone check, picking a map location, adding a working day and changing the password.
 * hospital() and pharmacy() sign a seeded account in and start the matching home activity.
 * pharmacy() first deletes every row of tb_user, so it can follow hospital() inside one test. Form
 * helpers imported from DoctorHomeTest (profile, tile, type, submit, shown) work the fragments the
 * home displays. Each test waits for the app's toast before checking what the home shows next.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.example.developer.patientportal.DoctorHomeTest.profile;
import static com.example.developer.patientportal.DoctorHomeTest.shown;
import static com.example.developer.patientportal.DoctorHomeTest.submit;
import static com.example.developer.patientportal.DoctorHomeTest.tile;
import static com.example.developer.patientportal.DoctorHomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hospital and pharmacy homes: profile and place, working hours, password. */
public class FacilityHomeTest extends PortalTestBase {

    /** Signs the seeded hospital in and opens its home. */
    private static HospitalHomeActivity hospital() {
        // The role argument, "Hospital" here and "Pharmacy" below, must match the home activity
        // started on the next line.
        signIn("Mkonze Dispensary", "0262000021", "mkonze", "secret11", "Hospital", "Mkonze, Dodoma");
        return Robolectric.setupActivity(HospitalHomeActivity.class);
    }

    /** Signs the seeded pharmacy in, in place of whoever was signed in, and opens its home. */
    private static PharmacyHomeActivity pharmacy() {
        // Clearing tb_user removes the hospital account stored by an earlier hospital() call in
        // the same test before the pharmacy signs in.
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("tb_user", null, null);
        db.close();
        signIn("Tumaini Pharmacy", "0262000031", "tumaini", "secret11", "Pharmacy", "Msalato, Dodoma");
        return Robolectric.setupActivity(PharmacyHomeActivity.class);
    }

    @Test
    public void hospitalUpdatesItsProfile() throws Exception {
        HospitalHomeActivity home = hospital();
        // The in-charge field is checked before any edit, so the form is known to be filled from
        // the stored record and not left blank.
        View form = profile(home, R.id.txthospname, "Mkonze Dispensary");
        assertEquals("Dr Zawadi Paulo", text(form, R.id.txtincharge));
        // The '&' in the new address is part of the check: the exact string has to come back after
        // saving and reopening.
        type(form, R.id.txtaddress, "Mkonze Road & Hospital Rd, Dodoma");
        submit(form);
        waitForToast("information updated");
        // A successful save leaves the profile form and replaces it with the ViewTimeHospital
        // fragment.
        assertTrue(shown(home) instanceof ViewTimeHospital);
        // Reopening the profile reads the record again, so this assertion sees the saved address
        // and not the text still sitting in the edited field.
        View again = profile(home, R.id.txthospname, "Mkonze Dispensary");
        assertEquals("Mkonze Road & Hospital Rd, Dodoma", text(again, R.id.txtaddress));
    }

    @Test
    public void pharmacyUpdatesItsProfileByItsId() throws Exception {
        PharmacyHomeActivity home = pharmacy();
        View form = profile(home, R.id.txthospname, "Tumaini Pharmacy");
        type(form, R.id.txtincharge, "Rose & Anna Mollel");
        submit(form);
        waitForToast("information updated");
        // The fragment shown after saving must be a new view, which proves the profile was
        // reloaded rather than left as typed.
        View reloaded = shown(home).getView();
        assertTrue(reloaded != form);
        // The reloaded fields fill in asynchronously, so the test polls until the typed in-charge
        // names appear.
        waitUntil(() -> text(reloaded, R.id.txtincharge).equals("Rose & Anna Mollel"));
    }

    @Test
    public void usedPhoneIsRefusedForHospitalAndPharmacy() throws Exception {
        HospitalHomeActivity hospital = hospital();
        View hospitalForm = profile(hospital, R.id.txthospname, "Mkonze Dispensary");
        // This number belongs to another seeded account, so the save is refused; the two roles
        // word their refusal differently and each toast is matched exactly.
        type(hospitalForm, R.id.txtphone, "0262000001");
        submit(hospitalForm);
        waitForToast("phone number is exist! use different one");

        // pharmacy() replaces the hospital's sign-in within the same test before the second
        // refusal is checked.
        PharmacyHomeActivity pharmacy = pharmacy();
        View pharmacyForm = profile(pharmacy, R.id.txthospname, "Tumaini Pharmacy");
        type(pharmacyForm, R.id.txtphone, "0262000010");
        submit(pharmacyForm);
        waitForToast("phone number is exist! use difference one");
    }

    /**
     * Taps the profile's place button, picks a point in MyPlaceActivity and saves it; the profile, opened
     * again, shows the point.
     */
    private static Intent placeSaved(AppCompatActivity home, int nameField, String name, LatLng point) throws Exception {
        View form = profile(home, nameField, name);
        // btngeo only requests MyPlaceActivity; Robolectric records the intent and does not run
        // it, so the next lines start that activity by hand.
        form.findViewById(R.id.btngeo).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyPlaceActivity place = Robolectric.buildActivity(MyPlaceActivity.class, intent).setup().get();
        // The one-element array lets the callback store the map. It is read on the next line, so
        // the callback must already have run by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Clicking the map at the point is what selects the location that btnSave stores.
        map[0].click(point);
        place.findViewById(R.id.btnSave).performClick();
        // The toast is checked only after the place screen finishes, which happens once the save
        // is done.
        waitUntil(place::isFinishing);
        assertEquals("location saved", ShadowToast.getTextOfLatestToast());
        View again = profile(home, nameField, name);
        // The geo field holds latitude and longitude joined by a comma; for LatLng(-6.162, 35.733)
        // that is "-6.162,35.733".
        assertEquals(point.latitude + "," + point.longitude, text(again, R.id.txtgeo));
        // The intent is returned so callers can check which role and id were sent to the place
        // screen.
        return intent;
    }

    @Test
    public void hospitalAndPharmacyMoveTheirPlace() throws Exception {
        Intent hospital = placeSaved(hospital(), R.id.txthospname, "Mkonze Dispensary", new LatLng(-6.162, 35.733));
        assertEquals("Hospital", hospital.getStringExtra("com.example.developer.patientportal.MyPlaceActivity.which"));
        // Only the hospital's idnumber extra is asserted.
        assertEquals("11", hospital.getStringExtra("com.example.developer.patientportal.MyPlaceActivity.idnumber"));

        Intent pharmacy = placeSaved(pharmacy(), R.id.txthospname, "Tumaini Pharmacy", new LatLng(-6.157, 35.749));
        assertEquals("Pharmacy", pharmacy.getStringExtra("com.example.developer.patientportal.MyPlaceActivity.which"));
    }

    @Test
    public void hospitalAddsAWorkingDay() throws Exception {
        HospitalHomeActivity home = hospital();
        // The Hours tile opens the list of working days, and its Add button opens the entry form.
        View days = tile(home, R.id.btnHours).getView();
        days.findViewById(R.id.btnAdd).performClick();
        View form = shown(home).getView();
        type(form, R.id.txtworkday, "Sunday");
        // The times are typed without zero padding, as "9:0" and "13:0", and the save still
        // succeeds.
        type(form, R.id.txtstarttime, "9:0");
        type(form, R.id.txtendtime, "13:0");
        form.findViewById(R.id.btnSave).performClick();
        waitForToast("data saved");
        View list = shown(home).getView();
        // The list refreshes asynchronously after the save, so the test waits until the new day is
        // shown.
        waitUntil(() -> shows(list, "Sunday"));

        // The same day again is refused.
        list.findViewById(R.id.btnAdd).performClick();
        View again = shown(home).getView();
        type(again, R.id.txtworkday, "Sunday");
        again.findViewById(R.id.btnSave).performClick();
        // Only the day is filled in this time; the refusal is still expected because Sunday is
        // already stored.
        waitForToast("data could not be saved");
    }

    /** Changes the password through the home's tile and returns the app's message. */
    private static String changePassword(AppCompatActivity home, String current, String fresh) throws Exception {
        View form = tile(home, R.id.btnPassword).getView();
        type(form, R.id.txtcurrentpassword, current);
        type(form, R.id.txtnewpassword, fresh);
        type(form, R.id.txtconfirmpassword, fresh);
        // Clearing earlier toasts lets the null check below wait for the message from this submit
        // only.
        ShadowToast.reset();
        submit(form);
        // the confirm button's click runs on the main looper, and the request after it
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hospitalAndPharmacyChangeTheirPasswords() throws Exception {
        // Both seeded accounts start with the same password, and each change is expected to report
        // the same message.
        assertEquals("password updated", changePassword(hospital(), "secret11", "fresh21"));
        assertEquals("password updated", changePassword(pharmacy(), "secret11", "fresh31"));
    }
}
