/*
 * Lists the properties that match search criteria passed in the intent and lets the user add one
 * of them. onCreate copies the six optional extras into fields, and a missing key leaves its field
 * null. initViews hands the properties list to a PropertyAdapter and starts PropertySearchTask.
 * The search callback appends the results to that list and notifies the adapter. The adapter
 * reports taps through onAddPropertyClick, which sends an AddPropertyTask with the stored auth
 * token and closes the screen on success.
 */
package com.obmeno.citizen.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.adapter.PropertyAdapter;
import com.obmeno.citizen.api.response.PropertySearchResponse;
import com.obmeno.citizen.task.AddPropertyTask;
import com.obmeno.citizen.task.PropertySearchTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

import java.util.ArrayList;

public class PropertyListingActivity extends AppCompatActivity implements  PropertyAdapter.PropertyClickListener {
    private RecyclerView recyclerView;
    private PropertyAdapter adapter;
    /**
     * Starts empty and is filled only by the search callback. Positions passed to
     * onAddPropertyClick index into this list.
     */
    private ArrayList<PropertySearchResponse.PropertyListData.PropertyItem> properties = new ArrayList<>();
    /**
     * A field so the callback can read the finished task's response.
     */
    PropertySearchTask searchTask;
    private TextView titleView;
    private AddPropertyTask addPropertyTask;

    private String ownerName ;
    private String email ;
    private String mobileNo;
    private String pincode ;
    private String propertyId ;
    private String ward ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_listing);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ownerName")) {
                ownerName = extras.getString("ownerName");
            }
            if (extras.containsKey("email")) {
                email = extras.getString("email");
            }
            if (extras.containsKey("mobileNo")) {
                mobileNo = extras.getString("mobileNo");
            }
            if (extras.containsKey("pincode")) {
                pincode = extras.getString("pincode");
            }
            if (extras.containsKey("propertyId")) {
                propertyId = extras.getString("propertyId");
            }
            if (extras.containsKey("ward")) {
                ward = extras.getString("ward");
            }
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView= (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText("Property List");

        recyclerView= (RecyclerView) findViewById(R.id.rvPropertyList);
        // The activity is passed twice: once as the context and once as the click listener that
        // receives onAddPropertyClick.
        adapter = new PropertyAdapter(PropertyListingActivity.this, properties, PropertyListingActivity.this);
        recyclerView.setAdapter(adapter);
        searchProperties();

    }

    private void searchProperties() {
        searchTask = new PropertySearchTask(this,
                "Please wait...Searching Properties",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean successful, boolean cancelled) {
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        if (successful) {
                            // A null property list is skipped, but the adapter is still notified.
                            if (searchTask.getResponse().getData().getProperties() != null) {
                                // Results are appended, not replaced. The list is empty before
                                // this single search, so it ends up holding exactly the results.
                                properties.addAll(searchTask.getResponse().getData().getProperties());
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, true);
        // Each criterion may be null if its extra was absent. The task receives it as it is.
        searchTask.setOwnerName(ownerName);
        searchTask.setEmail(email);
        searchTask.setMobileNo(mobileNo);
        searchTask.setPincode(pincode);
        searchTask.setPropertyId(propertyId);
        searchTask.setWard(ward);




        // Runs on the thread pool rather than the default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddPropertyClick(int position) {
        addPropertyTask = new AddPropertyTask(this,
                "Please wait...Adding Property",
                new TaskCallbacks.ResultListener() {
                    @Override
                    public void onResult(boolean successful, boolean cancelled) {
                        if (isFinishing()) {
                            return;
                        }

                        if (cancelled) {
                            return;
                        }

                        if (successful) {
                            // Success closes the listing. Failure leaves the screen open with no
                            // message.
                            finish();
                        }
                    }
                }, true);
        addPropertyTask.setAuthToken(UMApp.getInstance().getPrefs().getToken());
        // The property id is taken from the search result at the tapped position.
        addPropertyTask.setPropertyId(properties.get(position).getPropertyId());
        addPropertyTask.setPropertyType("P");
        addPropertyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
