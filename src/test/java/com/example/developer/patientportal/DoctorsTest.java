/*
 * Robolectric tests that follow a patient from saving a place on the map, through the doctors tile
 * and a speciality's list sorted by distance, to a doctor's details and both booking paths: a date
 * dialog, or DateActivity followed by TimeActivity. The chosen speciality reaches
 * DoctorStatusActivity through the "AFYA+" shared preferences, which pref reads, along with the
 * patient's place keys. The helpers act on views as a user would: map gives a fragment's map,
 * pickDate fires the calendar's listener, and names lays a RecyclerView out before reading its
 * rows. Server-side effects are read back from PortalServer tables.
 */
package com.example.developer.patientportal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's place, doctors by speciality and distance, a doctor's details and booking. */
public class DoctorsTest extends PortalTestBase {
    /**
     * The package prefix, used to build intent extra keys such as P + "MyPlaceActivity.lati".
     */
    static final String P = "com.example.developer.patientportal.";

    /** Saves the patient's place near the centre of Dodoma, as MyPlaceActivity does. */
    static void setPlace() {
        placeAt("-6.17", "35.74");
    }

    static String pref(String key) {
        // Returns null when the key has never been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The map of a screen's R.id.map fragment (the stand-in hands back the fragment's one map). */
    static GoogleMap map(FragmentActivity activity) {
        // A lambda cannot assign a local variable, so the callback writes into a one-element
        // array; the value is read right after getMapAsync returns, so it is null unless the
        // callback has already run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Picks a day on a CalendarView as a tap on it does (month zero-based). */
    static void pickDate(CalendarView calendar, int year, int month, int day) {
        // The listener is reached by reflection through the view's delegate and called directly,
        // as a tap on a day does; month 11 is stored as month 12 in the booking's datebook.
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, day);
    }

    /** Lays the list out and gives the texts of each row's doctor name. */
    static String names(RecyclerView list) {
        // The RecyclerView binds rows into child views only after measure and layout, so it is
        // given a fixed 480 by 1600 area, and only rows that fit that area are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder names = new StringBuilder();
        // Names are joined by commas with none in front, so two rows give "A,B".
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.txtdoctor)).getText());
        }
        return names.toString();
    }

    static List<JSONObject> bookings(String patientPhone) {
        return PortalServer.where("appointments", "phone", patientPhone);
    }

    @Test
    public void myPlaceTileSavesTheTappedPoint() {
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnMyPlace).performClick();
        // The started intent is reused to build MyPlaceActivity, so the activity receives whatever
        // extras the tile put there.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyPlaceActivity.class.getName(), intent.getComponent().getClassName());
        MyPlaceActivity place = Robolectric.buildActivity(MyPlaceActivity.class, intent).setup().get();
        GoogleMap map = map(place);
        map.click(new LatLng(-6.1734, 35.7419));
        // One tap leaves exactly one marker on the map.
        assertEquals(1, map.getMarkers().size());
        assertEquals(-6.1734, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        place.findViewById(R.id.btnSave).performClick();
        assertEquals("My place saved", ShadowToast.getTextOfLatestToast());
        assertTrue(place.isFinishing());
        // Saving writes the tapped coordinates to the "lati" and "longi" preferences as strings,
        // shows the toast and finishes the screen.
        assertEquals("-6.1734", pref("lati"));
        assertEquals("35.7419", pref("longi"));
        // opened again, the map starts at the saved place
        MyPlaceActivity again = Robolectric.setupActivity(MyPlaceActivity.class);
        // A fresh MyPlaceActivity without extras points its camera at the saved place.
        assertEquals(35.7419, map(again).getCameraTarget().longitude, 1e-9);
    }

    private static MyPlaceActivity accountPlace(String id) {
        // With an account id and a "which" extra, the screen opens at the given coordinates and
        // saving posts the place for that account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlaceActivity.class)
                .putExtra(P + "MyPlaceActivity.lati", -6.25).putExtra(P + "MyPlaceActivity.longi", 35.85)
                .putExtra(P + "MyPlaceActivity.idnumber", id).putExtra(P + "MyPlaceActivity.which", "Hospital");
        return Robolectric.buildActivity(MyPlaceActivity.class, intent).setup().get();
    }

    @Test
    public void accountPlaceIsPostedForThatAccount() throws Exception {
        MyPlaceActivity place = accountPlace("4");
        assertEquals(-6.25, map(place).getCameraTarget().latitude, 1e-9);
        map(place).click(new LatLng(-6.26, 35.86));
        place.findViewById(R.id.btnSave).performClick();
        waitForToast("location saved");
        assertTrue(place.isFinishing());
        // The server's hospitals row with that id now holds the tapped point.
        assertEquals("-6.26", PortalServer.find("hospitals", "id", "4").getString("latitude"));
        assertEquals("35.86", PortalServer.find("hospitals", "id", "4").getString("longitude"));

        // An id the server has no row for ends in the failure toast.
        accountPlace("999").findViewById(R.id.btnSave).performClick();
        waitForToast("location could not saved");
    }

    @Test
    public void homeSyncKeepsEachStoredTimeOfADoctorAndNoPlainPassword() throws Exception {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String insert = "INSERT INTO timelog (workday, starttime, endtime, centername, phone_number) VALUES (?, ?, ?, ?, ?)";
        // Two local working times for one doctor are stored before the home opens, so the sync
        // must keep both, one per workday.
        db.execSQL(insert, new Object[]{"Monday", "8:0", "16:0", "Dodoma General Hospital", "0754000001"});
        db.execSQL(insert, new Object[]{"Friday", "8:0", "12:0", "Kisasa Clinic", "0754000001"});
        db.close();
        Robolectric.setupActivity(ControlHomeActivity.class);
        // the sync takes the doctors in turn; the second one's row means the first one's are done
        waitUntil(() -> count("SELECT * FROM doctor WHERE phone_number = ?", "0754000002") == 1);
        // Each count must be exactly 1, so the sync neither dropped nor duplicated either stored
        // row.
        assertEquals(1, count("SELECT * FROM timelog WHERE phone_number = ? AND workday = ?", "0754000001", "Friday"));
        assertEquals(1, count("SELECT * FROM timelog WHERE phone_number = ? AND workday = ?", "0754000001", "Monday"));
        String kept = firstRow("SELECT password FROM doctor WHERE phone_number = ?", "0754000001");
        // Hashing the plain password together with the stored value reproduces that stored value,
        // so the column holds a hash the app can check against, not the password itself.
        assertEquals(kept, sendPassword.hash("secret1", kept));
    }

    @Test
    public void doctorsTileListsASpecialityNearestFirstAndFiltersByName() throws Exception {
        setPlace();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnDoctors).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        // The specialities load after the tile opens, so the test waits for one of them to show.
        waitUntil(() -> shows(fragment.getView(), "Dentist"));
        assertTrue(shows(fragment.getView(), "Pediatrician"));
        // Each speciality view is tagged with its name; the tap stores that name under
        // "afya+.DoctorStatus" and starts DoctorStatusActivity.
        fragment.getView().findViewWithTag("General Surgeon").performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DoctorStatusActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("General Surgeon", pref("afya+.DoctorStatus"));

        DoctorStatusActivity status = Robolectric.buildActivity(DoctorStatusActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) status.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        // the active surgeons, nearest first (the inactive one is left out)
        assertEquals("John Mushi,Halima Said", names(list));
        // The distance is shown to one decimal place, followed by "km".
        assertEquals("0.6km", ((TextView) list.getChildAt(0).findViewById(R.id.txtKilometer)).getText().toString());

        RecyclerView.Adapter before = list.getAdapter();
        ((EditText) status.findViewById(R.id.txtsearching)).setText("hal");
        status.findViewById(R.id.btnSearch).performClick();
        // A search installs a new adapter, so the test waits for an instance other than the
        // previous one before reading names; "hal" matching a capitalised name shows that the
        // match ignores case.
        waitUntil(() -> list.getAdapter() != before);
        assertEquals("Halima Said", names(list));
        // fewer than three letters: the whole speciality again
        RecyclerView.Adapter searched = list.getAdapter();
        ((EditText) status.findViewById(R.id.txtsearching)).setText("ha");
        status.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> list.getAdapter() != searched);
        assertEquals("John Mushi,Halima Said", names(list));
    }

    @Test
    public void doctorsAtTheSamePlaceAreAllListed() throws Exception {
        setPlace();
        // The seeded doctor's JSON is copied through toString, so changing the id, name and phone
        // leaves the original row alone while keeping its place and speciality.
        JSONObject colleague = new JSONObject(PortalServer.find("doctors", "phone", "0754000002").toString())
                .put("id", "21").put("firstname", "Neema").put("lastname", "Swai").put("phone", "0754000021");
        PortalServer.table("doctors").put(colleague);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).edit()
                    .putString("afya+.DoctorStatus", "Dentist").commit();
            RecyclerView list = (RecyclerView) Robolectric.setupActivity(DoctorStatusActivity.class).findViewById(R.id.recyclerView);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals("Grace Kimaro,Neema Swai", names(list));
        } finally {
            PortalServer.remove("doctors", colleague);
        }
    }

    /** Opens the details of the given row of the General Surgeon list. */
    private static doctor_detail openDoctor(int row) throws Exception {
        // The speciality is written straight into the preferences, skipping the doctors tile.
        RuntimeEnvironment.getApplication().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).edit()
                .putString("afya+.DoctorStatus", "General Surgeon").commit();
        DoctorStatusActivity status = Robolectric.setupActivity(DoctorStatusActivity.class);
        RecyclerView list = (RecyclerView) status.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        // names is called only for its layout, so getChildAt(row) has a view to tap.
        names(list);
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(status).getNextStartedActivity();
        assertEquals(doctor_detail.class.getName(), intent.getComponent().getClassName());
        doctor_detail detail = Robolectric.buildActivity(doctor_detail.class, intent).setup().get();
        TextView time = (TextView) detail.findViewById(R.id.txtTime);
        // The detail screen fills txtTime only once the doctor has loaded, so a non-empty text
        // marks the details as ready.
        waitUntil(() -> time.getText().length() > 0);
        return detail;
    }

    @Test
    public void doctorRowOpensDetailsWithMapDirectionsAndVideo() throws Exception {
        setPlace();
        installMaps();
        doctor_detail detail = openDoctor(1);
        View root = detail.getWindow().getDecorView();
        assertTrue(shows(root, "Halima Said"));
        assertTrue(shows(root, "Kisasa, Dodoma"));
        assertTrue(shows(root, "Wednesday"));
        assertTrue(shows(root, "4.8km"));
        // The marker and camera sit at the doctor's place, not the patient's.
        assertEquals(-6.195, map(detail).getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(35.775, map(detail).getCameraTarget().longitude, 1e-9);

        detail.findViewById(R.id.getDirection).performClick();
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions address gives the saved place with six decimals and a My Place label as
        // the start, and the doctor's place as the end; -6.17 becomes -6.170000.
        assertTrue(directions.getDataString().contains("saddr=-6.170000,35.740000(My Place)&daddr=-6.195000,35.775000"));

        detail.findViewById(R.id.startVedio).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), video.getComponent().getClassName());
        VedioActivity vedio = Robolectric.buildActivity(VedioActivity.class, video).setup().get();
        // VedioActivity immediately starts a dial intent to the doctor's phone and finishes
        // itself.
        Intent dial = shadowOf(vedio).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0754000004", dial.getDataString());
        assertTrue(vedio.isFinishing());
    }

    @Test
    public void bookingADateOnTheDetailsIsRecorded() throws Exception {
        setPlace();
        signIn("Zawadi Mrema", "0712000501", "zawadi", "secret5", "Patient", "Kikuyu, Dodoma");
        doctor_detail detail = openDoctor(1);
        detail.findViewById(R.id.btnBook).performClick();
        // Confirming the booking question opens the date dialog, and the idle lets it show before
        // it is fetched.
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dates = ShadowDialog.getLatestDialog();
        // the day the calendar opens on (today on a device; Robolectric's clock starts in 1970)
        long opened = ((CalendarView) dates.findViewById(R.id.calendarView2)).getDate();
        dates.findViewById(R.id.btnSend).performClick();
        waitForToast("doctor booked");
        // The "yyyy-M-d" pattern has no zero padding, matching how datebook is stored.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(new Date(opened)), bookings("0712000501").get(0).getString("datebook"));
        // Clearing the toasts keeps the next waitForToast from being met by the first booking's
        // toast.
        ShadowToast.reset();

        detail.findViewById(R.id.btnBook).performClick();
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dates = ShadowDialog.getLatestDialog();
        pickDate((CalendarView) dates.findViewById(R.id.calendarView2), 2026, 11, 21);
        dates.findViewById(R.id.btnSend).performClick();
        waitForToast("doctor booked");
        // Index 1 is the second booking, made with the picked day; its month is one more than the
        // zero-based month passed to pickDate.
        JSONObject booking = bookings("0712000501").get(1);
        assertEquals("0754000004", booking.getString("docphone"));
        assertEquals("Halima Said", booking.getString("docname"));
        assertEquals("Zawadi Mrema", booking.getString("fullname"));
        assertEquals("2026-12-21", booking.getString("datebook"));
        assertEquals("PENDING", booking.getString("status"));
    }

    @Test
    public void doctorDetailsSayWhenTheyCannotLoad() throws Exception {
        unreachable(() -> {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), doctor_detail.class)
                    .putExtra("phone", "0754000004").putExtra("status", "ACTIVE");
            Robolectric.buildActivity(doctor_detail.class, intent).setup();
            waitForToast("doctor could not be loaded");
            // After the failed load the progress dialog must be closed and not left on screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    private static TimeActivity pickDay(Intent intent) {
        DateActivity date = Robolectric.buildActivity(DateActivity.class, intent).setup().get();
        // Picking a day finishes DateActivity and starts TimeActivity with the intent checked
        // below.
        pickDate((CalendarView) date.findViewById(R.id.calendarView), 2026, 11, 22);
        assertTrue(date.isFinishing());
        Intent next = shadowOf(date).getNextStartedActivity();
        assertEquals(TimeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TimeActivity.class, next).setup().get();
    }

    @Test
    public void bookingByDateThenTimeIsRecorded() throws Exception {
        setPlace();
        signIn("Imani Kweka", "0712000502", "imani", "secret6", "Patient", "Kisasa, Dodoma");
        doctor_detail detail = openDoctor(1);
        detail.findViewById(R.id.btnBookTime).performClick();
        TimeActivity time = pickDay(shadowOf(detail).getNextStartedActivity());
        assertTrue(shows(time.getWindow().getDecorView(), "Halima Said 2026-12-22"));
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        // The hour and minute are stored as "9:30", with no zero padding on the hour.
        picker.setCurrentHour(9);
        picker.setCurrentMinute(30);
        time.findViewById(R.id.btnSend).performClick();
        waitForToast("doctor booked");
        JSONObject booking = bookings("0712000502").get(0);
        assertEquals("0754000004", booking.getString("docphone"));
        assertEquals("2026-12-22", booking.getString("datebook"));
        assertEquals("9:30", booking.getString("time"));
        // The booking also carries the patient's saved latitude.
        assertEquals("-6.17", booking.getString("lati"));

        // a doctor the portal doesn't know
        pickDay(new Intent(RuntimeEnvironment.getApplication(), DateActivity.class)
                .putExtra(P + "DateActivity.doctor", "Halima Said").putExtra(P + "DateActivity.pid", "0700000000"))
                .findViewById(R.id.btnSend).performClick();
        waitForToast("doctor could not booked");
        assertEquals(1, bookings("0712000502").size());
    }
}
