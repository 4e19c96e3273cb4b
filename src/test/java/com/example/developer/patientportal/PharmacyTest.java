/*
 * Robolectric tests for pharmacies near the patient: they are ordered by distance and cut off at
 * 100 km, each offers a directions intent, and each opens its products, which can be searched and
 * added to a cart. The same flow is checked for pharmacies and product orders kept in the local
 * SQLite database. The helpers open the pharmacy list and wait for its progress dialog, read row
 * names in display order, insert cached pharmacy rows, and open the kept-pharmacy fragment on the
 * home screen. Tests that add rows to the stub server remove them again in finally, so later tests
 * still see the seeded data.
 */
package com.example.developer.patientportal;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import portal.stub.PortalServer;

import static com.example.developer.patientportal.AccountTest.colour;
import static com.example.developer.patientportal.AccountTest.fromHome;
import static com.example.developer.patientportal.AccountTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pharmacies near the patient, their products and the cart; the locally kept pharmacies and orders. */
public class PharmacyTest extends PortalTestBase {

    /**
     * The progress dialog closing marks the end of the pharmacy load, so the rows are in place
     * when this returns.
     */
    private static PharmacyActivity pharmacies() throws Exception {
        PharmacyActivity pharmacies = fromHome(R.id.btnPharmacies, PharmacyActivity.class);
        waitUntil(() -> !pharmacies.progressDialog.isShowing());
        return pharmacies;
    }

    /** The pharmacy names in the order the list shows them. */
    private static String names(RecyclerView list) {
        // Only rows the RecyclerView has laid out as children are read. Each name is ended by ';'
        // so that contains and indexOf match whole names.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.txthospitalname)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void pharmaciesListNearestFirstAndChoosingOneOpensItsProducts() throws Exception {
        SharedPreferences prefs = placeAt("-6.1860", "35.7530");
        PharmacyActivity pharmacies = pharmacies();
        RecyclerView rows = (RecyclerView) pharmacies.findViewById(R.id.recyclerView);
        String names = names(rows);
        // With the patient at -6.1860,35.7530, Uzima must come before Afya. Passing names as the
        // message shows the actual order when the check fails.
        assertTrue(names, names.contains("Uzima Pharmacy;") && names.indexOf("Uzima Pharmacy;") < names.indexOf("Afya Pharmacy;"));
        View afya = row(pharmacies, "Afya Pharmacy");

        installMaps();
        afya.findViewById(R.id.btnmap).performClick();
        Intent directions = shadowOf(pharmacies).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is Afya's position written with six decimals.
        assertTrue(directions.getDataString(), directions.getDataString().contains("daddr=-6.175000,35.743000"));

        SearchProductActivity products = follow(pharmacies, afya.findViewById(R.id.btnchooser), SearchProductActivity.class);
        // Choosing a pharmacy stores its portal id and name in preferences; Afya's id is 1.
        assertEquals("1", prefs.getString("com.example.developer.patientportal.phid", ""));
        assertEquals("Afya Pharmacy", prefs.getString("com.example.developer.patientportal.phname", ""));
        waitUntil(() -> showing(products, "Paracetamol 500mg") && showing(products, "Amoxicillin 250mg"));
        // Oral Rehydration Salts belongs to Uzima, as the kept-list test shows, so Afya's list
        // must not include it.
        assertFalse(showing(products, "Oral Rehydration Salts"));
    }

    @Test
    public void pharmaciesFartherThanAHundredKilometresAreLeftOut() throws Exception {
        // north of Dodoma: 99 km from Tumaini Pharmacy, 101 km from Afya Pharmacy and 102 km from Uzima Pharmacy
        placeAt("-5.2600", "35.7480");
        PharmacyActivity pharmacies = pharmacies();
        // Of the three seeded pharmacies, only Tumaini lies within the 100 km limit from this
        // point.
        assertEquals("Tumaini Pharmacy;", names((RecyclerView) pharmacies.findViewById(R.id.recyclerView)));
    }

