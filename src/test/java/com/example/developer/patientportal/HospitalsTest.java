/*
 * Checks the hospitals screen reached from the control home: nearest-first order, insurer logos or
 * a CASH label, searching, hospitals sharing one place, load failures, and a hospital's detail
 * screen with map, dialling and directions. setPlace and map come from DoctorsTest, and the listed
 * hospitals come from the PortalServer "hospitals" table. names() turns the list into one
 * comma-joined string so a whole order is checked in one assertion. openHospitals() follows the
 * tile click into HospitalActivity and waits for the four expected rows.
 */
package com.example.developer.patientportal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.PortalServer;

import static com.example.developer.patientportal.DoctorsTest.map;
import static com.example.developer.patientportal.DoctorsTest.setPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hospitals nearest first with their insurers, the search, and a hospital's details. */
public class HospitalsTest extends PortalTestBase {

    /**
     * Joins each row's txthosp text with commas and no leading comma: rows A and B give "A,B", and
     * an empty list gives "".
     */
    static String names(LinearLayout list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.txthosp)).getText());
        }
        return names.toString();
    }

    private static HospitalActivity openHospitals() throws Exception {
        // The place is fixed before any screen opens, so the nearest-first order and distances
        // such as "4.0km" come out the same on every run.
        setPlace();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnHospitals).performClick();
        // The tile click only records the intent; the assertion confirms its target before the
        // activity is built by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HospitalActivity.class.getName(), intent.getComponent().getClassName());
        HospitalActivity hospitals = Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
        LinearLayout list = (LinearLayout) hospitals.findViewById(R.id.linearLayout2);
        // Rows arrive asynchronously, so the helper waits until all four are present before
        // returning.
        waitUntil(() -> list.getChildCount() == 4);
        return hospitals;
    }

    @Test
    public void hospitalsTileListsNearestFirstWithInsurersAndSearches() throws Exception {
        HospitalActivity hospitals = openHospitals();
        LinearLayout list = (LinearLayout) hospitals.findViewById(R.id.linearLayout2);
        // the blocked one is left out
        assertEquals("Dodoma General Hospital,Mkonze Dispensary,Makole Health Centre,Kigwe Dispensary", names(list));
        // The third row, Makole Health Centre, is expected 4.0km from the fixed place.
        assertTrue(shows(list.getChildAt(2), "4.0km"));
        LinearLayout logos = (LinearLayout) list.getChildAt(0).findViewById(R.id.gallery);
        TextView cash = (TextView) list.getChildAt(3).findViewById(R.id.txtOption);
        // Insurer logos and the CASH label load after the rows, so both are polled together.
        waitUntil(() -> logos.getChildCount() == 2 && cash.getVisibility() == View.VISIBLE);
        assertEquals("CASH", cash.getText().toString());
        // The first hospital shows two insurer logos and hides the CASH label, while the last
        // shows CASH; the label appears to stand in for missing insurers.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txtOption).getVisibility());

        ((EditText) hospitals.findViewById(R.id.txtsearching)).setText("mak");
        hospitals.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Makole Health Centre", names(list));
        // fewer than three letters: all of them again, in place of the search's rows
        ((EditText) hospitals.findViewById(R.id.txtsearching)).setText("ma");
        hospitals.findViewById(R.id.btnSearch).performClick();
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("Dodoma General Hospital,Mkonze Dispensary,Makole Health Centre,Kigwe Dispensary", names(list));
    }

    @Test
    public void hospitalsAtTheSamePlaceAreAllListed() throws Exception {
        // Rebuilding the object from the stored record's string gives an independent copy, so the
        // put calls change only the neighbour. It keeps hospital 2's coordinates under a new id,
        // name and telephone.
        JSONObject neighbour = new JSONObject(PortalServer.find("hospitals", "id", "2").toString())
                .put("id", "21").put("name", "Makole Eye Clinic").put("telephone", "0262000022");
        // The copy is added to the server's table, so the next load returns five hospitals.
        PortalServer.table("hospitals").put(neighbour);
        try {
            setPlace();
            LinearLayout list = (LinearLayout) Robolectric.setupActivity(HospitalActivity.class).findViewById(R.id.linearLayout2);
            waitUntil(() -> list.getChildCount() == 5);
            // At equal distance, the neighbour is listed right after the original Makole entry
            // instead of one of them being dropped.
            assertEquals("Dodoma General Hospital,Mkonze Dispensary,Makole Health Centre,Makole Eye Clinic,Kigwe Dispensary", names(list));
        } finally {
            // Removing the neighbour in finally restores the four-hospital table for the other
            // tests, even when an assertion fails.
            PortalServer.remove("hospitals", neighbour);
        }
    }

    @Test
    public void hospitalsAndAHospitalSayWhenTheyCannotLoad() throws Exception {
        setPlace();
        unreachable(() -> {
            Robolectric.setupActivity(HospitalActivity.class);
            waitForToast("hospitals could not be loaded");
            // A failed load must also dismiss the progress dialog, not only show the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHospitalActivity.class)
                    .putExtra("hospname", "2").putExtra("telephone", "0262000002");
            Robolectric.buildActivity(ShowHospitalActivity.class, intent).setup();
            waitForToast("hospital could not be loaded");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void hospitalRowOpensDetailsWithInsurersDaysServicesMapDialAndDirections() throws Exception {
        installMaps();
        // Robolectric's package manager starts empty, so a dialer activity with an ACTION_DIAL
        // filter for "tel" data is registered for the dial intent to resolve.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);

        HospitalActivity hospitals = openHospitals();
        ((LinearLayout) hospitals.findViewById(R.id.linearLayout2)).getChildAt(2).performClick();
        Intent intent = shadowOf(hospitals).getNextStartedActivity();
        assertEquals(ShowHospitalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("hospname"));
        ShowHospitalActivity show = Robolectric.buildActivity(ShowHospitalActivity.class, intent).setup().get();
        TextView days = (TextView) show.findViewById(R.id.txtDays);
        TextView services = (TextView) show.findViewById(R.id.txtService);
        LinearLayout logos = (LinearLayout) show.findViewById(R.id.gellary);
        // Days, services and the logo row each load separately, so all three are awaited together.
        waitUntil(() -> days.getText().length() > 0 && services.getText().length() > 0 && logos.getChildCount() == 1);
        assertEquals("Monday - Saturday", days.getText().toString());
        // Each service is followed by a newline, including the last one.
        assertEquals("Outpatient\nLaboratory\n", services.getText().toString());
        View root = show.getWindow().getDecorView();
        assertTrue(shows(root, "Makole Health Centre"));
        assertTrue(shows(root, "Makole, Dodoma"));
        assertTrue(shows(root, "4.0km"));
        // The marker latitude is compared with a tolerance of 1e-9, since it is a double.
        assertEquals(-6.19, map(show).getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Makole Health Centre", map(show).getMarkers().get(0).getTitle());

        show.findViewById(R.id.picuser).performClick();
        Intent call = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0262000002", call.getDataString());
        show.findViewById(R.id.getDirection).performClick();
        Intent directions = shadowOf(show).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // The destination is written with six decimals, followed by the address in parentheses:
        // "-6.190000,35.770000 (Makole, Dodoma)".
        assertTrue(directions.getDataString().contains("daddr=-6.190000,35.770000 (Makole, Dodoma)"));
    }
}
