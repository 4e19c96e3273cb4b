/*
 * Ambulance flow tests run under Robolectric. A @Before hook places the device at a fixed point,
 * so route distances are stable. syncedHome waits until the home screen's syncs have stored all
 * three company pictures and four coverage rows. The tests then drive the company list, the
 * district list, the routes recycler, route payment and the local orders fragment. They check
 * views, started intents, toasts and the stub server's records via PortalServer.where.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import portal.stub.PortalServer;

import static com.example.developer.patientportal.InvestigationsTest.db;
import static com.example.developer.patientportal.InvestigationsTest.insert;
import static com.example.developer.patientportal.InvestigationsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ambulance companies, districts, routes nearest first, paying for a trip and the local orders. */
public class AmbulanceTest extends PortalTestBase {

    @Before
    public void placeInDodoma() {
        // Distances such as 0.8km and 4.5km in the route list are measured from this point.
        placeAt("-6.1730", "35.7410");
    }

    private static boolean picturesStored() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT * FROM ambulance WHERE picture IS NOT NULL", null);
        int n = c.getCount();
        c.close();
        db.close();
        // True only when exactly 3 ambulance rows carry a picture, meaning every company image
        // download has been stored.
        return n == 3;
    }

    /** The patient home once its syncs have filled ambulance (with pictures), route and covarage. */
    private static ControlHomeActivity syncedHome() throws Exception {
        signInPatient();
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        // The home's sync tasks finish in no fixed order, so the test waits for both tables rather
        // than for either one alone.
        waitUntil(() -> picturesStored() && count("SELECT * FROM covarage") == 4);
        return home;
    }

    private static Fragment companies(ControlHomeActivity home) {
        home.findViewById(R.id.btnAmbulance).performClick();
        // Idling the main looper lets the fragment transaction commit before the placeholder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    @Test
    public void companiesWithTheirPicturesFromHome() throws Exception {
        ControlHomeActivity home = syncedHome();
        assertEquals(4, count("SELECT * FROM route"));
        View view = companies(home).getView();
        ListView list = view.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        View rescue = row(list, 1);
        assertTrue(shows(rescue, "Dodoma Rescue"));
        // A drawable on the row shows that the stored picture blob was decoded for display.
        assertNotNull(((ImageView) rescue.findViewById(R.id.imageCompany)).getDrawable());

        view.findViewById(R.id.btnNext).performClick();
        assertEquals(AmbulanceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.btnBack).performClick();
        assertEquals(ControlHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back starts the home again and finishes the current one.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCompanysRegionListsItsDistrictsAndADistrictOpensTheRoutes() throws Exception {
        ControlHomeActivity home = syncedHome();
        View region = row((ListView) companies(home).getView().findViewById(R.id.listView), 0).findViewById(R.id.btnRegion);
        assertTrue(shows(region, "Dodoma Region"));
        region.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment districts = home.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertTrue(districts instanceof AmbulanceFragment2);
        ListView list = districts.getView().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        View kondoa = row(list, 1).findViewById(R.id.btnRegion);
        assertTrue(shows(kondoa, "Kondoa"));
        kondoa.performClick();
        Intent routes = shadowOf(home).getNextStartedActivity();
        assertEquals(AmbulanceListActivity.class.getName(), routes.getComponent().getClassName());
        // The district reaches the route list as this extra key.
        assertEquals("Kondoa", routes.getStringExtra("com.example.developer.patientportal.district"));

        districts.getView().findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the districts goes to the company fragment, not to the home.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof ShowCompanyFragment);
    }

    private static AmbulanceListActivity routes() throws Exception {
        AmbulanceListActivity routes = Robolectric.setupActivity(AmbulanceListActivity.class);
        RecyclerView list = routes.findViewById(R.id.recyclerView);
        // The adapter is set only once the routes are loaded, so its presence marks the list as
        // ready.
        waitUntil(() -> list.getAdapter() != null);
        return routes;
    }

    @Test
    public void routesWithin100KmNearestFirstAndTheSearchFiltersThem() throws Exception {
        AmbulanceListActivity routes = routes();
        RecyclerView list = routes.findViewById(R.id.recyclerView);
        // Four routes were synced but three are listed, which matches the 100 km limit in the test
        // name; the rows are nearest first.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertTrue(shows(first, "Dodoma Rescue"));
        assertTrue(shows(first, "Kondoa"));
        assertTrue(shows(first, "Cost 50,000Tsh"));
        // The deposit is half the cost: 50,000 / 2 = 25000.0.
        assertTrue(shows(first, "Deposit: 25000.0Tsh"));
        assertTrue(shows(first, "0.8km"));
        assertTrue(shows(row(list, 1), "Mpwapwa"));
        assertTrue(shows(row(list, 2), "Makole Ambulance"));
        assertTrue(shows(row(list, 2), "4.5km"));

        installMaps();
        first.findViewById(R.id.imgDirection).performClick();
        Intent directions = shadowOf(routes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // installMaps makes a maps app resolvable so the directions intent is started; the
        // destination is written with six decimal places.
        assertTrue(directions.getDataString().contains("daddr=-6.176000,35.748000"));

        ((EditText) routes.findViewById(R.id.txtfrom)).setText("dodoma");
        ((EditText) routes.findViewById(R.id.txtto)).setText("kondoa");
        routes.findViewById(R.id.btnSearch).performClick();
        // The from and to search narrows the three routes to two.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shows(row(list, 0), "Dodoma Rescue"));
        assertTrue(shows(row(list, 1), "Makole Ambulance"));
    }

    private static Payment2Activity payForFirstRoute() throws Exception {
        AmbulanceListActivity routes = routes();
        row((RecyclerView) routes.findViewById(R.id.recyclerView), 0).findViewById(R.id.btnCall).performClick();
        // The payment screen is built from the intent the Call button started.
        return open(Payment2Activity.class, shadowOf(routes).getNextStartedActivity());
    }

    @Test
    public void payingForARouteByMobileMoney() throws Exception {
        signIn("Zawadi Mrisho", "0712800901", "zawadi", "secret9", "Patient", "Chang'ombe, Dodoma");
        Payment2Activity pay = payForFirstRoute();
        // The same 50,000 cost is shown here with two decimals.
        assertTrue(shows(pay.getWindow().getDecorView(), "Total Cost: 50,000.00 Tsh"));
        pay.findViewById(R.id.tigopesa).performClick();
        ((EditText) pay.findViewById(R.id.txtphoneNumber)).setText("0655800901");
        pay.findViewById(R.id.btnsend).performClick();
        waitForToast("successfull paid");
        assertTrue(pay.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The order is filed under the signed-in user's phone, while the paying number is stored
        // separately in the "phone" field.
        List<JSONObject> orders = PortalServer.where("ambulance_orders", "userPhone", "0712800901");
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        // Joining the fields with | checks all six in one assertion.
        assertEquals("Dodoma Rescue|Dodoma|Kondoa|50000.0|TIGOPESA|0655800901", order.getString("compname") + "|"
                + order.getString("from") + "|" + order.getString("to") + "|" + order.getString("cost") + "|"
                + order.getString("method") + "|" + order.getString("phone"));
    }

    @Test
    public void theWalletIsRefusedWhenItsBalanceIsBelowTheCost() throws Exception {
        signInPatient();
        insert("salio", "current_amount", "30000", "time_used", "0");
        Payment2Activity pay = payForFirstRoute();
        pay.findViewById(R.id.wallet).performClick();
        // A 30000 balance is below the 50,000 route cost, so the wallet is refused.
        assertEquals("your wallet balance is 30000 can't pay products", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnsend).performClick();
        assertEquals("your wallet balance is zero can't pay", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.linearNumberInfor).getVisibility());
    }

    @Test
    public void localOrdersFromHomeWithTheirPayment() throws Exception {
        signInPatient();
        // A local payment row for an ambulance, which the order list reads its cost from.
        insert("paymethod", "cost", "50,000", "method", "MPESA", "phone_number", "0712000001", "secret_code", "1234", "pay_for", "AMBULANCE");
        insert("order_ambulance", "compname", "Dodoma Rescue", "_start", "Dodoma", "_to", "Kondoa", "datebook", "03-12-2026", "order_id", "1");
        insert("order_ambulance", "compname", "Makole Ambulance", "_start", "Dodoma", "_to", "Kondoa", "datebook", "04-12-2026", "order_id", "9");
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnAmbulanceOrders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView().findViewById(R.id.listView);
        // Of the two stored order rows, only one is listed, the one with order_id 1.
        assertEquals(1, list.getAdapter().getCount());
        View order = row(list, 0);
        assertTrue(shows(order, "Center: Dodoma Rescue"));
        assertTrue(shows(order, "To: Kondoa"));
        assertTrue(shows(order, "Cost: 50,000.00"));
        // The deposit shown is half of the 50,000 cost.
        assertTrue(shows(order, "Diposite: 25000.0"));
        assertTrue(shows(order, "Date Booked: 03-12-2026"));
    }
}
