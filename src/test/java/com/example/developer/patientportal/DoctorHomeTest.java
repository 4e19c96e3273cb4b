/*
 * Robolectric tests for the doctor home; each one first signs in an account with the Doctor role
 * and then opens DoctorHomeActivity. The static helpers build on one another: tile taps a home
 * button and returns the fragment placed in R.id.placeholder after idling the main looper, profile
 * uses tile and then waits for the name field to fill, and submit taps btnUpdate and confirms its
 * dialog. shown, tile, type, submit and profile are package-visible. Server-side results are read
 * through PortalServer, and local results through queries on MySQLiteHelper's database.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor's home: profile, working times, bookings, appointment calendar and password. */
public class DoctorHomeTest extends PortalTestBase {

    /** Signs the seeded doctor in and opens the doctor home. */
    private static DoctorHomeActivity home(String name, String phone, String username, String password, String address) {
        // The sign-in happens before setupActivity, so the home is created with the signed-in
        // doctor's account already in place.
        signIn(name, phone, username, password, "Doctor", address);
        return Robolectric.setupActivity(DoctorHomeActivity.class);
    }

    private static DoctorHomeActivity daudi() {
        return home("Daudi Mrema", "0754000012", "drdaudi", "secret12", "Nkuhungu, Dodoma");
    }

    /** The fragment a home shows in its placeholder, once the main looper is idle. */
    static Fragment shown(AppCompatActivity home) {
        // Idling the main looper runs the pending fragment transaction, so findFragmentById sees
        // the fragment that a tap just committed instead of the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    /** Taps a tile of a home and returns the fragment it puts in the placeholder. */
    static Fragment tile(AppCompatActivity home, int id) {
        home.findViewById(id).performClick();
        return shown(home);
    }

    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Taps the form's btnUpdate and confirms the dialog it opens. */
    static void submit(View form) {
        form.findViewById(R.id.btnUpdate).performClick();
        confirm();
    }

    /** Opens a home's profile tile and waits until the name field shows the account's name. */
    static View profile(AppCompatActivity home, int nameField, String name) throws Exception {
        View form = tile(home, R.id.btnProfile).getView();
        // The profile loads after the tap returns, so the helper waits until the name field holds
        // the expected name before handing the form back.
        waitUntil(() -> text(form, nameField).equals(name));
        return form;
    }

    /** The rows of a list whose view shows the given text. */
    private static List<View> rowsShowing(ViewGroup list, String text) {
        // Only direct children of the list are checked, each through its whole subtree, so a size
        // of 1 means exactly one row shows the text.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void doctorPicksSpecialityAndPlaceAndUpdatesProfile() throws Exception {
        // Fine location is granted before the home opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DoctorHomeActivity home = home("Salma Hassan", "0754000011", "drsalma", "secret11", "Kikuyu, Dodoma");
        View form = profile(home, R.id.txtfname, "Salma");
        assertEquals("Hassan", text(form, R.id.txtlname));
        assertEquals("Pediatrician", text(form, R.id.txtgroup));
        // The profile's map sits in the framework fragment manager (getFragmentManager, not the
        // support one), so it is looked up there.
        GoogleMap map = ((MapFragment) home.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The first marker and the camera start at the place stored for the account.
        assertEquals(-6.165, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(35.75, map.getCameraTarget().longitude, 1e-9);

        form.findViewById(R.id.btngroup).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) groups.findViewById(R.id.spinner);
        // The speciality spinner fills after the dialog opens, so the test waits for at least one
        // item before choosing.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals("Physician")) {
                spinner.setSelection(i);
            }
        }
        // Confirming the dialog copies the selected speciality into txtgroup on the form.
        groups.findViewById(R.id.btnCo).performClick();
        assertEquals("Physician", text(form, R.id.txtgroup));

        // btngeo shows the map and the click places a point; btnCo then writes it as "lat,lng", so
        // a tap at -6.17, 35.755 gives "-6.17,35.755" and hides linearMap.
        form.findViewById(R.id.btngeo).performClick();
        map.click(new LatLng(-6.17, 35.755));
        form.findViewById(R.id.btnCo).performClick();
        assertEquals("-6.17,35.755", text(form, R.id.txtgeo));
        assertEquals(View.GONE, form.findViewById(R.id.linearMap).getVisibility());

        type(form, R.id.txtphone, "0754000111");
        submit(form);
        // After the confirmed update the placeholder switches to Schedule, and the home's getPhone
        // reports the new number.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof Schedule);
        assertEquals("0754000111", home.getPhone());

        // The next visit loads the profile by the new phone.
        View again = profile(home, R.id.txtfname, "Salma");
        // The phone, speciality and place read back here show that all three edits were saved, not
        // only the phone.
        assertEquals("0754000111", text(again, R.id.txtphone));
        assertEquals("Physician", text(again, R.id.txtgroup));
        assertEquals("-6.17,35.755", text(again, R.id.txtgeo));
    }