    @Test
    public void aSearchedProductAddedToTheCartShowsInTheCart() throws Exception {
        signIn("Salma Kessy", "0712000014", "salma", "secret14", "Patient", "Kilimani, Dodoma");
        placeAt("-6.1750", "35.7440");
        PharmacyActivity pharmacies = pharmacies();
        SearchProductActivity products = follow(pharmacies, row(pharmacies, "Afya Pharmacy").findViewById(R.id.btnchooser), SearchProductActivity.class);
        waitUntil(() -> showing(products, "Paracetamol 500mg"));

        ((EditText) products.findViewById(R.id.txtsearching)).setText("amox");
        products.findViewById(R.id.btnSearch).performClick();
        // The four-letter search "amox" narrows the list down to the one matching product.
        waitUntil(() -> !showing(products, "Paracetamol 500mg") && showing(products, "Amoxicillin 250mg"));
        row(products, "Amoxicillin 250mg").findViewById(R.id.btnCart).performClick();
        confirm();
        waitForToast("item added");

        CartActivity cart = follow(products, row(products, "Amoxicillin 250mg").findViewById(R.id.btnViewCart), CartActivity.class);
        // The cart total is shown as a decimal number followed by "Tsh".
        waitUntil(() -> showing(cart, "Total: 6000.0Tsh") && showing(cart, "Amoxicillin 250mg"));
        assertTrue(shows(row(cart, "Amoxicillin 250mg"), "NOT PAID"));
    }

    @Test
    public void aProductWithAnAmpersandInItsNameGoesToTheCart() throws Exception {
        // The '&' in the product name checks that the add-to-cart request carries the name intact.
        JSONObject lotion = new JSONObject().put("ProductID", "4").put("pharmacy_id", "11").put("pharmacyname", "Tumaini Pharmacy")
                .put("ProductName", "Calamine & Zinc Lotion").put("GenericName", "Calamine").put("Price", "4500").put("pic", "product3.png");
        PortalServer.table("products").put(lotion);
        try {
            signIn("Rehema Ally", "0712000021", "rehemaally", "secret11", "Patient", "Chang'ombe, Dodoma");
            placeAt("-6.1550", "35.7480");
            PharmacyActivity pharmacies = pharmacies();
            SearchProductActivity products = follow(pharmacies, row(pharmacies, "Tumaini Pharmacy").findViewById(R.id.btnchooser), SearchProductActivity.class);
            waitUntil(() -> showing(products, "Calamine & Zinc Lotion"));
            row(products, "Calamine & Zinc Lotion").findViewById(R.id.btnCart).performClick();
            confirm();
            waitForToast("item added");
            assertEquals("Calamine & Zinc Lotion", PortalServer.find("cart", "phone", "0712000021").getString("ProductName"));
        } finally {
            PortalServer.remove("products", lotion);
            PortalServer.remove("cart", PortalServer.find("cart", "phone", "0712000021"));
        }
    }

