/*
 * Lets the user store one connection string in the local SQLite table connection and shows the
 * stored value. onCreate opens the database, shows column 1 of the first row or a placeholder,
 * wires the two buttons and then closes the database. Each click handler opens a fresh writable
 * database before touching the table. Saving deletes every row before inserting, so after a save
 * the table holds at most the new row.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SetConnection extends AppCompatActivity {
    Button btnSetConnection,btnTestConnection;
    EditText editText;
    TextView textView;
    /**
     * Reassigned by each click handler. The instance from onCreate is closed at the end of
     * onCreate, so a handler must open its own before querying.
     */
    SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_set_connection);
        MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(this);
        db=mySQLiteHelper.getWritableDatabase();
        btnSetConnection=(Button)findViewById(R.id.btnSetConnection);
        btnTestConnection=(Button) findViewById(R.id.btnTestConnection);
        editText=(EditText)findViewById(R.id.editText);
        textView=(TextView)findViewById(R.id.textView);

        // Index 1 is the row's second column, and only the first row is shown.
        Cursor cursor=db.rawQuery("select * from connection",null,null);
        if (cursor.moveToNext()){
            textView.setText(cursor.getString(1));
        }else{
            textView.setText("no connection String");
        }

        btnSetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; whitespace-only text passes and is
                // saved.
                if(!editText.getText().toString().equals("")){
                    long rowId=0;
                try{
                    MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(SetConnection.this);
                    db=mySQLiteHelper.getWritableDatabase();

                    // A null where clause deletes all rows, which is what keeps a single
                    // connection string in the table.
                    db.delete("connection",null,null);

                    ContentValues contentValues=new ContentValues();
                    contentValues.put("con_string",editText.getText().toString());
                    rowId=db.insert("connection",null,contentValues);
                    // SQLiteDatabase.insert returns -1 when the row could not be stored, so only a
                    // positive id counts as saved.
                    if (rowId > 0){
                        textView.setText("Connection Saved");
                        editText.setText("");
                    }else{
                        textView.setText("could not save connection");
                    }
                }catch (Exception ex){
                    // Any failure from opening, deleting or inserting is shown as a toast with its
                    // message; the close below still runs.
                    Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                }

                }else{
                    editText.setError("Field required");
                    editText.requestFocus();
                }
                // Reached on both branches, so after a save attempt the database this click opened
                // is closed before the next click.
                db.close();
            }
        });

        btnTestConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the database is closed after onCreate and after saving, so open it again
                db=new MySQLiteHelper(SetConnection.this).getWritableDatabase();
                Cursor cursor=db.rawQuery("select * from connection",null,null);
                if (cursor.moveToNext()){
                    textView.setText(cursor.getString(1));
                }else{
                    textView.setText("no connection String");
                }
            }
        });
        // Closes the database used for the initial read, which is why both handlers reopen it.
        db.close();
    }
}
