/*
 * Shows the statutory officers for a property type and returns the chosen one to the caller.
 * onCreate reads the optional "property_type" extra, and initViews sets up the toolbar and list,
 * then starts an asynchronous lookup with that type as its query. When the lookup succeeds, an
 * OfficerAdapter is attached and reports taps back through onOfficerSelected. The submit menu item
 * then either returns the stored id and name as the result or shows an alert if none was picked.
 */
package com.obmeno.citizen.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmeno.citizen.adapter.OfficerAdapter;
import com.obmeno.citizen.api.response.OfficerListResponse;
import com.obmeno.citizen.task.LookupByCodeTask;
import com.obmeno.citizen.task.TaskCallbacks;
import com.obmeno.sanand.R;

public class SelectStatutoryOfficersActivity extends AppCompatActivity implements OfficerAdapter.OnOfficerSelectedListener {


    private RecyclerView recyclerView;

    /**
     * Kept as a field because the result callback reads the lookup's output through getResult.
     */
    private LookupByCodeTask loader;

    private TextView titleView;

    private OfficerAdapter adapter;

    /**
     * Stays empty if the launching intent carries no property type, and is sent as the lookup
     * query.
     */
    private String propertyType="";

    /**
     * Empty until an officer is tapped; submitSelection treats an empty id as nothing chosen.
     */
    private  String officerId="",officerName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_statutoryofficers);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("property_type")) {
                propertyType = extras.getString("property_type");
            }
        }


        initViews();
    }

    void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the Up arrow with a close icon; it still reports android.R.id.home, so it goes
        // back like Up.
        toolbar.setNavigationIcon(R.drawable.ic_close_white);

        titleView = (TextView) findViewById(R.id.tvActionBarTitle);
        titleView.setText(getString(R.string.title_activity_select_officers));

        recyclerView = (RecyclerView) findViewById(R.id.rvStatutoryOfficers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The lookup starts only after the RecyclerView and its layout manager are set, since the
        // callback attaches the adapter to it.
        loadOfficers();
    }
    /**
     * Load the officers asynchronously
     */
    private void loadOfficers() {
        loader = new LookupByCodeTask(this, new TaskCallbacks.ResultListener() {

            @Override
            public void onResult(boolean success, boolean cancelled) {
                // A cancelled lookup leaves the screen untouched.
                if (cancelled)
                    return;

                OfficerListResponse response = loader.getResult();
                // On failure or a null result no adapter is set, so the list stays blank and
                // submit shows the alert.
                if (success && loader.getResult() != null) {
                    adapter = new OfficerAdapter(response.getData());
                    adapter.setListener(SelectStatutoryOfficersActivity.this);
                    recyclerView.setAdapter(adapter);
                    Log.e("result","=="+response.getData());
                    }
            }
        }, getString(R.string.progress_loading_dynnamicstring), false);
        loader.setQuery(propertyType);
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so it is
        // not queued behind other tasks.
        loader.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_submit) {
            submitSelection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void submitSelection() {

        // Only the id is checked; the name is not.
        if (officerId.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.alert_select_officers)).setPositiveButton(getString(R.string.ok), null);
            AlertDialog alert = builder.create();
            alert.show();
        } else {


            Intent resultIntent = new Intent();
            resultIntent.putExtra("user_id", officerId);
            resultIntent.putExtra("officerName", officerName);
            // RESULT_OK marks a selection; leaving through the close icon keeps the activity's
            // default cancelled result.
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onOfficerSelected(String officerId, String name) {
        // Each tap overwrites the stored pair, so only the most recent officer is returned.
        this.officerId=officerId;
        this.officerName=name;
        Log.e("position","=="+officerId+"=="+name);
    }
}