    @Test
    public void confirmingTheGroupBeforeTheListArrivesKeepsTheGroup() throws Exception {
        View form = profile(daudi(), R.id.txtfname, "Daudi");
        // The current speciality is recorded before the dialog opens, so it can be compared after
        // an early confirmation.
        String group = text(form, R.id.txtgroup);
        form.findViewById(R.id.btngroup).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        // Confirming at once, before the spinner has items, must keep the old speciality and still
        // close the dialog.
        groups.findViewById(R.id.btnCo).performClick();
        assertEquals(group, text(form, R.id.txtgroup));
        assertFalse(groups.isShowing());
    }

    @Test
    public void updateNeedsTheLastNameAndRefusesAnotherDoctorsPhone() throws Exception {
        DoctorHomeActivity home = home("John Mushi", "0754000001", "drjohn", "secret1", "Makole, Dodoma");
        View form = profile(home, R.id.txtfname, "John");
        type(form, R.id.txtlname, "");
        // The latest dialog is kept so that assertSame can show that a click with an empty last
        // name opens no confirmation at all.
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btnUpdate).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        type(form, R.id.txtlname, "Mushi");
        // This phone belongs to another seeded doctor, so the confirmed update is refused and the
        // home keeps its old number.
        type(form, R.id.txtphone, "0754000002");
        submit(form);
        waitForToast("phone number is exist! use different one");
        assertEquals("0754000001", home.getPhone());
    }

    @Test
    public void doctorAddsAWorkingTimeAndRemovesIt() throws Exception {
        DoctorHomeActivity home = daudi();
        View days = tile(home, R.id.btnTime).getView();
        // The Wednesday day row replaces the day list with a form whose workday field is already
        // set.
        days.findViewById(R.id.linearWenesday).performClick();
        View form = shown(home).getView();
        assertEquals("Wednesday", text(form, R.id.txtworkday));
        type(form, R.id.txtplace, "Nkuhungu Clinic");
        type(form, R.id.txtstarttime, "8:0");
        type(form, R.id.txtendtime, "12:30");
        form.findViewById(R.id.btnSave).performClick();

        String entry = "Wednesday 8:0 12:30 Nkuhungu Clinic";
        // After saving, the placeholder becomes ShowTimeLogs, whose rows sit in
        // linearLayoutPharmacy.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof ShowTimeLogs);
        ViewGroup list = (ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.placeholder)
                .getView().findViewById(R.id.linearLayoutPharmacy);
        // Exactly one matching row is required, so a duplicate from the save would fail here.
        waitUntil(() -> rowsShowing(list, entry).size() == 1);

        View row = rowsShowing(list, entry).get(0);
        ((ViewGroup) row).getChildAt(1).performClick(); // its "Options" line
        // Tapping the Options line reveals linearHide, which holds the remove button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearHide).getVisibility());
        // The remove button is kept so it can be tapped again after its row has left the list.
        View remove = row.findViewById(R.id.btnRemove);
        remove.performClick();
        confirm();
        waitForToast("timelog removed");
        waitUntil(() -> rowsShowing(list, entry).isEmpty());

        // The same entry again: the stand-in answers "fail".
        remove.performClick();
        confirm();
        // Removing an entry that is already gone ends in the failure toast.
        waitForToast("timelog could not be remove");
    }

    /** Saves a working time on Monday at the place and leaves the screen as the given step does before the reply. */
    private static void saveMondayThen(ActivityController<DoctorHomeActivity> home, String place, Runnable leave) throws Exception {
        // The helper taps Monday, types the place and saves, then runs leave at once, before the
        // save's reply can come back.
        tile(home.get(), R.id.btnTime).getView().findViewById(R.id.linearMonday).performClick();
        View form = shown(home.get()).getView();
        type(form, R.id.txtplace, place);
        form.findViewById(R.id.btnSave).performClick();
        leave.run();
        // The wait ends only when the server has the saved row and no AsyncTask is still running
        // on the shared pool; the looper idle after it then delivers any posted result to the
        // recreated or stopped activity.
        waitUntil(() -> PortalServer.find("timelogs", "place", place) != null
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workingTimeSavedWhileTheScreenTurnsOrIsLeft() throws Exception {
        signIn("Daudi Mrema", "0754000012", "drdaudi", "secret12", "Doctor", "Nkuhungu, Dodoma");
        ActivityController<DoctorHomeActivity> home = Robolectric.buildActivity(DoctorHomeActivity.class).setup();
        // recreate swaps in a new activity instance while the first save is still on its way, as a
        // screen turn does.
        saveMondayThen(home, "Kikuyu Clinic", home::recreate);
        // pause and stop leave the screen while the second save is on its way; the test fails if
        // either case throws.
        saveMondayThen(home, "Mlimwa Clinic", () -> home.pause().stop());
        // Brought back, the home must still show the working-time list.
        home.start().resume();
        assertTrue(shown(home.get()) instanceof ShowTimeLogs);
    }

    @Test
    public void bookingsThatCannotLoadLeaveAnEmptyList() throws Exception {
        DoctorHomeActivity home = daudi();
        // With the server unreachable, the bookings list must end empty once the progress dialog
        // has closed.
        unreachable(() -> {
            ViewGroup list = (ViewGroup) tile(home, R.id.btnBookings).getView().findViewById(R.id.linearLayoutPharmacy);
            Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil(() -> !progress.isShowing());
            assertEquals(0, list.getChildCount());
        });
    }

    @Test
    public void doctorConfirmsABookingSeenOnce() throws Exception {
        DoctorHomeActivity home = daudi();
        ViewGroup list = (ViewGroup) tile(home, R.id.btnBookings).getView().findViewById(R.id.linearLayoutPharmacy);
        // The list fills asynchronously, so the test waits until exactly one row shows the first
        // booking's date.
        waitUntil(() -> rowsShowing(list, "2026-10-28").size() == 1);
        View row = rowsShowing(list, "2026-10-28").get(0);
        ((ViewGroup) row).getChildAt(0).performClick(); // its name and date
        // Tapping the name and date line reveals linearHide with the patient's name, phone and
        // gender.
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearHide).getVisibility());
        assertEquals("Rehema Ally", text(row, R.id.txtname2));
        assertEquals("0712000021", text(row, R.id.txtphone));
        assertEquals("Female", text(row, R.id.txtgender));

        // txtconfirm is kept so it can be tapped again once its booking is gone.
        View seen = row.findViewById(R.id.txtconfirm);
        seen.performClick();
        confirm();
        waitForToast("timelog removed");
        // Both conditions must hold: the confirmed booking's row is gone and the other booking's
        // row stays, so only the one booking was removed.
        waitUntil(() -> rowsShowing(list, "2026-10-28").isEmpty() && rowsShowing(list, "2026-11-25").size() == 1);

        // The same booking again: the stand-in answers "fail".
        seen.performClick();
        confirm();
        waitForToast("timelog could not be remove");
    }

    /**
     * Reads the local docreturnapps table and returns the first matching row's status, or null
     * when no row has that date.
     */
    private static String appointmentStatus(String datebook) {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select status from docreturnapps where datebook = ?", new String[]{datebook});
        String status = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        return status;
    }

    @Test
    public void calendarMarksAppointmentsAndDismissesOne() throws Exception {
        DoctorHomeActivity home = daudi();
        // Both appointments must be stored locally as PENDING before the calendar opens, or it
        // could be built without them.
        waitUntil(() -> "PENDING".equals(appointmentStatus("2026-11-25"))
                && "PENDING".equals(appointmentStatus("2026-12-15")));
        ViewGroup calendar = (ViewGroup) tile(home, R.id.btnAppointments).getView().findViewById(R.id.calendar_exp);
        // The other appointment's date is marked in exactly one calendar cell.
        assertEquals(1, rowsShowing(calendar, "2026-12-15").size());
        View marked = rowsShowing(calendar, "2026-11-25").get(0);

        marked.performClick();
        // The idle commits the dialog fragment, which is added under the tag "Empty", before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        showDialogFragment dialog = (showDialogFragment) home.getSupportFragmentManager().findFragmentByTag("Empty");
        assertNotNull(dialog);
        assertEquals("Rehema Ally", text(dialog.getView(), R.id.txtpname));
        assertEquals("Daudi Mrema", text(dialog.getView(), R.id.txtdname));
        assertEquals("2026-11-25", text(dialog.getView(), R.id.txtdatebook));

        // Dismissing and confirming restarts DoctorHomeActivity and sets the local status to "R"
        // for that date only; the other appointment stays PENDING.
        dialog.getView().findViewById(R.id.btnRemove).performClick();
        confirm();
        waitForToast("appointment dismiss");
        assertEquals(DoctorHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("R", appointmentStatus("2026-11-25"));
        assertEquals("PENDING", appointmentStatus("2026-12-15"));

        // The calendar still lists the dismissed date, which no longer has an appointment.
        marked.performClick();
        // The cell is still shown after the dismissal, so tapping it now gives the no-event toast.
        waitForToast("this date '2026-11-25' has no event");
    }

    @Test
    public void doctorChangesPassword() throws Exception {
        DoctorHomeActivity home = daudi();
        View form = tile(home, R.id.btnPassword).getView();
        type(form, R.id.txtcurrentpassword, "secret12");
        type(form, R.id.txtnewpassword, "fresh12");
        type(form, R.id.txtconfirmpassword, "fresh21");
        form.findViewById(R.id.btnUpdate).performClick();
        // A mismatched confirmation is stopped by the error on the confirm field, before any
        // dialog opens.
        assertEquals("password not match", ((EditText) form.findViewById(R.id.txtconfirmpassword)).getError().toString());

        type(form, R.id.txtconfirmpassword, "fresh12");
        submit(form);
        waitForToast("password updated");
        // A successful update clears the current-password field.
        assertEquals("", text(form, R.id.txtcurrentpassword));

        // The old password is no longer the current one.
        type(form, R.id.txtcurrentpassword, "secret12");
        type(form, R.id.txtnewpassword, "fresh13");
        type(form, R.id.txtconfirmpassword, "fresh13");
        submit(form);
        // The old password is now refused with the not-exist toast.
        waitForToast("current password not exist");
    }
}
