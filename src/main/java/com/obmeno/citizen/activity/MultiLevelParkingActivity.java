/*
 * Shows two fixed multi-level parking sites and, when one is tapped, fetches its live vacancy
 * counts in the background and shows them in a dialog. A tap first checks connectivity, then runs
 * a DetailTask with the site's index (1 or 2); on a successful, non-null result the callback opens
 * the info dialog labelled with the site name. The dialog's route button launches a
 * `google.navigation` intent with that site's stored coordinates. The site is picked by comparing
 * the displayed name with the first site's name. The `infoDialog` field is shared state: it is set
 * when each dialog is built and read by both dialog buttons to dismiss it.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.response.CabCountResponse;
import com.obmeno.citizen.task.DetailTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;

public class MultiLevelParkingActivity extends AppCompatActivity {
    /**
     * Holds the most recently built info dialog. Both button listeners dismiss through this field,
     * and it is assigned before `show()`, so it is never null by the time a button can be tapped.
     */
    private AlertDialog infoDialog = null;
    private TextView titleView, address1View, address2View;
    private String title;

    /**
     * Kept as strings because they are concatenated straight into the navigation URI as "lat,lng".
     */
    private String capitolPointLng = "77.2141529";
    private String capitolPointLat = "28.6303927";
    private String southSquareLng = "77.1934967";
    private String southSquareLat = "28.5763122";
    private String capitolPointName;
    private String southSquareName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_level_parking);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
        }
        // These names serve as the on-screen labels and also as the key the route button compares
        // against. Changing the first label therefore changes which coordinates a dialog routes
        // to.
        capitolPointName = "CAPITOL POINT";
        southSquareName = "SOUTH SQUARE";

        initViews();

        // `title` stays null when the intent carries no extras.
        UMApp.getInstance().trackScreen(title,this);
    }

    void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);

        address1View = (TextView) findViewById(R.id.tvAddress1);
        address2View = (TextView) findViewById(R.id.tvAddress2);

        address1View.setText(capitolPointName);
        address2View.setText(southSquareName);

        applyTitleTypeface();
    }

    void applyTitleTypeface() {
        Typeface typeface = UMApp.getInstance().getTypeface(3);
        titleView.setTypeface(typeface);
        titleView.setText(title);
    }

    /**
     * The index (1 here, 2 for the second site) goes to `task.setIndex`. The name travels with the
     * callback only to label the dialog and pick the route.
     */
    public void onFirstMenuClick(View view) {
        String parkingSite = capitolPointName;
        int index=1;
        loadParkingData(parkingSite,index);
    }

    public void onSecondMenuClick(View view) {
        String parkingSite = southSquareName;
        int index=2;
        loadParkingData(parkingSite,index);
    }

    /**
     * True means there is no connectivity, and callers return without starting any work.
     */
    protected boolean isNoInternet() {
        return AppUtils.showNoInternetDialog(MultiLevelParkingActivity.this);
    }

    void loadParkingData(final String name,int index) {
        if(isNoInternet()) {
            return ;
        }

        // Declared final so the anonymous listener can read the task's result once it finishes.
        final DetailTask task = new DetailTask(MultiLevelParkingActivity.this,"Please wait...\nLoading Multi Level Parking Data",true);
        task.setListener(new TaskCallbacks.ResultListener() {

            @Override
            public void onResult(boolean isSuccessful, boolean isCancelled) {

                // Failure, cancellation or a null result all end silently, with no dialog and no
                // message.
                if (isSuccessful && task.getResult() != null) {
                    CabCountResponse indexData = task.getResult();
                    Logger.debug("getMultilevelParkingDetails "+ indexData.getSuvVacant() + " "+indexData.getSedanVacant());
                    showParkingInfoDialog(name,indexData);
                }
            }
        });
        task.setIndex(index);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    void showParkingInfoDialog(final String name , final CabCountResponse indexData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiLevelParkingActivity.this);
        builder.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_multi_parking_info, null);

        Button cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        Button showRouteBtn = (Button) view.findViewById(R.id.btnShowRoute);
        cancelBtn.setTypeface(UMApp.getInstance().getTypeface(3));
        showRouteBtn.setTypeface(UMApp.getInstance().getTypeface(3));

        TextView addressView = (TextView) view.findViewById(R.id.tvAddress);
        TextView sedanVacantView = (TextView) view.findViewById(R.id.tvSedanVacant);
        TextView suvVacantView = (TextView) view.findViewById(R.id.tvSUVVacant);

        addressView.setText(name);
        // A count of "0" is shown as "--" and any other value as is; for example "0" becomes "--"
        // and "12" stays "12". Both counts must be non-null strings here, because `equals` is
        // called on them.
        sedanVacantView.setText((indexData.getSedanVacant().equals("0"))?"--":indexData.getSedanVacant());
        suvVacantView.setText((indexData.getSuvVacant().equals("0"))?"--":indexData.getSuvVacant());

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

        showRouteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
                try {
                    // Any name other than the first site's name falls through to the second site's
                    // coordinates.
                    if(name.equals(capitolPointName)) {

                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+capitolPointLat+","+capitolPointLng));
                        startActivity(navigation);
                    } else {
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+southSquareLat+","+southSquareLng));
                        startActivity(navigation);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(MultiLevelParkingActivity.this);
                    builder2.setMessage("Google Map Application not found");
                    builder2.create().show();
                }

            }
        });

        builder.setView(view);
        infoDialog = builder.create();
        infoDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