    @Test
    public void aCartRowReusedForAnItemWithoutAPictureShowsNone() throws Exception {
        CartActivity cart = fromHome(R.id.btnCart, CartActivity.class);
        ArrayList<CartActivity.GetProductCart> items = new ArrayList<>();
        // The last argument is the picture name, left empty here.
        items.add(cart.new GetProductCart("Cough Syrup", 3000, "5", "Afya Pharmacy", "05-12-2026", "09:10:00", "NOT PAID", ""));
        ProductCartAdapter adapter = new ProductCartAdapter(items, cart);
        ProductCartAdapter.ExampleViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(cart), 0);
        holder.imageView.setImageResource(R.drawable.picture); // the picture the row showed for its last item
        adapter.onBindViewHolder(holder, 0);
        // Binding an item with an empty picture must clear the image rather than keep the one left
        // on the reused holder.
        assertNull(holder.imageView.getDrawable());
    }

    @Test
    public void shortSearchTextListsAllTheProducts() throws Exception {
        placeAt("-6.1750", "35.7440");
        PharmacyActivity pharmacies = pharmacies();
        SearchProductActivity products = follow(pharmacies, row(pharmacies, "Afya Pharmacy").findViewById(R.id.btnchooser), SearchProductActivity.class);
        RecyclerView found = (RecyclerView) products.findViewById(R.id.recyclerView);
        waitUntil(() -> found.getAdapter() != null);
        // The current adapter is kept so the wait can tell when the search has installed a new
        // one.
        RecyclerView.Adapter before = found.getAdapter();
        ((EditText) products.findViewById(R.id.txtsearching)).setText("amo");
        products.findViewById(R.id.btnSearch).performClick();
        // The three-letter text "amo" produces a new adapter listing both products, unlike "amox"
        // above, which filtered the list.
        waitUntil(() -> found.getAdapter() != before
                && showing(products, "Paracetamol 500mg") && showing(products, "Amoxicillin 250mg"));
    }

    /** Puts a pharmacy in the local table as a cache holds it, with the portal's id and its picture. */
    private static void keepPharmacy(int id, String name, String owner, String address, String lati, String longi, String pic) throws Exception {
        // The row goes straight into the app's local database through MySQLiteHelper. The picture
        // bytes are read from stubs/apppics relative to the working directory.
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("pharmacyname", name);
        cv.put("ownername", owner);
        cv.put("telephone", "0262000000");
        cv.put("email", "info@pharm.example");
        cv.put("address", address);
        cv.put("lati", lati);
        cv.put("long", longi);
        cv.put("picture", Files.readAllBytes(Paths.get("stubs/apppics", pic)));
        db.insert("pharmacy", null, cv);
        db.close();
    }

    /** Keeps Afya Pharmacy at the given place and Uzima Pharmacy, signs the patient in beside Uzima and opens the kept list. */
    private static ControlHomeActivity keptPharmacies(String afyaLati, String afyaLongi) throws Exception {
        signInPatient();
        keepPharmacy(1, "Afya Pharmacy", "Neema Mushi", "Jamatini, Dodoma", afyaLati, afyaLongi, "pharmacy1.png");
        keepPharmacy(2, "Uzima Pharmacy", "Hamisi Said", "Majengo, Dodoma", "-6.1850", "35.7520", "pharmacy2.png");
        // Uzima's kept position, -6.1850,35.7520, is 0.001° in each axis from this point, which is
        // about 0.16 km.
        placeAt("-6.1860", "35.7530");
        ControlHomeActivity home = Robolectric.setupActivity(ControlHomeActivity.class);
        home.findViewById(R.id.btnLocalPharmacies).performClick();
        // Idling the looper commits the fragment transaction, so keptList can find the fragment in
        // the placeholder.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static ListView keptList(ControlHomeActivity home) {
        return (ListView) home.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView().findViewById(R.id.listView);
    }

    @Test
    public void keptPharmaciesListNearestFirstAndChoosingOneOpensItsProducts() throws Exception {
        ControlHomeActivity home = keptPharmacies("-6.1750", "35.7430");
        ListView list = keptList(home);
        assertEquals(2, list.getAdapter().getCount());
        View nearest = list.getAdapter().getView(0, null, list);
        // 0.001° of latitude is about 0.111 km, and 0.001° of longitude at 6° south is about 0.110
        // km. That gives about 0.157 km, shown to one decimal as 0.2km.
        assertTrue(shows(nearest, "Uzima Pharmacy") && shows(nearest, "Majengo, Dodoma") && shows(nearest, "Distance: 0.2km"));
        // The nearest row's icon is expected to be tinted 0xef5350.
        assertEquals(0xef5350, colour((ImageView) nearest.findViewById(R.id.imageView)));
        assertTrue(shows(list.getAdapter().getView(1, null, list), "Afya Pharmacy"));

        SearchProductActivity products = follow(home, nearest.findViewById(R.id.btnchooser), SearchProductActivity.class);
        waitUntil(() -> showing(products, "Oral Rehydration Salts"));
        assertEquals("Uzima Pharmacy", ((TextView) products.findViewById(R.id.txtpharmacyname)).getText().toString());
    }

    @Test
    public void aKeptPharmacyWithoutAPlaceIsLeftOutOfTheKeptList() throws Exception {
        // Afya is kept with empty coordinates, so only Uzima can be listed.
        ListView list = keptList(keptPharmacies("", ""));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows(row(list, 0), "Uzima Pharmacy"));
    }

    @Test
    public void keptProductOrdersShowTheirQrCodeWithTheUsersName() throws Exception {
        signInPatient();
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("price", "3500");
        cv.put("dateadded", "07-12-2026");
        cv.put("timepurchase", "10:30:00");
        cv.put("status", "PAID");
        cv.put("user_id", "0712000001");
        // insert returns the new row id, which the QR text must begin with.
        long id = db.insert("productorder", null, cv);
        db.close();

        OrderActivity orders = fromHome(R.id.btnProductOrders, OrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // The stored price "3500" is shown with a thousands separator and two decimals.
        assertTrue(shows(row, "Total Cost: 3,500.00") && shows(row, "Date Created: 07-12-2026") && shows(row, "Status: PAID"));
        row.findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR bitmap's pixels are decoded with ZXing to get back the text encoded in it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The text is the order id, the signed-in user's name, price, date, time and status,
        // separated by spaces. The name comes from the signed-in user, while the row itself stores
        // only the phone number.
        assertEquals(id + " Asha Juma 3500 07-12-2026 10:30:00 PAID", text);
    }
}
