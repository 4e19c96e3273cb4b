/*
 * Shows an update notice: the intent extra com.example.developer.patientportal.Desc fills the
 * description, and the search button starts a web search whose query is the portal's address.
 * Without extras the description keeps the layout's text. Errors while binding views or starting
 * the search, such as no app handling the search intent, are swallowed, and the tap then does
 * nothing.
 */
package com.example.developer.patientportal;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ShowUpdate extends AppCompatActivity {
    Button btnSearch,btnLater;
    TextView txtDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_update);
        try{
            btnSearch=(Button)findViewById(R.id.btnSearch);
            txtDesc=(TextView)findViewById(R.id.txtDesc);

            if(getIntent().getExtras()!=null){
                Bundle bundle=getIntent().getExtras();
                txtDesc.setText(bundle.getString("com.example.developer.patientportal.Desc"));
            }

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                        intent.putExtra(SearchManager.QUERY, "https://www.portal.example/" ); // query contains search string
                        startActivity(intent);
                    }catch (Exception ex){

                    }
                }
            });
        }catch (Exception ex){

        }
    }
}
