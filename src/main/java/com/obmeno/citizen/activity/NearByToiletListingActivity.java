/*
 * Lists the nearby toilets handed over in the intent and reacts to actions on each row. onCreate
 * takes the list from the extras, and initViews shows the count and binds an adapter that reports
 * row actions back to this activity. onItemAction then either starts navigation to the row's
 * coordinates or opens the feedback screen for the row's id.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.adapter.NearbyToiletAdapter;
import com.obmeno.citizen.model.ToiletSearchResponse;
import com.obmeno.sanand.R;

import java.util.List;

public class NearByToiletListingActivity extends AppCompatActivity implements NearbyToiletAdapter.OnItemActionListener {

    /**
     * Null when the "nearByToiletList" extra is absent; initViews reads its size, so the extra is
     * required.
     */
    private List<ToiletSearchResponse.Toilet>  toilets;

    private TextView totalToiletsText;
    private RecyclerView toiletList;
    private NearbyToiletAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_near_by_toilet_listing);

        Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey("nearByToiletList")){

            // The cast is unchecked, so the sender must put a serializable List of
            // ToiletSearchResponse.Toilet under this key.
            toilets = (List<ToiletSearchResponse.Toilet>)extras.getSerializable("nearByToiletList");

        }

        initViews();

    }

    private void initViews() {

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.public_toilet_title));

        totalToiletsText = (TextView)findViewById(R.id.tvTotaloilets);
        toiletList = (RecyclerView)findViewById(R.id.rvToiletList);

        // For example, 5 toilets give "5 " followed by the result-found text.
        totalToiletsText.setText(toilets.size()+" "+getString(R.string.result_found_text));

        // The activity is passed twice: once as context and once as the listener for row actions.
        adapter = new NearbyToiletAdapter(this,toilets,this);
        toiletList.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemAction(int position, String action) {

        // The action strings must match what the adapter sends; any other action is ignored.
        switch(action){

            case "direction":

                try{

                    // Builds a URI such as "google.navigation:q=23.1,72.5"; when no installed app
                    // can handle it, startActivity throws and the catch shows the message dialog
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("google.navigation:q="+ toilets.get(position).getLatitude()+","+ toilets.get(position).getLongitude())));

                }catch (Exception e){
                    e.printStackTrace();
                    AlertDialog.Builder ab = new AlertDialog.Builder(this);
                    ab.setMessage("Google Map Application not found");
                    ab.create().show();
                }

                break;

            case "feedback":

                Intent iFeedback = new Intent(this,NearByToiletFeedbackActivity.class);
                // The key must match the "toiletId" key read in
                // NearByToiletFeedbackActivity.onCreate.
                iFeedback.putExtra("toiletId",toilets.get(position).getId());
                startActivity(iFeedback);

                break;

        }

    }


}
