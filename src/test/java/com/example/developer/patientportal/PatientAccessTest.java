/*
 * Robolectric tests that drive the start screen, patient sign-in, registration with a texted
 * verification code, and back navigation on the home tiles, checking the local tb_user table and
 * the stub portal server along the way. The static tap helper clicks a view and hands back the
 * intent that click started. The register helper fills and submits the sign-up fragment reached
 * from the login screen, and the tests then grant the SMS permission, read the code the server
 * holds, and feed it to the verification screen. Results that come back from a request are awaited
 * with waitUntil, and checks done before any request are asserted straight away.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen and the patient's way in: sign-in, registration and verification. */
public class PatientAccessTest extends PortalTestBase {

    /**
     * performClick runs the listener at once, and getNextStartedActivity removes the oldest
     * recorded intent, so each call takes one intent. A click that starts nothing yields null, and
     * the caller's getComponent then throws.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startScreenTilesOpenEachRole() {
        FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
        assertTrue(shows(first.getWindow().getDecorView(), "PATIENT"));
        assertEquals(LoginActivity.class.getName(), tap(first, R.id.linearPatient).getComponent().getClassName());
        Intent doctor = tap(first, R.id.linearDoctor);
        assertEquals(First2Activity.class.getName(), doctor.getComponent().getClassName());
        // Doctor, Hospital and Pharmacy are told apart only by this extra; for Hospital and
        // Pharmacy just the extra is checked, not the target class.
        assertEquals("Doctor", doctor.getStringExtra("com.example.developer.patientportal.moduletype"));
        assertEquals("Hospital", tap(first, R.id.linearHospital).getStringExtra("com.example.developer.patientportal.moduletype"));
        assertEquals("Pharmacy", tap(first, R.id.linearPharmacy).getStringExtra("com.example.developer.patientportal.moduletype"));
        assertEquals(ContactActivity.class.getName(), tap(first, R.id.linearContact).getComponent().getClassName());
    }

    @Test
    public void patientSignsInAndReachesHome() throws Exception {
        LoginActivity login = login("asha", "secret1");
        assertEquals(ControlHomeActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // The expected string shows that firstRow joins the row's columns with '|'.
        assertEquals("Asha Juma|0712000001|Patient", firstRow("SELECT name, phone_number, status FROM tb_user"));
        String kept = firstRow("SELECT password FROM tb_user");
        // Hashing the typed password again, with the kept value as the second argument, must
        // reproduce the kept value.
        assertEquals(kept, sendPassword.hash("secret1", kept));
    }

    @Test
    public void wrongPasswordShowsErrorOnTheField() throws Exception {
        LoginActivity login = login("asha", "wrong");
        EditText username = (EditText) login.findViewById(R.id.txtusername);
        // The error arrives after the request returns, not during the click, so the test polls for
        // it.
        waitUntil(() -> username.getError() != null);
        assertEquals("incorrect username or password", username.getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        // A failed sign-in must start no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsNotTakenForAWrongPassword() throws Exception {
        unreachable(() -> {
            LoginActivity login = login("asha", "secret1");
            EditText username = (EditText) login.findViewById(R.id.txtusername);
            waitUntil(() -> username.getError() != null);
            // The connection failure's own message replaces the wrong-password text, so a network
            // fault is not reported as bad credentials.
            assertEquals("Connection refused", username.getError().toString());
            assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        });
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        // There is no wait here: the empty password is rejected inside the click itself.
        LoginActivity login = login("asha", "");
        assertEquals("password required!", ((EditText) login.findViewById(R.id.txtpassword)).getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }

    /**
     * Idling the main looper lets the fragment transaction started by txtCreateAccount commit
     * before findFragmentById looks it up. The fragment is returned right after the register
     * click, without waiting for any response.
     */
    private static Fragment register(String phone, String username) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtCreateAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = login.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        View root = fragment.getView();
        ((EditText) root.findViewById(R.id.txtname)).setText("Neema Said");
        ((EditText) root.findViewById(R.id.txtphone)).setText(phone);
        ((EditText) root.findViewById(R.id.txtaddress)).setText("Plot 7 & 8, Kikuyu, Dodoma");
        ((EditText) root.findViewById(R.id.txtusername)).setText(username);
        ((EditText) root.findViewById(R.id.txtpassword)).setText("se+cret9");
        // The '&' in the address and the '+' in the password are there so the test can check that
        // both reach the server and the stored hash unchanged.
        root.findViewById(R.id.btnRegister).performClick();
        return fragment;
    }

    @Test
    public void registeredPatientVerifiesTheTextedCodeAndCanSignIn() throws Exception {
        Fragment fragment = register("0712999001", "neema");
        FragmentActivity activity = fragment.getActivity();
        // The SMS permission is requested only after the server answers, so the test polls until a
        // request has been recorded.
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);
        // Granting the permission here is what leads the app to send the verification text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject patient = PortalServer.find("patients", "phone", "0712999001");
        assertEquals("Plot 7 & 8, Kikuyu, Dodoma", patient.getString("address"));
        String kept = firstRow("SELECT password FROM tb_user");
        assertEquals(kept, sendPassword.hash("se+cret9", kept));
        String code = patient.getString("code");
        // The expected text has two spaces between the colon and the code.
        assertEquals("Your Verification Code:  " + code,
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        Intent verify = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities(); // the permission request's own intent
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, verify).setup().get();
        EditText typed = (EditText) second.findViewById(R.id.txtCode);
        // This step relies on the server's code not being "0000".
        typed.setText("0000");
        second.findViewById(R.id.btnVerify).performClick();
        // The wrong code is rejected synchronously on the field, and no screen is started.
        assertEquals("incorrect code number", typed.getError().toString());
        typed.setText(code);
        second.findViewById(R.id.btnVerify).performClick();
        assertEquals(ControlHomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Home is started before the server marks the patient ACTIVE, so the status change is
        // polled for.
        waitUntil(() -> "ACTIVE".equals(PortalServer.find("patients", "phone", "0712999001").getString("status")));

        // Signing in with the new account confirms that the kept hash matches the password chosen
        // at registration.
        LoginActivity again = login("neema", "se+cret9");
        assertEquals(ControlHomeActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
    }

    @Test
    public void registeringAUsedPhoneIsRefused() throws Exception {
        // 0712000001 is the seeded patient's phone, as the tb_user check in
        // patientSignsInAndReachesHome shows.
        Fragment fragment = register("0712000001", "someoneelse");
        EditText phone = (EditText) fragment.getView().findViewById(R.id.txtphone);
        waitUntil(() -> phone.getError() != null);
        assertEquals("phone already used! use another number", phone.getError().toString());
    }

    @Test
    public void registeringWithTheServerUnreachableSaysItCouldNotRegister() throws Exception {
        unreachable(() -> {
            TextView message = (TextView) register("0712999002", "neemas").getView().findViewById(R.id.txtMessage);
            waitUntil(() -> message.getError() != null);
            assertEquals("could not be register", message.getError().toString());
        });
    }

    @Test
    public void backFromATileReturnsToTheTiles() {
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnDoctors).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a tile replaces the scroll view of tiles with a fragment in the placeholder.
        assertEquals(View.GONE, home.findViewById(R.id.scrollTiles).getVisibility());
        // The first back press pops that fragment and brings the tiles back without finishing the
        // activity. Only a second press, made with no fragment showing, finishes home.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.placeholder));
        assertEquals(View.VISIBLE, home.findViewById(R.id.scrollTiles).getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
