package com.example.developer.patientportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's account: cart and payment, order and other histories, change of password. */
public class AccountTest extends PortalTestBase {

    /** The patient home, then one of its tiles. */
    static <T extends Activity> T fromHome(int tile, Class<T> type) {
        // Builds a fresh home each call, so a test can reopen a screen after the server state has
        // changed, as with the emptied cart.
        return follow(Robolectric.setupActivity(ControlHomeActivity.class), tile, type);
    }

    static boolean showing(Activity activity, String text) {
        // Searches the whole window, so text anywhere on the screen counts.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The colour at the middle of the picture an image view shows, or -1 when it shows none. */
    static int colour(ImageView view) {
        // A null drawable or a non-bitmap drawable gives -1, which never equals a 24-bit colour,
        // so waitUntil keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Masking off the alpha byte lets the result be compared with 0xRRGGBB literals.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void removingACartItemShowsTheCartWithoutIt() throws Exception {
        signIn("Zawadi Mrema", "0712000011", "zawadi", "secret11", "Patient", "Ipagala, Dodoma");
        CartActivity cart = fromHome(R.id.btnCart, CartActivity.class);
        // The cart fills asynchronously, so the test waits for both the total and the item before
        // touching its row.
        waitUntil(() -> showing(cart, "Total: 3500.0Tsh") && showing(cart, "Oral Rehydration Salts"));
        assertTrue(cart.findViewById(R.id.btnbuynow).isEnabled());

        row(cart, "Oral Rehydration Salts").findViewById(R.id.btnRemove).performClick();
        confirm();
        waitForToast("removed from cart");
        // Robolectric records started activities but does not launch them, so the CartActivity
        // that RemoveCart opens is built from its intent here.
        CartActivity again = Robolectric.buildActivity(CartActivity.class, waitForStarted(cart)).setup().get();
        // The total drops from 3500 to 2500, so the removed line was worth 1000.
        waitUntil(() -> showing(again, "Total: 2500.0Tsh") && showing(again, "Paracetamol 500mg"));
        assertFalse(showing(again, "Oral Rehydration Salts"));
    }

    @Test
    public void payingTheCartMakesAnOrderAndEmptiesTheCart() throws Exception {
        signIn("Juma Hassan", "0712000012", "jumah", "secret12", "Patient", "Nkuhungu, Dodoma");
        CartActivity cart = fromHome(R.id.btnCart, CartActivity.class);
        waitUntil(() -> showing(cart, "Total: 7000.0Tsh"));
        PaymentActivity payment = follow(cart, R.id.btnbuynow, PaymentActivity.class);
        waitUntil(() -> showing(payment, "Total Cost: 7000.0 Tsh"));
        // The deposit is half of the total: 7000 / 2 = 3500.
        assertTrue(showing(payment, "Pay Deposit: 3500.0Tsh"));

        payment.findViewById(R.id.mpesa).performClick();
        // Choosing mobile money reveals the phone-number box that the wallet option hides.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.linearNumberInfor).getVisibility());
        ((EditText) payment.findViewById(R.id.txtphoneNumber)).setText("0755123456");
        payment.findViewById(R.id.btnsend).performClick();
        waitForToast("order has been created");
        assertTrue(payment.isFinishing());

        CartActivity emptied = fromHome(R.id.btnCart, CartActivity.class);
        waitUntil(() -> showing(emptied, "Total: 0.0Tsh"));
        // A 0 total leaves nothing to buy, so the buy-now button is disabled.
        assertFalse(emptied.findViewById(R.id.btnbuynow).isEnabled());
        OrderHistory orders = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button2, OrderHistory.class);
        // The new order appears in the history with the 7000 total just paid.
        waitUntil(() -> showing(orders, "7000.0"));
    }

