/*
 * Tests the investigation screens in two forms. The online activities go from groups to sub-groups
 * to centres, nearest first, and then on to mobile-money payment stored in PortalServer's
 * "vipimo_payments" table. The local fragments, shown inside ControlHomeActivity's placeholder,
 * read SQLite tables such as tb_group, subgroup, hospital and general_invest, and write payments
 * into vipimolipa. The @Before method fixes the patient's place next to Makole Health Centre, so
 * that centre comes first in every distance ordering. insert(), open() and show() build rows,
 * activities and fragment arguments from alternating key/value strings. homeWithCachedCentres()
 * waits for the synced centres and then adds cached X-RAY and CT SCAN investigations.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Investigations: groups, sub-groups, centres nearest first, paying; the local investigation screens. */
public class InvestigationsTest extends PortalTestBase {

    @Before
    public void placeNearMakole() {
        // This point is 0.0005° from Makole's -6.19, 35.77 in each direction, about 55 m each way,
        // so roughly 0.08 km, shown as "0.1km".
        placeAt("-6.1895", "35.7695");
    }

    /**
     * Each call opens a new helper and database; the caller closes it.
     */
    static SQLiteDatabase db() {
        return new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Arguments alternate column and value, so their count must be even; an odd trailing column
     * throws ArrayIndexOutOfBoundsException on pairs[i + 1]. All values are stored as strings.
     */
    static void insert(String table, String... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put(pairs[i], pairs[i + 1]);
        }
        SQLiteDatabase db = db();
        db.insert(table, null, cv);
        db.close();
    }

    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Checking the recorded intent's target first makes a wrong screen fail with a clear
        // class-name mismatch, not a cast error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static InvestigationShowSubActivity centresOfXray() throws Exception {
        // commit() writes the sub-group selection synchronously, so it is already stored when the
        // activity below is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).edit().putString("SelSubGroup", "X-RAY").commit();
        InvestigationShowSubActivity centres = Robolectric.setupActivity(InvestigationShowSubActivity.class);
        RecyclerView list = centres.findViewById(R.id.recyclerView);
        // The adapter is only set once the centres have loaded, so its presence marks the end of
        // the load.
        waitUntil(() -> list.getAdapter() != null);
        return centres;
    }

    @Test
    public void groupsSubGroupsAndCentresNearestFirstFromHome() throws Exception {
        signInPatient();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnInvestigations).performClick();
        InvestigationActivity groups = open(InvestigationActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView groupList = groups.findViewById(R.id.recyclerView);
        waitUntil(() -> groupList.getAdapter() != null);
        assertEquals(2, groupList.getAdapter().getItemCount());
        assertTrue(shows(row(groupList, 1), "Laboratory"));
        ImageView picture = row(groupList, 0).findViewById(R.id.imageView4);
        waitUntil(() -> {
            // Each poll advances the main looper by 50 ms, giving the posted image load time to
            // set the drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return picture.getDrawable() != null;
        });
        row(groupList, 0).findViewById(R.id.mygallery).performClick();

        InvestigationSubActivity subGroups = open(InvestigationSubActivity.class, shadowOf(groups).getNextStartedActivity());
        RecyclerView subList = subGroups.findViewById(R.id.recyclerView);
        waitUntil(() -> subList.getAdapter() != null);
        assertEquals(2, subList.getAdapter().getItemCount());
        assertTrue(shows(row(subList, 1), "CT SCAN"));
        row(subList, 0).findViewById(R.id.linearLayoutPharmacy).performClick();

        InvestigationShowSubActivity centres = open(InvestigationShowSubActivity.class, shadowOf(subGroups).getNextStartedActivity());
        RecyclerView centreList = centres.findViewById(R.id.recyclerView);
        waitUntil(() -> centreList.getAdapter() != null);
        assertEquals(2, centreList.getAdapter().getItemCount());
        View nearest = row(centreList, 0);
        assertTrue(shows(nearest, "Makole Health Centre"));
        assertTrue(shows(nearest, "Chest X-Ray"));
        // The cost is shown with a thousands separator and no space before "Tsh".
        assertTrue(shows(nearest, "20,000Tsh"));
        assertTrue(shows(nearest, "0.1km"));
        assertTrue(shows(row(centreList, 1), "Dodoma General Hospital"));
        // Dodoma General Hospital is the farther centre at 3.6km, which puts it in the second row.
        assertTrue(shows(row(centreList, 1), "3.6km"));

        installMaps();
        nearest.findViewById(R.id.btnmap).performClick();
        Intent directions = shadowOf(centres).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString().contains("daddr=-6.190000,35.770000"));
    }

    @Test
    public void orderingACentrePaysByMobileMoney() throws Exception {
        // The patient signs in with the phone number typed on the payment screen below, and the
        // stored payment is matched on that number as patientId.
        signIn("Upendo Kweka", "0712800801", "upendo", "secret8", "Patient", "Kisasa, Dodoma");
        InvestigationShowSubActivity centres = centresOfXray();
        row((RecyclerView) centres.findViewById(R.id.recyclerView), 0).findViewById(R.id.btnorder).performClick();
        Payment3Activity pay = open(Payment3Activity.class, shadowOf(centres).getNextStartedActivity());
        // The cost appears as a decimal, "20000.0", on the payment screen.
        assertTrue(shows(pay.getWindow().getDecorView(), "Total Cost: 20000.0 Tsh"));

        pay.findViewById(R.id.mpesa).performClick();
        EditText phone = pay.findViewById(R.id.txtphoneNumber);
        // Nine digits are rejected with a field error, and the screen stays open.
        phone.setText("071280080");
        pay.findViewById(R.id.btnsend).performClick();
        assertEquals("require 10 digit number", phone.getError().toString());
        assertFalse(pay.isFinishing());

        phone.setText("0712800801");
        pay.findViewById(R.id.btnsend).performClick();
        waitForToast("payment done");
        assertTrue(pay.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one payment row exists for this patient, holding the investigation, centre,
        // amount, MPESA method and PENDING status.
        List<JSONObject> paid = PortalServer.where("vipimo_payments", "patientId", "0712800801");
        assertEquals(1, paid.size());
        assertEquals("Chest X-Ray", paid.get(0).getString("kipimo"));
        assertEquals("Makole Health Centre", paid.get(0).getString("hospital"));
        assertEquals("20000.0", paid.get(0).getString("amount"));
        assertEquals("MPESA", paid.get(0).getString("methodpay"));
        assertEquals("PENDING", paid.get(0).getString("paystatus"));
    }

    @Test
    public void paymentWithoutAStoredUserOrAServerSaysSo() throws Exception {
        // No user is signed in, so pressing send stops at "no client exist" before any request is
        // made.
        InvestigationShowSubActivity centres = centresOfXray();
        row((RecyclerView) centres.findViewById(R.id.recyclerView), 0).findViewById(R.id.btnorder).performClick();
        Payment3Activity pay = open(Payment3Activity.class, shadowOf(centres).getNextStartedActivity());
        pay.findViewById(R.id.mpesa).performClick();
        ((EditText) pay.findViewById(R.id.txtphoneNumber)).setText("0712800802");
        pay.findViewById(R.id.btnsend).performClick();
        assertEquals("no client exist", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The upload task is built directly, so the failing-request path can be tested without a
        // stored user.
        sentVipimoPayment send = new sentVipimoPayment(pay, "0712800802", "Neema Laizer", "Chest X-Ray", "20000.0",
                "MPESA", "0712800802", "18-12-2026", "PENDING", "Makole Health Centre", new ProgressDialog(pay));
        // The server address is replaced with one the test expects the request to fail against;
        // the screen must then close with a "payment failed: " message.
        send.SERVER_URL = "https://portal.example:8443/AppTask/saveVipimoPayment.php";
        send.execute();
        waitUntil(pay::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("payment failed: "));
    }

    @Test
    public void localGroupsFromHomeOpenTheGroupsSubGroups() throws Exception {
        signInPatient();
        // Groups are inserted in this order, which the assertions rely on: Laboratory is the
        // second row.
        insert("tb_group", "sp_group", "Radiology");
        insert("tb_group", "sp_group", "Laboratory");
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnLocalInvestigations).performClick();
        // Idling the main looper runs the pending fragment transaction, so the placeholder holds
        // the groups list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = home.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView().findViewById(R.id.listView);
        assertEquals(2, groups.getAdapter().getCount());
        View laboratory = row(groups, 1);
        assertTrue(shows(laboratory, "Laboratory"));
        laboratory.findViewById(R.id.mygallery).performClick();
        Intent sub = shadowOf(home).getNextStartedActivity();
        assertEquals(InvestigationSubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("Laboratory", sub.getStringExtra("com.example.developer.patientporta.group"));
        // Picking a group also stores it as SelGroup in the "AFYA+" preferences, besides passing
        // it as an extra.
        assertEquals("Laboratory", home.getSharedPreferences("AFYA+", Context.MODE_PRIVATE).getString("SelGroup", ""));
    }

    /**
     * Alternating key/value strings become the fragment's arguments. The fragment is shown, the
     * looper idled, and whatever now sits in the placeholder is returned.
     */
    private static Fragment show(ControlHomeActivity home, Fragment fragment, String... args) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < args.length; i += 2) {
            bundle.putString(args[i], args[i + 1]);
        }
        fragment.setArguments(bundle);
        home.show(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    @Test
    public void localSubGroupsFromTheSyncOpenTheirCentres() throws Exception {
        signInPatient();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        // The sync at home start fills the subgroup table; the test waits for its three rows
        // before showing the fragment.
        waitUntil(() -> count("SELECT * FROM subgroup") == 3);
        Fragment fragment = show(home, new SubRadioFragment(), "com.example.developer.patientporta.group", "Radiology");
        ListView subGroups = fragment.getView().findViewById(R.id.listView);
        // Only two of the three synced sub-groups belong to Radiology.
        assertEquals(2, subGroups.getAdapter().getCount());
        View ct = row(subGroups, 1);
        assertTrue(shows(ct, "CT SCAN"));
        ct.findViewById(R.id.linearLayoutPharmacy).performClick();
        Intent centres = shadowOf(home).getNextStartedActivity();
        assertEquals(InvestigationShowSubActivity.class.getName(), centres.getComponent().getClassName());
        assertEquals("CT SCAN", centres.getStringExtra("com.example.developer.patientportal.type"));
        // Choosing a sub-group stores it as SelSubGroup, the same key centresOfXray() sets by
        // hand.
        assertEquals("CT SCAN", home.getSharedPreferences("AFYA+", Context.MODE_PRIVATE).getString("SelSubGroup", ""));
    }

    /** The centres the getBuilding sync put in hospital, with the cached investigations of X-RAY. */
    private static ControlHomeActivity homeWithCachedCentres() throws Exception {
        signInPatient();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        // The investigations are inserted only after at least two synced centres exist, because
        // the local centre list is joined against the hospital table.
        waitUntil(() -> count("SELECT * FROM hospital") >= 2);
        insert("general_invest", "inv_name", "Chest X-Ray", "inv_group", "X-RAY", "cost", "25000", "centername", "Dodoma General Hospital");
        insert("general_invest", "inv_name", "Chest X-Ray", "inv_group", "X-RAY", "cost", "20000", "centername", "Makole Health Centre");
        // The CT SCAN row lets X-RAY queries prove they filter by group: X-RAY then matches two
        // centres.
        insert("general_invest", "inv_name", "Head CT Scan", "inv_group", "CT SCAN", "cost", "150000", "centername", "Dodoma General Hospital");
        return home;
    }

    @Test
    public void localCentresNearestFirstOrderOpensPayment() throws Exception {
        ControlHomeActivity home = homeWithCachedCentres();
        Fragment fragment = show(home, new ShowInvDetailsFragment(), "com.example.developer.patientportal.type", "X-RAY");
        ListView centres = fragment.getView().findViewById(R.id.listView);
        // The CT SCAN row is excluded, and Makole, at 20000, comes first on distance, not cost.
        assertEquals(2, centres.getAdapter().getCount());
        View nearest = row(centres, 0);
        assertTrue(shows(nearest, "Makole Health Centre"));
        assertTrue(shows(nearest, "Distance: 0.1km"));
        assertTrue(shows(row(centres, 1), "Dodoma General Hospital"));

        nearest.findViewById(R.id.btnorder).performClick();
        Payment3Activity pay = open(Payment3Activity.class, shadowOf(home).getNextStartedActivity());
        // The action bar title is "Pay For " followed by the investigation name.
        assertEquals("Pay For Chest X-Ray", pay.getSupportActionBar().getTitle().toString());
        assertTrue(shows(pay.getWindow().getDecorView(), "Total Cost: 20000.0 Tsh"));
    }

    @Test
    public void localPaymentIsKeptPendingAndCancelReturnsToTheCentres() throws Exception {
        ControlHomeActivity home = homeWithCachedCentres();
        ShowInvDetailsFragment centres = (ShowInvDetailsFragment) show(home, new ShowInvDetailsFragment(),
                "com.example.developer.patientportal.type", "X-RAY");
        // The first entry of arrayDetals is the nearest centre's record, passed to the confirm
        // dialog as its data argument.
        String record = centres.arrayDetals.get(0);

        Fragment confirm = show(home, new DialogComfirmPayment(), "com.example.developer.patientportal.data", record,
                "com.example.developer.patientportal.type", "X-RAY");
        View view = confirm.getView();
        assertTrue(shows(view, "Payment For: Chest X-Ray"));
        // btnOk cancels and brings back the centres fragment with the same X-RAY type argument.
        view.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment back = home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertTrue(back instanceof ShowInvDetailsFragment);
        assertEquals("X-RAY", back.getArguments().getString("com.example.developer.patientportal.type"));

        confirm = show(home, new DialogComfirmPayment(), "com.example.developer.patientportal.data", record,
                "com.example.developer.patientportal.type", "X-RAY");
        view = confirm.getView();
        view.findViewById(R.id.txtmpesa).performClick();
        view.findViewById(R.id.btnsend).performClick();
        // Sending without a code fails with a field error, and nothing is written to vipimolipa.
        assertEquals("code required", ((EditText) view.findViewById(R.id.txtcodesecret)).getError().toString());
        assertEquals(0, count("SELECT * FROM vipimolipa"));

        ((EditText) view.findViewById(R.id.txtcodesecret)).setText("4821");
        view.findViewById(R.id.btnsend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful send replaces the dialog with the payment list fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof ListVipimoFragment);
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT payerid, payername, kipimo, paymethod, codeno, paystatus FROM vipimolipa", null);
        assertTrue(c.moveToFirst());
        // payerid and payername hold the same value.
        assertEquals("Asha Juma", c.getString(0));
        assertEquals("Asha Juma", c.getString(1));
        assertEquals("Chest X-Ray", c.getString(2));
        assertEquals("M-PESA", c.getString(3));
        assertEquals("4821", c.getString(4));
        assertEquals("PENDING", c.getString(5));
        assertFalse(c.moveToNext());
        c.close();
        db.close();
    }

    @Test
    public void localPaymentWithoutPhonePermissionNeedsAMethodAndAFourDigitCode() throws Exception {
        ControlHomeActivity home = homeWithCachedCentres();
        // Read-phone-state permission is denied before the dialog is shown; the steps below then
        // check that a method and a four-digit code are both required.
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ShowInvDetailsFragment centres = (ShowInvDetailsFragment) show(home, new ShowInvDetailsFragment(),
                "com.example.developer.patientportal.type", "X-RAY");
        View view = show(home, new DialogComfirmPayment(), "com.example.developer.patientportal.data",
                centres.arrayDetals.get(0), "com.example.developer.patientportal.type", "X-RAY").getView();
        // The amount is shown with two decimals and a thousands separator.
        assertTrue(shows(view, "Payment For: Chest X-Ray") && shows(view, "20,000.00 Tsh"));

        EditText code = view.findViewById(R.id.txtcodesecret);
        code.setText("4821");
        view.findViewById(R.id.btnsend).performClick();
        // With no method selected, a valid code is still refused with a toast.
        assertEquals("please select select payment method on top", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.txtmpesa).performClick();
        code.setText("48215");
        view.findViewById(R.id.btnsend).performClick();
        // A five-digit code is refused with a field error, and nothing is saved yet.
        assertEquals("four(4) digit required", code.getError().toString());
        assertEquals(0, count("SELECT * FROM vipimolipa"));

        ((EditText) view.findViewById(R.id.txtphoneNumber)).setText("0712000001");
        code.setText("4821");
        view.findViewById(R.id.btnsend).performClick();
        // The stored amount keeps the formatted text "20,000.00", unlike the plain 20000.0 used on
        // the online payment screen.
        assertEquals(1, count("SELECT * FROM vipimolipa WHERE kipimo = ? AND amount = ? AND codeno = ?",
                "Chest X-Ray", "20,000.00", "4821"));
    }
}
