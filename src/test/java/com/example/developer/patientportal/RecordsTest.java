/*
 * Robolectric tests that drive the patient's records and chat screens. Most tests start from
 * helpers: home signs in the seeded patient and opens the home screen, whose background syncs fill
 * local tables; chatList and payDialog lead to the doctor list and its payment dialog; chatWith
 * opens a chat directly. Each test waits with waitUntil until the synced rows exist before tapping
 * through lists, dialog fragments and the chat. Results are checked in the local SQLite tables
 * through count and in what PortalServer received. ShadowStartedRecorder keeps hold of the
 * recorder the voice button starts, so a test can end that recording itself.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.regex.Pattern;

import portal.stub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's records, the chat with a doctor, and the syncs and helpers nothing else reaches. */
public class RecordsTest extends PortalTestBase {

    /**
     * A backtick-separated doctor record, passed to LiveActivity as its extra; its first field,
     * EMP02, is the employee id that the chating queries and sentPhoto filter on, and its name and
     * username make up the "Grace Kimaro drgrace" label the chat list shows.
     */
    private static final String GRACE = "EMP02`ACTIVE`1600000`Grace Kimaro`drgrace`doctor2.png";

    /** The seeded patient's home, with its syncs started. */
    private static ControlHomeActivity home() {
        // The tb_user row is written before the activity is set up, so the screen starts with the
        // account already present.
        signInPatient();
        // setupActivity runs create, start and resume; the syncs that the callers later wait on
        // start here.
        return Robolectric.setupActivity(ControlHomeActivity.class);
    }

    @Test
    public void diagnosisVisitOpensThatDaysPrescription() throws Exception {
        ControlHomeActivity home = home();
        // Waits, idling the main looper, until the medications sync has stored both rows; opening
        // the diagnosis list before then could show a partial list.
        waitUntil(() -> count("SELECT * FROM medications") == 2);
        home.findViewById(R.id.btnDiagnosis).performClick();
        // Lets the updates the click posted run before the list's adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView visits = (ListView) home.findViewById(R.id.listView);
        // Position 0 is the most recent visit, so the asserted date is the latest one.
        View latest = row(visits, 0);
        assertEquals("Malaria", text(latest, R.id.textView));
        assertEquals("Dr. John Mushi", text(latest, R.id.txtdname));
        assertEquals("2024-03-12 10:15:00", text(latest, R.id.txtdate));
        // The click passes the row, position 0 and id 0 to the list's item listener, which starts
        // Prescription for that visit.
        visits.performItemClick(latest, 0, 0);

        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building Prescription from the captured intent gives it the same extras the app passed.
        Prescription prescription = Robolectric.buildActivity(Prescription.class, intent).setup().get();
        ListView items = (ListView) prescription.findViewById(R.id.listViewPresc);
        // The prescription holds one injection and one medication; rows 0 and 1 are checked in
        // that order.
        assertEquals(2, items.getAdapter().getCount());
        View injection = row(items, 0);
        assertEquals("INJECTIONS", text(injection, R.id.txtstatus));
        assertEquals("Artesunate 120mg", text(injection, R.id.textprescription));
        assertEquals("Route: IV", text(injection, R.id.txtroute));
        View medication = row(items, 1);
        assertEquals("Paracetamol 500mg", text(medication, R.id.textprescription));
        assertEquals("Dosage: 3 times a day", text(medication, R.id.txtdosage));
        assertEquals("Start 2024-03-12 To 2024-03-17", text(medication, R.id.txtstartend));
    }

    @Test
    public void labResultOpensWithThePatientsName() throws Exception {
        ControlHomeActivity home = home();
        waitUntil(() -> count("SELECT * FROM labtestfile") == 2);
        home.findViewById(R.id.btnLabResults).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = (ListView) home.findViewById(R.id.listViewDiagnosis);
        View latest = row(results, 0);
        assertEquals("Malaria Parasite", text(latest, R.id.textView));
        assertEquals("2024-03-12", text(latest, R.id.txtdate));
        results.performItemClick(latest, 0, 0);
        // The item click shows a DialogFragment tagged "Empty"; idling commits that transaction,
        // so findFragmentByTag finds it and its view exists.
        shadowOf(Looper.getMainLooper()).idle();

        View report = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Empty")).getView();
        assertEquals("Laboratory Report Results", text(report, R.id.txtheader));
        assertEquals("Asha Juma", text(report, R.id.txtname));
        assertEquals("MRDT", text(report, R.id.txtcode));
        assertEquals("POSITIVE", text(report, R.id.txtresult));
        assertEquals("P. falciparum seen", text(report, R.id.txtcomment));
    }

