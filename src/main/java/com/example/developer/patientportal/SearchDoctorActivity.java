/*
 * Lists doctors from the local SQLite table employeerecords for the one status passed in the
 * launching intent, lets the user search them, and opens a confirmation dialog for a chosen
 * doctor. onCreate reads that status, fills the list unfiltered, then re-queries through
 * loadDoctors on every keystroke. loadDoctors stores each row as one backtick-joined string in
 * arrayDetals and installs a fresh CustomAdapter. The adapter splits each string back into fields
 * to build its row, and on a tap it passes the whole string to showConfirmDialog. Rounder crops
 * bitmaps to a circle and isOnLine checks connectivity; both stand apart from the list flow.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SearchDoctorActivity extends AppCompatActivity {
    /**
     * Opened afresh and closed inside each loadDoctors call rather than held open between queries.
     */
    SQLiteDatabase db;
    /**
     * Replaced by loadDoctors on each query and read by position in CustomAdapter; each entry is
     * columns 1 to 6 of one row joined by backticks.
     */
    ArrayList<String> arrayDetals;
    RelativeLayout panelme,panelyou;
    EditText txtsearching;
    String status;
    Spinner spinnerDoctorStatus;
    ListView listView;
    ImageView btnback,imageView;
    Button btnSend;
    TextView textfname;
    TextView txtgender,txtdoctorstatus,txtcentername;
    LinearLayout rightLayout;
    String fullname;
    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
            setSupportActionBar(toolbar);
            txtsearching = (EditText) toolbar.findViewById(R.id.txtsearching);
            btnback = (ImageView) toolbar.findViewById(R.id.btnback);
            listView = (ListView) findViewById(R.id.listView);
            // Every query is limited to this status. If the intent has no extras, getExtras() is
            // null and this call throws, so the rest of setup is skipped and the catch shows the
            // message as a toast.
            status = getIntent().getExtras().getString("com.example.developer.patientportal.status");
            loadDoctors("");
            txtsearching.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only text of four or more characters runs a search; shorter text, including
                    // a cleared box, falls back to the plain status list. For example, "card"
                    // becomes the pattern %CARD%, while "car" lists the first ten rows for the
                    // status.
                    if(s.toString().length() > 3){
                        loadDoctors(s.toString().toUpperCase());
                    }else{
                        loadDoctors("");
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch (Exception ex) {
            // ex.getMessage() can be null for some exceptions, in which case the toast has no
            // useful text.
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Both branches follow the same steps: open the database, run a query capped at ten rows,
     * rebuild arrayDetals from columns 1 to 6, close the database, and set a new adapter so the
     * ListView redraws from the new list. An empty filter means no text search.
     */
    private void loadDoctors(String filter) {
//database
        if (filter.equals("")) {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getApplicationContext());
            db = mySQLiteHelper.getWritableDatabase();
            arrayDetals = new ArrayList<String>(Arrays.asList(new String[]{""}));
            String selectQuery = "SELECT * FROM employeerecords WHERE status = ? LIMIT 10";
            // String.valueOf turns a null status into the literal text null, which is then matched
            // as a value.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(status)}, null);
            // clear() removes the single empty placeholder, so the list starts empty before rows
            // are added.
            arrayDetals.clear();
            while (cursor.moveToNext()) {
                // A null column is concatenated as the text null. Values must not contain a
                // backtick, or getView's split would misalign the fields.
                arrayDetals.add(cursor.getString(1) + "`" + cursor.getString(2) + "`" + cursor.getString(3) + "`" + cursor.getString(4) + "`" + cursor.getString(5) + "`" + cursor.getString(6));
            }
            db.close();
            CustomAdapter customAdapter = new CustomAdapter();
            listView.setAdapter(customAdapter);
        } else {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getApplicationContext());
            db = mySQLiteHelper.getWritableDatabase();
            arrayDetals = new ArrayList<String>(Arrays.asList(new String[]{""}));
            // The pattern may match name, username or status, but the AND clause still limits
            // results to this activity's status.
            String selectQuery = "SELECT * FROM employeerecords where (fullname LIKE ? OR username LIKE ? OR status LIKE ?) AND status = ? LIMIT 10";
            String pattern = "%" + filter + "%";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern, pattern, String.valueOf(status)}, null);
            arrayDetals.clear();
            while (cursor.moveToNext()) {
                arrayDetals.add(cursor.getString(1) + "`" + cursor.getString(2) + "`" + cursor.getString(3) + "`" + cursor.getString(4) + "`" + cursor.getString(5) + "`" + cursor.getString(6));
            }
            db.close();
            CustomAdapter customAdapter = new CustomAdapter();
            listView.setAdapter(customAdapter);
        }
    }


    /**
     * The full record string goes to the dialog under the data key, and the dialog is shown with
     * the fragment tag Empty.
     */
    private void showConfirmDialog(String data) {
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("com.example.developer.patientportal.data", data);
        DialogConfirmChating dialogConfirmChating = DialogConfirmChating.newInstance();
        dialogConfirmChating.setArguments(bundle);
        dialogConfirmChating.show(fm, "Empty");
    }


    /**
     * The adapter reads arrayDetals directly, so each reload installs a fresh instance.
     */
    class CustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return arrayDetals.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the incoming view is not reused. The row
            // view fields stored on the activity end up pointing at the most recently built row.
            view = getLayoutInflater().inflate(R.layout.custom_layout_doctor, null);
            try {
                 imageView = (ImageView)view.findViewById(R.id.imageView);
                 textfname = (TextView) view.findViewById(R.id.textfname);
                 txtcentername = (TextView) view.findViewById(R.id.txtcentername);
                 rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
                // String.split drops trailing empty strings, so a record whose last columns are
                // empty yields fewer than six fields. fields[5] then throws, the catch logs it,
                // and the row is returned partly filled.
                final String[] fields = arrayDetals.get(position).split("`");
                // With the split order above, fields[3] and fields[4] hold query columns 4 and 5.
                textfname.setText(fields[3] + " " + fields[4]);
                String daynow = new SimpleDateFormat("yyyy").format(new Date());
                String dataswit = fields[5];
                String dates[] = dataswit.split("/");
                txtcentername.setText("Riverside Health Centre");

                // The row's id becomes its list position; for example, the third row gets id 2.
                rightLayout.setId(position);
                rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The record is looked up again at click time, so the dialog receives
                        // whatever arrayDetals holds at this position when the row is tapped.
                        String values = arrayDetals.get(position);
                        showConfirmDialog(values);
                    }
                });
            } catch (Exception ex) {
                Log.e("pp", String.valueOf(ex.getMessage()));
            }
            return view;
        }
    }


    public class Rounder{

        /**
         * Always produces a 125 by 125 image. The path is a circle centred at (62, 62) with radius
         * 62.5, and the canvas is clipped to it. The whole source is then scaled into the square,
         * so a 300 by 200 source is squeezed to 125 by 125 before the clip removes the corners.
         */
        public Bitmap getRoundedShape(Bitmap sourceBitmap) {
            int targetWidth = 125;
            int targetHeihgt = 125;
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeihgt,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            path.addCircle(((float) targetWidth - 1) / 2,
                    ((float) targetHeihgt - 1) / 2,
                    (Math.min(((float) targetWidth),
                            ((float) targetHeihgt)) / 2),
                    Path.Direction.CCW);


            canvas.clipPath(path);
            canvas.drawBitmap(sourceBitmap,
                    new Rect(0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight()),
                    new Rect(0, 0, targetWidth,
                            targetHeihgt), null);
            return targetBitmap;
        }
    }



    /**
     * Returns false both when there is no active network, where getActiveNetworkInfo gives null,
     * and when a network exists but is not connected.
     */
    public boolean isOnLine() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