    @Test
    public void paymentIsRefusedWithoutWalletBalanceOrATenDigitPhone() throws Exception {
        signIn("Zawadi Mrema", "0712000011", "zawadi", "secret11", "Patient", "Ipagala, Dodoma");
        CartActivity cart = fromHome(R.id.btnCart, CartActivity.class);
        waitUntil(() -> showing(cart, "Paracetamol 500mg"));
        PaymentActivity payment = follow(cart, R.id.btnbuynow, PaymentActivity.class);
        waitUntil(() -> payment.txtcost.getText().toString().startsWith("Total Cost: "));

        payment.findViewById(R.id.wallet).performClick();
        // With no salio row the wallet counts as zero, which is refused both on selection and on
        // send.
        assertEquals("your wallet balance is zero", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, payment.findViewById(R.id.linearNumberInfor).getVisibility());
        payment.findViewById(R.id.btnsend).performClick();
        assertEquals("your wallet balance is zero can't pay", ShadowToast.getTextOfLatestToast());

        payment.findViewById(R.id.tigopesa).performClick();
        EditText phone = (EditText) payment.findViewById(R.id.txtphoneNumber);
        // Nine digits trip the ten-digit check, so the error shows and the screen stays open.
        phone.setText("075512345");
        payment.findViewById(R.id.btnsend).performClick();
        assertEquals("ten (10) digit required", phone.getError().toString());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void theWalletPickedBeforeTheCartTotalArrivesIsCheckedAgainstIt() throws Exception {
        signIn("Zawadi Mrema", "0712000011", "zawadi", "secret11", "Patient", "Ipagala, Dodoma");
        // Stores a 2000 wallet balance, which is below the cart total.
        InvestigationsTest.insert("salio", "current_amount", "2000", "time_used", "0");
        CartActivity cart = fromHome(R.id.btnCart, CartActivity.class);
        waitUntil(() -> showing(cart, "Paracetamol 500mg"));
        List<Runnable> held = new ArrayList<>();
        // Tasks started while PaymentActivity is created are collected in held instead of run, so
        // the total is still unknown when the wallet is picked. reset() restores normal running
        // for tasks started later.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PaymentActivity payment = follow(cart, R.id.btnbuynow, PaymentActivity.class);
        ShadowPausedAsyncTask.reset();
        payment.findViewById(R.id.wallet).performClick();
        // Send stays disabled while the total has not arrived, so the wallet cannot be sent
        // unchecked.
        assertFalse(payment.findViewById(R.id.btnsend).isEnabled());

        // Running the held tasks delivers the total; the wallet choice is then checked against it,
        // and 2000 falls short.
        held.forEach(Runnable::run);
        waitUntil(() -> payment.findViewById(R.id.btnsend).isEnabled());
        assertEquals("your wallet balance is 2000 can't pay products", ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.btnsend).performClick();
        // After the refusal, sending reports a zero wallet, as when no wallet is available.
        assertEquals("your wallet balance is zero can't pay", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderOpensWithItsItemsAndTheirPictures() throws Exception {
        signInPatient();
        OrderHistory orders = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button2, OrderHistory.class);
        waitUntil(() -> showing(orders, "01-12-2026") && showing(orders, "6000.0"));

        row(orders, "01-12-2026").performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // The order row passes its id as the "orderid" extra, which ShowCart is then built from.
        assertEquals("1", intent.getStringExtra("orderid"));
        ShowCart items = Robolectric.buildActivity(ShowCart.class, intent).setup().get();
        waitUntil(() -> showing(items, "Total: 6000.0Tsh") && showing(items, "Amoxicillin 250mg"));
        ImageView picture = (ImageView) row(items, "Amoxicillin 250mg").findViewById(R.id.imageView);
        // Item pictures load after the list, so the test waits until the centre pixel matches the
        // colour served for that product.
        waitUntil(() -> colour(picture) == 0x8d6e63);
    }

    @Test
    public void investigationPaymentsAreListed() throws Exception {
        signInPatient();
        InvHistoryActivity history = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button3, InvHistoryActivity.class);
        waitUntil(() -> showing(history, "02-12-2026"));
        View row = row(history, "02-12-2026");
        // One row holds all four facts: test, hospital, amount and status.
        assertTrue(shows(row, "Chest X-Ray") && shows(row, "Dodoma General Hospital") && shows(row, "25000.0Tsh")
                && shows(row, "PENDING"));
    }

    @Test
    public void ambulanceTripsAreListed() throws Exception {
        signInPatient();
        AmbulanceHistory history = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button4, AmbulanceHistory.class);
        waitUntil(() -> showing(history, "03-12-2026"));
        View row = row(history, "03-12-2026");
        assertTrue(shows(row, "Dodoma Rescue") && shows(row, "Dodoma") && shows(row, "Kondoa") && shows(row, "50000.0Tsh"));
    }

    @Test
    public void appointmentsAreListedWithTheDoctorsPhoto() throws Exception {
        signInPatient();
        BookHistoryctivity history = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button5, BookHistoryctivity.class);
        waitUntil(() -> showing(history, "2026-12-20"));
        View row = row(history, "2026-12-20");
        assertTrue(shows(row, "John Mushi") && shows(row, "General Surgeon") && shows(row, "PENDING"));
        ImageView photo = (ImageView) row.findViewById(R.id.imageView);
        waitUntil(() -> colour(photo) == 0x42a5f5);
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        signIn("Rehema Ally", "0712000013", "rehema", "secret13", "Patient", "Chang'ombe, Dodoma");
        CPasswordActivity change = follow(fromHome(R.id.btnAccount, UserActivity.class), R.id.button6, CPasswordActivity.class);
        ((EditText) change.findViewById(R.id.txtpassword)).setText("fresh+13");
        ((EditText) change.findViewById(R.id.txtcpassword)).setText("fresh+13");
        change.findViewById(R.id.btncPassword).performClick();
        waitForToast("password change");
        // Reads the stored password value back from the local user table.
        String kept = firstRow("SELECT password FROM tb_user");
        // Hashing the new password with the stored value as the second argument reproduces that
        // value, so the table holds a hash of the new password.
        assertEquals(kept, sendPassword.hash("fresh+13", kept));

        LoginActivity old = login("rehema", "secret13");
        EditText username = (EditText) old.findViewById(R.id.txtusername);
        // The old password is rejected: an error lands on the username field and no activity is
        // started.
        waitUntil(() -> username.getError() != null);
        assertNull(shadowOf(old).getNextStartedActivity());
        // Only the new password reaches the patient home.
        assertEquals(ControlHomeActivity.class.getName(), waitForStarted(login("rehema", "fresh+13")).getComponent().getClassName());
    }

    @Test
    public void passwordFormNeedsBothFieldsAlike() {
        signInPatient();
        CPasswordActivity change = Robolectric.setupActivity(CPasswordActivity.class);
        EditText password = (EditText) change.findViewById(R.id.txtpassword);
        EditText confirm = (EditText) change.findViewById(R.id.txtcpassword);
        change.findViewById(R.id.btncPassword).performClick();
        // Fields are checked in a fixed order, confirmation first, then password, then whether
        // they match. No progress dialog appears, so no request is sent.
        assertEquals("required!", confirm.getError().toString());
        confirm.setText("secret9");
        change.findViewById(R.id.btncPassword).performClick();
        assertEquals("required!", password.getError().toString());
        password.setText("secret8");
        change.findViewById(R.id.btncPassword).performClick();
        assertEquals("password not match!!", confirm.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