    @Test
    public void labResultWithNoNormalRangeIsListed() throws Exception {
        ControlHomeActivity home = home();
        waitUntil(() -> count("SELECT * FROM labtestfile") == 2);
        // Adds a third lab result dated after the synced ones, with an empty normalrange and
        // comments, given as column/value pairs after the table name; its later date puts it at
        // position 0.
        InvestigationsTest.insert("labtestfile", "user_id", "Asha Juma", "labtestid", "LT01", "testcode", "BG",
                "testgroup", "Blood Bank", "subtestcode", "Blood Group", "results", "O+", "normalrange", "",
                "dateadded", "2024-04-02", "ltime", "08:30:00", "comments", "", "billdate", "2024-04-02",
                "status", "DONE", "billtime", "08:20:00", "billid", "B1100", "strusername", "1");
        home.findViewById(R.id.btnLabResults).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View latest = row((ListView) home.findViewById(R.id.listViewDiagnosis), 0);
        assertEquals("Blood Group", text(latest, R.id.textView));
        assertEquals("2024-04-02", text(latest, R.id.txtdate));
        // An empty normal range is shown as an empty string, and the row is still listed.
        assertEquals("", text(latest, R.id.txtnr));
    }

    /** Taps the doctor at a position of the chat list and returns the payment dialog's view. */
    private static View payDialog(SearchDoctorActivity search, int position) {
        // the row's R.id.rightLayout takes the position as its id
        row((ListView) search.findViewById(R.id.listView), position).findViewById(position).performClick();
        // Idling lets the payment dialog's fragment attach, so the lookup by tag below does not
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Empty")).getView();
    }

