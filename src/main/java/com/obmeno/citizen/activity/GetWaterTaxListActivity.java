/*
 * Looks up water-tax entries that match the consumer details passed in extras, lists them, and
 * adds a tapped entry to the user's account. onCreate reads the extras and then calls initViews,
 * which binds the adapter to the taxItems list and starts the search. The search callback adds the
 * results to that same list and notifies the adapter. A tap runs AddToAccountTask with the tapped
 * entry's fields and the stored user id, and closes the screen on success.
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
import com.obmeno.citizen.adapter.WaterTaxAdapter;
import com.obmeno.citizen.api.response.WaterBpResponse;
import com.obmeno.citizen.task.AddToAccountTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.citizen.task.ValidationResponse;
import com.obmeno.sanand.R;

import java.util.ArrayList;

public class GetWaterTaxListActivity extends AppCompatActivity implements WaterTaxAdapter.WaterTaxItemListener {

    private TextView titleView;

    private RecyclerView waterListView;

    /**
     * Held in a field so the callback can read the response from the same task instance once it
     * finishes.
     */
    private ValidationResponse searchTask;

    private WaterTaxAdapter adapter;

    /**
     * The adapter is given this same list, so results must be added to it in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private ArrayList<WaterBpResponse.WaterTaxData.WaterTaxItem> taxItems = new ArrayList<>();

    /**
     * This and the next three fields stay null when their extra is absent, and are passed to the
     * search task as they are.
     */
    private String consumerName;

    private String pincode;

    private String connectionNumber;

    private String consumerAddress;

    private AddToAccountTask addTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_water_tax_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("name")) {
                consumerName = bundle.getString("name");
            }
            if (bundle.containsKey("pincode")) {
                pincode = bundle.getString("pincode");
            }
            if (bundle.containsKey("connectionNo")) {
                connectionNumber = bundle.getString("connectionNo");
            }
            if (bundle.containsKey("address")) {
                consumerAddress = bundle.getString("address");
            }
        }
        initViews();
    }

    /**
     * this is to init views
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleView.setText("WaterTax Payer List");

        waterListView = (RecyclerView) findViewById(R.id.rvWaterList);
        // The activity is passed twice, once as the context and once as the item listener that
        // receives onItemClick.
        adapter = new WaterTaxAdapter(this, taxItems, this);
        waterListView.setAdapter(adapter);

        // The search starts only after the adapter is attached, so its callback always has an
        // adapter to notify.
        searchWaterTax();
    }

    /**
     * this is to get water data
     */
    private void searchWaterTax() {
        searchTask = new ValidationResponse(this, "Please wait...Searching data", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isCancel) {
                if (isFinishing())
                    return;
                if (isCancel)
                    return;
                if (success) {
                    // Results are appended rather than replacing the list; only one search runs
                    // per onCreate, so the list ends up holding one result set. A null item list
                    // leaves it empty.
                    if (searchTask.getResponse().getData().getItems() != null) {
                        taxItems.addAll(searchTask.getResponse().getData().getItems());
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        }, true);

        searchTask.setName(consumerName);
        searchTask.setPincode(pincode);
        searchTask.setAddress(consumerAddress);
        searchTask.setConnectionNumber(connectionNumber);
        // The search task also receives this fixed code alongside the consumer details.
        searchTask.setCode("0427");

        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // handle click event of actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * called when a list item is selected; adds it to the user's account
     *
     * @param pos position of the selected item
     */
    @Override
    public void onItemClick(int pos) {
        // pos indexes taxItems, the list the adapter displays. On success the screen finishes; on
        // failure or cancel it stays open so another entry can be tried.
        addTask = new AddToAccountTask(this, "Please wait...Adding to your account", new TaskCallbacks.ResultListener() {
            @Override
            public void onResult(boolean success, boolean isCancel) {
                if (isFinishing())
                    return;
                if (isCancel)
                    return;
                if (success) {
                    finish();
                }
            }
        }, true);
        // The account the entry is added to comes from the user id stored in the app's prefs.
        addTask.setUserId(UMApp.getInstance().getPrefs().getUserId());
        addTask.setConnectionNumber(taxItems.get(pos).getConnectionNumber());
        addTask.setConsumerName(taxItems.get(pos).getConsumerName());
        addTask.setAddress(taxItems.get(pos).getAddress());

        addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
