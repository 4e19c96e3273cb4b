/*
 * Robolectric tests that drive the contact card, the hidden admin sign-in and the admin panel's
 * connection and update screens through real taps. contact() opens the contact screen from the
 * start screen and returns once its card text is on screen. adminLogin builds on it: it
 * long-presses the logo, follows the login button that appears, and submits the two fields, so
 * each sign-in test starts from that same path. storedConnections reads the local connection table
 * directly, so the connection tests check what was saved and not only what the screen shows.
 */
package com.example.developer.patientportal;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact card, the admin sign-in and the admin panel (connection setting, update check). */
public class ContactAdminTest extends PortalTestBase {

    /** The contact screen from the start screen's tile, once its card is filled. */
    private static ContactActivity contact() throws Exception {
        // The waitUntil on the card's title holds the helper until the card has been filled, so
        // callers can assert on card fields without racing its loading.
        ContactActivity contact = follow(Robolectric.setupActivity(FirstActivity.class), R.id.linearContact, ContactActivity.class);
        waitUntil(() -> shows(contact.getWindow().getDecorView(), "Stand-in Health Portal"));
        return contact;
    }

    private static AdminLoginActivity adminLogin(String username, String password) throws Exception {
        ContactActivity contact = contact();
        // The first test shows that "Admin Login" appears only after this long press, so it must
        // come before btnLogin is followed.
        contact.findViewById(R.id.imageView).performLongClick();
        AdminLoginActivity login = follow(contact, R.id.btnLogin, AdminLoginActivity.class);
        ((EditText) login.findViewById(R.id.txtusername)).setText(username);
        ((EditText) login.findViewById(R.id.txtpassword)).setText(password);
        // The result of this click arrives later, so callers read the returned activity, its
        // toasts or its started intents afterwards.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void contactCardIsFilledAndALongPressOnTheLogoShowsAdminLogin() throws Exception {
        ContactActivity contact = contact();
        View screen = contact.getWindow().getDecorView();
        assertTrue(shows(screen, "www.portal.example"));
        assertTrue(shows(screen, "info@portal.example"));
        assertTrue(shows(screen, "Plot 12, Jamhuri Street, Dodoma"));
        assertTrue(shows(screen, "0262000100"));
        assertFalse(shows(screen, "Admin Login"));
        contact.findViewById(R.id.imageView).performLongClick();
        assertTrue(shows(screen, "Admin Login"));
    }

    @Test
    public void adminSignsInToThePanel() throws Exception {
        AdminLoginActivity login = adminLogin("admin", "admin123");
        // The panel must be the next started screen, and the greeting toast must follow, for a
        // correct sign-in.
        assertEquals(MainPanelActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals("welcome Admin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAdminPasswordIsRefused() throws Exception {
        AdminLoginActivity login = adminLogin("admin", "wrong123");
        waitForToast("incorrect username or password");
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsNotTakenForAWrongPassword() throws Exception {
        AdminLoginActivity login = Robolectric.setupActivity(AdminLoginActivity.class);
        ((EditText) login.findViewById(R.id.txtusername)).setText("admin");
        ((EditText) login.findViewById(R.id.txtpassword)).setText("admin123");
        // unreachable wraps the click and the wait for the first toast, so the failure comes from
        // the connection itself; the expected text then differs from the wrong-password message.
        unreachable(() -> {
            login.findViewById(R.id.btnLogin).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void adminFieldChecksHoldBeforeAnyRequest() throws Exception {
        // An empty username stops at the field check and sets an error on that field.
        AdminLoginActivity login = adminLogin("", "admin123");
        assertEquals("username required!", ((EditText) login.findViewById(R.id.txtusername)).getError().toString());
        ((EditText) login.findViewById(R.id.txtusername)).setText("admin");
        ((EditText) login.findViewById(R.id.txtpassword)).setText("admin");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("password required 6 digit!", ((EditText) login.findViewById(R.id.txtpassword)).getError().toString());
        // The progress bar staying gone and the button staying visible show that neither refused
        // click started a request.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
    }

    /**
     * Every con_string row is appended with a trailing ';', so one stored row "x" gives "x;" and
     * an empty table gives "", which lets a test count rows by the text alone.
     */
    private static String storedConnections() {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT con_string FROM connection", null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(0)).append(';');
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void connectionSettingKeepsOneConnectionString() {
        // follow taps the panel's btnConnection and returns the SetConnection screen it starts.
        SetConnection set = follow(Robolectric.setupActivity(MainPanelActivity.class), R.id.btnConnection, SetConnection.class);
        View screen = set.getWindow().getDecorView();
        assertTrue(shows(screen, "no connection String"));
        EditText field = (EditText) set.findViewById(R.id.editText);
        field.setText("https://lab.portal.example/AppTask/old.php");
        set.findViewById(R.id.btnSetConnection).performClick();
        field.setText("https://lab.portal.example/AppTask/results.php");
        set.findViewById(R.id.btnSetConnection).performClick();
        assertTrue(shows(screen, "Connection Saved"));
        assertEquals("https://lab.portal.example/AppTask/results.php;", storedConnections());
        // The test button shows the string now stored, which must be the second one.
        set.findViewById(R.id.btnTestConnection).performClick();
        assertTrue(shows(screen, "https://lab.portal.example/AppTask/results.php"));
    }

    @Test
    public void emptyConnectionStringIsNotSaved() {
        SetConnection set = Robolectric.setupActivity(SetConnection.class);
        // With the field left empty, the click only sets the field error, and the table stays
        // empty.
        set.findViewById(R.id.btnSetConnection).performClick();
        assertEquals("Field required", ((EditText) set.findViewById(R.id.editText)).getError().toString());
        assertEquals("", storedConnections());
    }

    @Test
    public void updateCheckShowsTheNewVersionAndSearchesForTheSite() throws Exception {
        MainPanelActivity panel = Robolectric.setupActivity(MainPanelActivity.class);
        panel.findViewById(R.id.btnUpdate).performClick();
        Intent started = waitForStarted(panel);
        assertEquals(ShowUpdate.class.getName(), started.getComponent().getClassName());
        assertTrue(panel.isFinishing());
        // ShowUpdate is built from the intent the panel started, so it receives whatever extras
        // the panel put there.
        ShowUpdate update = Robolectric.buildActivity(ShowUpdate.class, started).setup().get();
        assertTrue(shows(update.getWindow().getDecorView(), "Version 1.1: faster doctor search and ambulance booking"));
        // The search button sends a web search intent whose query is the site address.
        update.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("https://www.portal.example/", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void updateCheckOnTheLatestVersionStaysOnThePanel() throws Exception {
        MainPanelActivity panel = Robolectric.setupActivity(MainPanelActivity.class);
        // The task is built directly with "1.1", the version the previous test shows as new, so
        // the reply reports that no update exists.
        checkUpdate check = new checkUpdate(panel, "1.1");
        check.execute();
        // AsyncTask sets FINISHED only after onPostExecute has run, so the checks below see its
        // effects: no screen started and the panel still open.
        waitUntil(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("OK#no update", check.output);
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertFalse(panel.isFinishing());
    }
}