    private static SearchDoctorActivity chatList() throws Exception {
        ControlHomeActivity home = home();
        // Three employee records are synced, yet the chat list shows only two of them, as the
        // first chat test checks.
        waitUntil(() -> count("SELECT * FROM employeerecords") == 3);
        home.findViewById(R.id.btnChat).performClick();
        // SearchDoctorActivity is built from the intent the chat button started, so it gets the
        // extras home passed.
        return Robolectric.buildActivity(SearchDoctorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void patientPaysAndChatsWithADoctor() throws Exception {
        SearchDoctorActivity search = chatList();
        ListView doctors = (ListView) search.findViewById(R.id.listView);
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("John Mushi drjohn", text(row(doctors, 0), R.id.textfname));
        // Position 0 is John Mushi, whose consultation costs 10000 Tsh.
        View dialog = payDialog(search, 0);
        assertEquals("10000 Tsh", text(dialog, R.id.txtcost));
        // Tapping txtmpesa chooses M-PESA, which is then stored as the method, and this choice
        // needs the secret code typed below.
        dialog.findViewById(R.id.txtmpesa).performClick();
        ((EditText) dialog.findViewById(R.id.txtphoneNumber)).setText("0712000001");
        ((EditText) dialog.findViewById(R.id.txtcodesecret)).setText("4455");
        dialog.findViewById(R.id.btnsend).performClick();
        // pay_for is "consultation " followed by the doctor's employee id, which ties the payment
        // row to that doctor.
        assertEquals(1, count("SELECT * FROM paymethod WHERE cost = ? AND method = ? AND pay_for = ?",
                "10000", "M-PESA", "consultation EMP01"));

        // A successful payment starts LiveActivity, whose toolbar shows the same name and username
        // label as the list row.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("John Mushi drjohn", text(live.findViewById(R.id.toolbarMenu), R.id.fullname));
        ((EditText) live.findViewById(R.id.txtmessage)).setText("I still have a fever");
        live.findViewById(R.id.btnSend).performClick();
        // A sent message is stored locally with message_status 'YOU' under the doctor's employee
        // id.
        waitUntil(() -> count("SELECT * FROM chating WHERE message_status = 'YOU' AND employee_id = 'EMP01'") == 1);
        assertNotNull(PortalServer.find("messages", "message", "I still have a fever"));
        // Fifty seconds of looper time let the chat's repeating poll run; it refreshes the list,
        // which then holds both the sent message and the doctor's reply from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        View chat = live.findViewById(R.id.listView);
        assertTrue(shows(chat, "I still have a fever"));
        assertTrue(shows(chat, "Hello Asha, how are you feeling today?"));
    }

    @Test
    public void chatListKeepsToTheRequestedStatus() throws Exception {
        SearchDoctorActivity search = chatList();
        EditText searching = (EditText) search.findViewById(R.id.txtsearching);
        ListView doctors = (ListView) search.findViewById(R.id.listView);
        searching.setText("lyimo");
        // The filter runs on the text change itself, so the adapter count is checked without
        // idling the looper.
        assertEquals(0, doctors.getAdapter().getCount());
        searching.setText("kimaro");
        assertEquals(1, doctors.getAdapter().getCount());
        assertEquals("Grace Kimaro drgrace", text(row(doctors, 0), R.id.textfname));
    }

    @Test
    public void paymentNeedsACodeExceptFromTheWallet() throws Exception {
        SearchDoctorActivity search = chatList();
        // Position 1 is Grace Kimaro, whose consultation costs 15000 Tsh.
        View dialog = payDialog(search, 1);
        assertEquals("15000 Tsh", text(dialog, R.id.txtcost));
        dialog.findViewById(R.id.txtmpesa).performClick();
        dialog.findViewById(R.id.btnsend).performClick();
        // With M-PESA chosen and the code left empty, the field shows "code required" and no chat
        // is started.
        assertEquals("code required", ((EditText) dialog.findViewById(R.id.txtcodesecret)).getError().toString());
        assertNull(shadowOf(search).getNextStartedActivity());
        // txtcash chooses the wallet, stored as "MY WALLET"; it needs no code, so the same empty
        // fields now let the payment through.
        dialog.findViewById(R.id.txtcash).performClick();
        dialog.findViewById(R.id.btnsend).performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, count("SELECT * FROM paymethod WHERE method = ? AND pay_for = ?", "MY WALLET", "consultation EMP02"));
    }

    private static LiveActivity chatWith(String doctor) {
        signInPatient();
        // LiveActivity reads the chat partner's record from this extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("com.example.programmer.ppotal.data", doctor);
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    /**
     * Returns the first image that the patient sent to EMP02 on the server, or null when none is
     * left; the photo test uses it to wait first for the upload and then for its removal.
     */
    private static JSONObject sentPhoto() {
        for (JSONObject m : PortalServer.where("messages", "m_to", "EMP02")) {
            if ("image".equals(m.optString("type")) && "Asha Juma".equals(m.optString("m_from"))) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void photoIsSentAndALongPressedMessageDeleted() throws Exception {
        LiveActivity live = chatWith(GRACE);
        // Granting CAMERA skips the permission request, and the ResolveInfo below makes
        // ACTION_IMAGE_CAPTURE resolve, so the tap starts the camera intent for a result.
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(live.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        live.findViewById(R.id.browseImage).performClick();
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Returns RESULT_OK to the camera request with an 8 by 8 bitmap in the "data" extra, the
        // way a camera returns its thumbnail.
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        waitUntil(() -> sentPhoto() != null);
        // a message of another chat stored in the same second
        SQLiteDatabase db = new MySQLiteHelper(live).getWritableDatabase();
        // Copies each EMP02 row into the EMP01 chat with the same date and time; the delete must
        // pick rows by chat and not by time alone, or this copy would be removed too.
        db.execSQL("insert into chating (message, message_date, message_time, message_status, user_id, employee_id, picture, audio)"
                + " select 'See you on Monday', message_date, message_time, 'YOU', user_id, 'EMP01', 'empty', 'empty' from chating where employee_id = 'EMP02'");
        db.close();

        ListView chat = (ListView) live.findViewById(R.id.listView);
        // The photo is row 0, and its imageMe view is visible because the message is a picture
        // sent by the patient.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.imageMe).getVisibility());
        // A long press on the sent message's panel selects it and makes btndelete usable.
        row(chat, 0).findViewById(R.id.panelme).performLongClick();
        live.findViewById(R.id.btndelete).performClick();
        assertEquals(0, count("SELECT * FROM chating WHERE employee_id = 'EMP02'"));
        assertEquals(1, count("SELECT * FROM chating WHERE employee_id = 'EMP01' AND message = 'See you on Monday'"));
        // The delete reaches the server as well, so the image message disappears there.
        waitUntil(() -> sentPhoto() == null);
    }

    @Test
    public void leavingTheChatStopsItsPoll() {
        signInPatient();
        ActivityController<LiveActivity> chat = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("com.example.programmer.ppotal.data", GRACE)).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.listView);
        // Pausing, stopping and destroying the chat must cancel its repeating poll.
        chat.pause().stop().destroy();
        ListAdapter shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // The same adapter object after fifty seconds shows that no poll ran and replaced the
        // list.
        assertSame(shown, list.getAdapter());
    }

    /** Keeps the last recorder started, so that the test can end its recording. */
    @Implements(MediaRecorder.class)
    public static class ShadowStartedRecorder extends ShadowMediaRecorder {
        /**
         * Static, so the test can read it after the app has started recording; each start
         * overwrites it.
         */
        static MediaRecorder started;
        @RealObject
        private MediaRecorder recorder;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Stores the real MediaRecorder once the shadow's own start has run.
            started = recorder;
        }
    }

    @Test
    @Config(shadows = ShadowStartedRecorder.class)
    public void voiceButtonRecordsToAFileAndPlaysItBack() {
        LiveActivity live = chatWith(GRACE);
        // With both permissions granted, the voice button records straight away without asking.
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the app makes for playback, and the info
        // provider gives every source a 1000 ms duration so the shadow player can prepare it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        live.findViewById(R.id.voice).performClick();
        assertEquals("recording...", ShadowToast.getTextOfLatestToast());

        MediaRecorder recorder = ShadowStartedRecorder.started;
        String file = shadowOf(recorder).getOutputPath();
        // The recording goes to the app's files directory as AUD, eight digits, an underscore, six
        // digits and ".3gp".
        assertTrue(file.matches(Pattern.quote(live.getFilesDir().getPath()) + "/AUD\\d{8}_\\d{6}\\.3gp"));
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        // Firing max-duration-reached makes the app release the recorder and play the file back
        // through the captured player.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(DataSource.toDataSource(file), shadowOf(player[0]).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
    }

    /** From API 23 on, the camera and the voice button ask for what is not granted. */
    @Test
    public void cameraAndVoiceAskForAMissingPermission() {
        LiveActivity live = chatWith(GRACE);
        // A second chat makes the voice request, because the camera request on the first one is
        // still open.
        LiveActivity other = chatWith(GRACE);
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(live.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 23 so the runtime permission branch runs; the finally block
        // restores it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            // a double tap: the second request, made while the first is open, gets no results
            live.findViewById(R.id.browseImage).performClick();
            live.findViewById(R.id.browseImage).performClick();
            assertEquals(Manifest.permission.CAMERA, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
            other.findViewById(R.id.voice).performClick();
            assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(other).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void employeeSyncFailureToastsTheStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new MySQLiteHelper(app).getWritableDatabase();
        // getEmployee takes its base address from the connection table; this address answers 404,
        // and the toast ends with that status code.
        db.execSQL("insert into connection (con_string) values (?)", new Object[]{"https://portal.example/AppTask/none.php"});
        db.close();
        new getEmployee(app).execute();
        waitForToast("connection problem!! check internet connection!!404");
    }

    @Test
    public void homeSyncsFillRegionsFirstAidDoctorsAndProducts() throws Exception {
        home();
        String product = "SELECT * FROM pharmacyproduct WHERE barcode = ? AND product_name = ? AND price = ? AND pharmacyname = ?";
        // Waits for the product row only; the checks that follow do not wait, so they need the
        // region, first aid and doctor syncs to be done by then.
        waitUntil(() -> count(product, "6201000000011", "Paracetamol 500mg", "2500", "Afya Pharmacy") == 1);
        assertEquals(1, count("SELECT * FROM region WHERE region_name = ?", "Dodoma"));
        assertEquals(1, count("SELECT * FROM firstaid WHERE issue = ? AND solution LIKE ?", "Burns", "Cool the burn%"));
        assertEquals(1, count("SELECT * FROM doctor WHERE fname = ? AND lname = ? AND phone_number = ? AND qualification = ?",
                "John", "Mushi", "0754000001", "General Surgeon"));
        assertEquals(1, count("SELECT * FROM timelog WHERE phone_number = ? AND workday = ? AND centername = ?",
                "0754000001", "Monday", "Dodoma General Hospital"));
    }

    /** getGroupImage.php, getSubGroupImage.php and getHospImage.php are the investigations area's endpoints. */
    @Test
    public void helpersBookAServiceAndLoadImages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The ampersand in the comment checks that the text reaches the server intact; the success
        // toast ends with the status code 200.
        new sendBooking(app, "Asha Juma", "Dodoma", "0712000001", "Home visit", "2024-04-02", "Fever & cough since Monday").execute();
        waitForToast("booking created successfully 200");
        assertEquals("Home visit", PortalServer.find("bookings", "comment", "Fever & cough since Monday").optString("service"));

        ImageView group = new ImageView(app);
        ImageView subGroup = new ImageView(app);
        ImageView hospital = new ImageView(app);
        ImageView pharmacy = new ImageView(app);
        new getGroupImage(app, "Radiology", group).execute();
        new getSubGroupImage(app, "X-RAY", subGroup).execute();
        new getHospitalImage(app, "Dodoma General Hospital", hospital).execute();
        new getPharmacyImage(app, "Afya Pharmacy", pharmacy).execute();
        // All four image loads run together, but only the pharmacy image is waited for; the other
        // three checks need those loads to have finished by then.
        waitUntil(() -> pharmacy.getDrawable() != null);
        assertNotNull(group.getDrawable());
        assertNotNull(subGroup.getDrawable());
        assertNotNull(hospital.getDrawable());
    }
}
