/*
 * Fetches the insurers one hospital accepts and shows their logos in a row, or the word CASH when
 * the server lists none. doInBackground posts the hospital id and keeps the response as a JSON
 * array in jsonArrayBima. onPostExecute turns each entry's pic field into an image address held in
 * a StackItems list, then adds one ImageView per non-empty address to the LinearLayout passed in.
 * BimaAdapter is a RecyclerView adapter over the same StackItems type; it inflates an item layout
 * and loads each logo into it with Picasso.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getBima extends AsyncTask<Void,Void,String> {
    /**
     * Hospital id sent as hosp_id. It is appended to the body as given, without URL encoding.
     */
    String id;
    Context mContext;
    View view1,view2,view3,view4,view5;
    ImageView imageView,imgAar,imgStra,imgNhif,imgJubi,imageView4;
    JSONArray jsonArrayBima;
    /**
     * Holds the message of an I/O failure in doInBackground. Nothing here shows it to the user.
     */
    String messageStatus="";
    /**
     * Static, so it is shared by every instance. Each onPostExecute replaces it with a fresh list.
     */
    private static ArrayList<StackItems> arrayList;
    /**
     * Checked inside the logo loop but set to true only after that loop ends, so within one run
     * every item passes the check.
     */
    boolean ready=false;
    ViewFlipper viewFlipper;
    TextView txthosp,txtKilometer,txtOption,textView24;
    /**
     * view1 must be a LinearLayout and view5 a TextView. Both are cast in onPostExecute, and a
     * wrong type raises an exception that is caught there and shown as a toast.
     */
    getBima(String id,View view1,View view5,Context context){
        this.id=id;
        this.view1=view1;
        this.view5=view5;
        this.mContext=context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try{
            URL url = new URL("https://portal.example/AppTask/getBima.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            String data = "hosp_id=" + id;
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            conn.connect();

            int result = conn.getResponseCode();

            // On a non-200 reply jsonArrayBima stays null. onPostExecute then throws on length(),
            // and the outer catch shows the exception message as a toast, so neither logos nor
            // CASH appear.
            if (result== HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader =
                        new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader bufferedReader =
                        new BufferedReader(inputStreamReader);
                String bufferedStrChunk = null;


                // Each line replaces the previous array, so only the last line of the body is
                // used. If that last line is not valid JSON, the exception is printed and the
                // array from the line before it remains.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    jsonArrayBima = new JSONArray(bufferedStrChunk);
                }



            }

        } catch (IOException e) {
            messageStatus = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        super.onPostExecute(aVoid);

        try {

            LinearLayout mygelary = (LinearLayout) view1;
            txtOption = (TextView) view5;
            arrayList = new ArrayList<>();

            // status turns true as soon as the array has one element, even if that element then
            // fails to parse, so CASH appears only for an empty array.
            boolean status = false;

            for (int i = 0; i < jsonArrayBima.length(); i++) {
                status = true;
                try {
                    JSONObject JSObject = jsonArrayBima.getJSONObject(i);
                    String img = "";

                    // img stays empty unless pic holds something other than the text NULL. A pic
                    // of x.png becomes the fixed picture base address followed by x.png.
                    if (!JSObject.getString("pic").equals(null) && !JSObject.getString("pic").equals("NULL")) {
                        img = "https://portal.example/apppics/" + JSObject.getString("pic").toString();
                    }
                    // Entries without a picture are still added, with an empty address, so list
                    // positions follow the order of the response.
                    arrayList.add(new StackItems(img));


                } catch (JSONException e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


            // no insurers listed: the hospital takes cash only
            if (status == false) {
                txtOption.setVisibility(View.VISIBLE);
                txtOption.setText("CASH");
            }
            for (int i = 0; i < arrayList.size(); i++) {
                if (ready == false) {

                    ImageView imageView = new ImageView(mContext);
                    imageView.setMaxWidth(100);
                    imageView.setMaxHeight(100);

                    StackItems stackItems = arrayList.get(i);
                    // Empty addresses are skipped here, so an insurer without a picture adds no
                    // logo to the row.
                    if (!stackItems.getImageFile().equals("")) {

                        Picasso.with(mContext).load(stackItems.getImageFile()).fit().centerInside().into(imageView);

                        // Each logo is held at 80 by 80 pixels. Picasso's fit() waits until the
                        // view has a size, then scales the image into it.
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // Logos are appended after whatever the layout already contains; nothing
                        // here clears it first.
                        mygelary.addView(imageView);
                    }

                }

            }
            ready = true;

        }catch(Exception e){
            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows each StackItems address in an item view that it inflates itself.
     */
    class BimaAdapter extends RecyclerView.Adapter<BimaAdapter.ExampleViewHolder> {
        ArrayList<StackItems> stackItemses;
        Context mContext;
        boolean check;
        //get the view from xml file here
        public class ExampleViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;



            //findViewById

            public ExampleViewHolder(View itemView) {
                super(itemView);


                imageView = itemView.findViewById(R.id.imageView);


            }
        }

        public BimaAdapter(ArrayList<StackItems> stackItemses, Context mContext) {
            this.stackItemses = stackItemses;
            this.mContext = mContext;
        }


        @Override
        public getBima.BimaAdapter.ExampleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            getBima.BimaAdapter.ExampleViewHolder evh = new getBima.BimaAdapter.ExampleViewHolder(v);
            return evh;
        }



        @Override
        public void onBindViewHolder(final getBima.BimaAdapter.ExampleViewHolder holder, int position) {
            final StackItems stackItems = stackItemses.get(position);

            try{
                // An item whose address is empty or contains the text null keeps whatever image
                // the item layout defines.
                if(!stackItems.getImageFile().contains("null")&&!stackItems.getImageFile().toString().isEmpty()) {

                    Picasso.with(mContext).load(stackItems.getImageFile()).fit().centerInside().into(holder.imageView);

                }
            }catch (Exception e){
                Log.e("TAG",String.valueOf(e.getMessage()));
            }


            // Marking each holder as not recyclable makes RecyclerView build a fresh view for
            // every position instead of reusing one that may still show an earlier logo.
            holder.setIsRecyclable(false);

        }



        @Override
        public int getItemCount() {
            return stackItemses.size();
        }

        //function to identify any available view types
        @Override public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override public long getItemId(int position) {
            return super.getItemId(position);
        }
    }



    /**
     * One insurer logo address; an empty string means the server gave no picture.
     */
    class StackItems{
        String imageFile;


        public StackItems(String imageFile){
            this.imageFile=imageFile;

        }

        public String getImageFile() {
            return imageFile;
        }

    }
}
