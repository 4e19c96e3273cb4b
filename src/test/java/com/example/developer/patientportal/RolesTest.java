/*
 * Drives the doctor, hospital and pharmacy flows under Robolectric. role() follows a start-screen
 * tile to First2Activity. login() fills LogDoctorActivity, which all three roles share, and
 * submits it. home() then takes the intent the sign-in started and builds the home from it.
 * Registration goes through stepOne and then stepTwo, which fill the two fragments a registration
 * screen swaps in its placeholder. Outcomes are read back from started intents, toasts, field
 * errors and firstRow queries on the app's tables.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctor, hospital and pharmacy sign-in, registration and homes, from the start screen's tiles. */
public class RolesTest extends PortalTestBase {

    /**
     * Each call builds a fresh FirstActivity. All three role tiles lead to First2Activity, so the
     * tile passed is what picks the role, and the flow after it must use an account of that role.
     */
    private static First2Activity role(int tile) {
        return follow(Robolectric.setupActivity(FirstActivity.class), tile, First2Activity.class);
    }

    private static LogDoctorActivity login(int tile, String username, String password) {
        LogDoctorActivity login = follow(role(tile), R.id.linearLogin, LogDoctorActivity.class);
        ((EditText) login.findViewById(R.id.txtusername)).setText(username);
        ((EditText) login.findViewById(R.id.txtpassword)).setText(password);
        // The click only starts the sign-in, which answers later. This method returns at once, so
        // callers wait for the toast, field error or started intent themselves.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Waits for the sign-in to open the home, checks the account kept in tb_user and opens the home. */
    private static Activity home(LogDoctorActivity login, Class<? extends Activity> home, String role, String name) throws Exception {
        Intent started = waitForStarted(login);
        // The started intent names the home class, so a role that reaches another role's home
        // fails here.
        assertEquals(home.getName(), started.getComponent().getClassName());
        assertEquals(name, firstRow("SELECT name FROM tb_user WHERE status = ?", role));
        // The home is built from the started intent itself, not a fresh one, so whatever the
        // sign-in put in it reaches the home.
        Activity screen = Robolectric.buildActivity(home, started).setup().get();
        // placeholder is the container the other tests look up with findFragmentById. Finding it
        // shows the home's layout was set up.
        assertNotNull(screen.findViewById(R.id.placeholder));
        return screen;
    }

    /**
     * Gives the "|"-joined row of the synced appointment for the doctor's phone, or null until
     * that row is there.
     */
    private static String syncedAppointment() {
        try {
            return firstRow("SELECT doctor_name, phone_number, fullname, phoneno, datebook FROM docreturnapps WHERE phone_number = ?", "0754000009");
        } catch (RuntimeException busy) {
            return null;
        }
    }

    /**
     * The three roles sign in one after another in the same test, so each home() reads tb_user
     * after the earlier sign-ins; its query by status picks that role's row.
     */
    @Test
    public void eachRoleSignsInToItsHome() throws Exception {
        home(login(R.id.linearDoctor, "drbakari", "secret9"), DoctorHomeActivity.class, "Doctor", "Halima Bakari");
        // the doctor's home syncs the doctor's appointments for the calendar
        waitUntil(() -> syncedAppointment() != null);
        // The expected value joins doctor name, doctor phone, patient name, patient phone and
        // booking date with "|", in the order of the SELECT.
        assertEquals("Halima Bakari|0754000009|Juma Hassan|0712000300|2026-12-22", syncedAppointment());
        home(login(R.id.linearHospital, "dodomagh", "secret1"), HospitalHomeActivity.class, "Hospital", "Dodoma General Hospital");
        home(login(R.id.linearPharmacy, "afyapharm", "secret1"), PharmacyHomeActivity.class, "Pharmacy", "Afya Pharmacy");
        // Each role is paired with the password it typed. The kept tb_user password goes to
        // sendPassword.hash as its second argument, and hashing the typed password against it must
        // give it back. This shows tb_user holds the hashed form, not the text typed.
        for (String[] role : new String[][]{{"Doctor", "secret9"}, {"Hospital", "secret1"}, {"Pharmacy", "secret1"}}) {
            String kept = firstRow("SELECT password FROM tb_user WHERE status = ?", role[0]);
            assertEquals(kept, sendPassword.hash(role[1], kept));
        }
    }

    @Test
    public void blockedHospitalIsRefused() throws Exception {
        LogDoctorActivity login = login(R.id.linearHospital, "closed", "secret3");
        // The refusal of a blocked account is shown only as this toast.
        waitForToast("your account has been block!  please contact system for help");
        // getNextStartedActivity gives null when the screen started nothing, so no home was
        // opened.
        assertNull(shadowOf(login).getNextStartedActivity());
        // firstRow gives null when the query has no row, so a refused sign-in must leave tb_user
        // empty.
        assertNull(firstRow("SELECT name FROM tb_user"));
    }

    @Test
    public void wrongPasswordShowsTheErrorForEachRole() throws Exception {
        // tiles[i] and usernames[i] go together: each role is tried with its own existing username
        // and a wrong password.
        int[] tiles = {R.id.linearDoctor, R.id.linearHospital, R.id.linearPharmacy};
        String[] usernames = {"drbakari", "dodomagh", "afyapharm"};
        for (int i = 0; i < tiles.length; i++) {
            LogDoctorActivity login = login(tiles[i], usernames[i], "wrong");
            EditText username = (EditText) login.findViewById(R.id.txtusername);
            // The sign-in answers in the background, so the error is polled for. username is a
            // fresh local on each pass, which lets the lambda capture it.
            waitUntil(() -> username.getError() != null);
            assertEquals("incorrect username or password", username.getError().toString());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // No reset comes before this, so it covers every attempt above: a wrong password gives
        // only the field error, never a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerIsShownForEachRole() throws Exception {
        int[] tiles = {R.id.linearDoctor, R.id.linearHospital, R.id.linearPharmacy};
        unreachable(() -> {
            for (int tile : tiles) {
                // Without the reset, the previous role's toast would satisfy waitForToast before
                // this role's attempt had answered.
                ShadowToast.reset();
                // The server never answers, so the same doctor credentials serve for every tile.
                login(tile, "drbakari", "secret");
                waitForToast("Connection refused");
            }
        });
    }

    /** Opens the role's registration from the start screen, fills step 1 (id, text pairs), submits it; returns step 2. */
    private static Fragment stepOne(int tile, Class<? extends AppCompatActivity> screen, Object... fields) {
        AppCompatActivity register = follow(role(tile), R.id.linearRegister, screen);
        // Step one is the fragment the registration screen puts in placeholder; its view holds the
        // form.
        View form = register.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView();
        // fields alternate id then text. An odd count ends with an id that has no text and throws
        // ArrayIndexOutOfBoundsException. An id that is not an Integer, or a text that is not a
        // String, throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        form.findViewById(R.id.btnSubmit).performClick();
        // Idling the main looper runs what the click posted to it, such as a fragment transaction,
        // before placeholder is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // This is step two once step one was accepted. If the form was refused, step one is still
        // here, and the callers' type checks fail.
        return register.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private static Fragment stepTwo(Fragment step, String username, String password) {
        ((EditText) step.getView().findViewById(R.id.txtusername)).setText(username);
        ((EditText) step.getView().findViewById(R.id.txtpassword)).setText(password);
        // Submitting only starts the save. The same fragment is returned so callers can wait on
        // its toast, field error or finishing activity.
        step.getView().findViewById(R.id.btnSubmit).performClick();
        return step;
    }

    /**
     * Only the phone is a parameter: tests that must register pass unused numbers, while
     * registeringATakenPhoneIsRefused passes one already held.
     */
    private static Fragment doctorStepOne(String phone) {
        return stepOne(R.id.linearDoctor, RegDoctorActivity.class, R.id.txtfname, "Zawadi", R.id.txtlname, "Mrema",
                R.id.txtqualification, "Pediatrician", R.id.txtaddress, "Nkuhungu, Dodoma", R.id.txtphone, phone);
    }

    @Test
    public void registeredAccountsSignInToTheirHomes() throws Exception {
        Fragment doctor = stepTwo(doctorStepOne("0754999101"), "drzawadi", "secret7");
        // Step two must be Doctor2Fragment; otherwise stepOne's submit did not move on.
        assertTrue(doctor instanceof Doctor2Fragment);
        waitForToast("account saved, please login");
        // After the saved toast the registration screen finishes itself, leaving the user to sign
        // in.
        assertTrue(doctor.getActivity().isFinishing());
        // The new account is proven by signing in with it, not by reading a table.
        assertEquals(DoctorHomeActivity.class.getName(),
                waitForStarted(login(R.id.linearDoctor, "drzawadi", "secret7")).getComponent().getClassName());

        // One array serves both facilities. Ids sit at even indexes and texts at odd ones, so
        // index 1 holds the name and index 9 the phone.
        Object[] facility = {R.id.txtfname, "Kisasa Clinic", R.id.txtemail, "info@kisasa.example", R.id.txtfincharge,
                "Dr Amina Juma", R.id.txtaddress, "Kisasa, Dodoma", R.id.txtphone, "0262999101"};
        Fragment hospital = stepTwo(stepOne(R.id.linearHospital, RegHospitalActivity.class, facility), "kisasa", "secret7");
        assertTrue(hospital instanceof Hospital2Fragment);
        // The hospital registration is waited on through its activity finishing, not through a
        // toast.
        waitUntil(() -> hospital.getActivity().isFinishing());
        assertEquals(HospitalHomeActivity.class.getName(),
                waitForStarted(login(R.id.linearHospital, "kisasa", "secret7")).getComponent().getClassName());

        // The pharmacy reuses the form with the name and phone replaced, so it registers under a
        // name and phone of its own.
        facility[1] = "Dawa Pharmacy";
        facility[9] = "0262999102";
        Fragment pharmacy = stepTwo(stepOne(R.id.linearPharmacy, RegPharmacyActivity.class, facility), "dawapharm", "secret7");
        assertTrue(pharmacy instanceof Pharmacy2Fragment);
        waitUntil(() -> pharmacy.getActivity().isFinishing());
        assertEquals(PharmacyHomeActivity.class.getName(),
                waitForStarted(login(R.id.linearPharmacy, "dawapharm", "secret7")).getComponent().getClassName());
    }

    @Test
    public void registeringATakenPhoneIsRefused() throws Exception {
        // 0754000001 is a phone already held, unlike the numbers the successful registrations use.
        Fragment step = stepTwo(doctorStepOne("0754000001"), "drnew", "secret7");
        EditText username = (EditText) step.getView().findViewById(R.id.txtusername);
        waitUntil(() -> username.getError() != null);
        // The refusal shows on the username field even when it is the phone that clashes.
        assertEquals("phone or username already used!", username.getError().toString());
    }

    @Test
    public void registrationShowsOneFormAfterRotation() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(RegDoctorActivity.class, RegHospitalActivity.class,
                RegPharmacyActivity.class)) {
            // recreate() destroys and rebuilds the activity as a rotation would. The idle lets any
            // fragment work it posted finish.
            AppCompatActivity register = Robolectric.buildActivity(screen).setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The restored screen must hold one fragment; a form added again on top of the
            // restored one would make two.
            assertEquals(1, register.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void backFromStepTwoRefillsStepOne() {
        Fragment step = doctorStepOne("0754999102");
        AppCompatActivity register = (AppCompatActivity) step.getActivity();
        // Back on step two returns to step one, and the idle lets that fragment change run.
        step.getView().findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = register.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertTrue(first instanceof Doctor1Fragment);
        assertEquals("Zawadi", ((EditText) first.getView().findViewById(R.id.txtfname)).getText().toString());
        assertEquals("0754999102", ((EditText) first.getView().findViewById(R.id.txtphone)).getText().toString());
        // doctorStepOne sets no checkbox, so a checked male box is the state the form comes back
        // with untouched.
        assertTrue(((CheckBox) first.getView().findViewById(R.id.checkBoxMale)).isChecked());
    }

    /** Runs loginDoctor with the doctor sign-in screen's views (and a progress bar) until it is done. */
    private static loginDoctor loginDoctor(LogDoctorActivity screen, ProgressBar bar, String username, String password) throws Exception {
        // The username field, login button, progress bar and textView27 passed here are the views
        // the task changes. Tests can therefore hand it views of their own, such as a bar not on
        // screen.
        loginDoctor task = new loginDoctor(screen, username, password, screen.findViewById(R.id.txtusername),
                screen.findViewById(R.id.btnLogin), bar, screen.findViewById(R.id.textView27));
        task.execute();
        // AsyncTask calls onPostExecute before setting the status to FINISHED. Once this holds,
        // the task's effects from onPostExecute are in place.
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    private static LogDoctorActivity doctorLoginScreen() {
        return follow(role(R.id.linearDoctor), R.id.linearLogin, LogDoctorActivity.class);
    }

    @Test
    public void loginDoctorRefusesAnInactiveDoctorAndAWrongPassword() throws Exception {
        LogDoctorActivity screen = doctorLoginScreen();
        // The bar is not part of the screen; it is only the one the task shows and hides.
        ProgressBar bar = new ProgressBar(screen);
        Button button = (Button) screen.findViewById(R.id.btnLogin);
        // Hiding the button first means the VISIBLE check below proves the task turned it back on.
        button.setVisibility(View.GONE);
        loginDoctor(screen, bar, "drpeter", "secret3");
        // An inactive doctor is refused with a toast, and the button and bar return to how they
        // were before the attempt.
        assertEquals("Your is account is disable! please contact system vendor for help!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        // The same screen and bar are reused, and each call runs a new task object.
        loginDoctor(screen, bar, "drbakari", "wrong");
        assertEquals("incorrect username or password", ((EditText) screen.findViewById(R.id.txtusername)).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Neither refusal caches a doctor row.
        assertNull(firstRow("SELECT fname FROM doctor"));
    }

    @Test
    public void loginDoctorCachesTheDoctorAndSyncsAppointments() throws Exception {
        LogDoctorActivity screen = doctorLoginScreen();
        loginDoctor(screen, new ProgressBar(screen), "drbakari", "secret9");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorHomeActivity.class.getName(), started.getComponent().getClassName());
        // The signed-in doctor is cached in the doctor table, with status and use_status both set.
        assertEquals("Halima|Bakari|0754000009|ACTIVE|ACTIVE",
                firstRow("SELECT fname, lname, phone_number, status, use_status FROM doctor"));
        // The doctor's working times are cached in timelog under the doctor's phone.
        assertEquals("Wednesday|10:0|14:0|Makole Health Centre",
                firstRow("SELECT workday, starttime, endtime, centername FROM timelog WHERE phone_number = ?", "0754000009"));
        // The appointments arrive after the task has finished, so they are polled for.
        waitUntil(() -> syncedAppointment() != null);
        assertEquals("Halima Bakari|0754000009|Juma Hassan|0712000300|2026-12-22", syncedAppointment());
    }

    @Test
    public void loginDoctorSendsAPasswordWithSignsAsTypedAndKeepsItHashed() throws Exception {
        // The password holds + and &, which stand for space and field separator in form encoding.
        // Registration and sign-in only match if both send it as typed.
        stepTwo(doctorStepOne("0754999103"), "drsigns", "se+cret&7");
        waitForToast("account saved, please login");
        LogDoctorActivity screen = doctorLoginScreen();
        loginDoctor(screen, new ProgressBar(screen), "drsigns", "se+cret&7");
        assertEquals(DoctorHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The kept password is read from the doctor table by the registration's phone and must be
        // the hash of what was typed.
        String kept = firstRow("SELECT password FROM doctor WHERE phone_number = ?", "0754999103");
        assertEquals(kept, sendPassword.hash("se+cret&7", kept));
    }

    @Test
    public void loginDoctorThatFailsStaysAndLetsTheDoctorTryAgain() throws Exception {
        LogDoctorActivity screen = doctorLoginScreen();
        ProgressBar bar = new ProgressBar(screen);
        Button button = (Button) screen.findViewById(R.id.btnLogin);
        button.setVisibility(View.GONE);
        // The task is built by hand here, unlike in the loginDoctor helper, so that SERVER_URL can
        // be changed before execute.
        loginDoctor task = new loginDoctor(screen, "drbakari", "secret9", screen.findViewById(R.id.txtusername),
                button, bar, screen.findViewById(R.id.textView27));
        task.SERVER_URL = "https://portal.example/AppTask/loginDoctor.php"; // its rows lack gender, email and place
        task.execute();
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Rows the task can't use end in this message in textView27, and no home is started.
        assertEquals("check network connection", text(screen.getWindow().getDecorView(), R.id.textView27));
        // The screen is left as it was before the attempt, so the doctor can try again.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
