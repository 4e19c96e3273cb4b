package com.example.developer.patientportal;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test in one sandbox (PortalTestRunner), starts the stand-in server once and gives the tests
 * ways to wait for the app's background tasks and to tap through and read its screens.
 */
@RunWith(PortalTestRunner.class)
public abstract class PortalTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        PortalServer.start();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Steps a test takes. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Takes the steps with the stand-in unreachable: HTTPS goes through a proxy that nothing answers on. */
    public static void unreachable(Steps steps) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Waits for the next activity the given one starts. */
    public static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts an account in tb_user as the app's sign-in does. */
    public static void signIn(String name, String phone, String username, String password, String status, String address) {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("phone_number", phone);
        cv.put("username", username);
        cv.put("password", password);
        cv.put("status", status);
        cv.put("address", address);
        db.insert("tb_user", null, cv);
        db.close();
    }

    /** The seeded patient, signed in. */
    public static void signInPatient() {
        signIn("Asha Juma", "0712000001", "asha", "secret1", "Patient", "Area D, Dodoma");
    }

    /** The patient's place as the app keeps it (strings in the AFYA+ preferences). */
    public static SharedPreferences placeAt(String lati, String longi) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
        prefs.edit().putString("lati", lati).putString("longi", longi).commit();
        return prefs;
    }

    /** Makes the maps app present, so that the direction links have somewhere to go. */
    public static void installMaps() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** Opens the patient's sign-in, types the account and taps Login. */
    public static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtusername)).setText(username);
        ((EditText) login.findViewById(R.id.txtpassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** True when a visible TextView under the view shows exactly this text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a view and builds the activity this starts, which must be of the given class, as Android would. */
    public static <T extends Activity> T follow(Activity from, View tap, Class<T> screen) {
        tap.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T follow(Activity from, int id, Class<T> screen) {
        return follow(from, from.findViewById(id), screen);
    }

    /** Taps the positive button of the latest dialog, a platform or a support library AlertDialog. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The number of rows a local query gives. */
    public static int count(String sql, String... args) {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** The first row of a local query, its columns joined with '|', or null when there is none. */
    public static String firstRow(String sql, String... args) {
        SQLiteDatabase db = new MySQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        String out = null;
        if (c.moveToFirst()) {
            out = c.getString(0);
            for (int i = 1; i < c.getColumnCount(); i++) {
                out += "|" + c.getString(i);
            }
        }
        c.close();
        db.close();
        return out;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at a position once the list has been laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The row at a position, as the list's adapter makes it once the main looper is idle. */
    public static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of the screen's R.id.recyclerView list that shows the text. */
    public static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
